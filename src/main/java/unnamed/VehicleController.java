/*
 * Turns the shared key bits into throttle, brake and steering values on one Car each frame, and
 * tracks the car's progress along the first track spline. init must bind a car before update runs.
 * Progress moves to the next spline point when the car comes within 350 units of the current one,
 * wrapping at the end and flagging the halfway point. Key bit 1 accelerates, 2 brakes, 4 steers
 * right and 8 steers left, and options[3] equal to 1 forces acceleration.
 */
package unnamed;

public final class VehicleController extends Updatable 
{
	public boolean halfwayReached;
	public int segmentIndex;
	public Car car;
	/**
	 * These tuning values are static, so they are shared by every controller.
	 */
	public static float maxBrakeForce = 10000;
	public Vec3 toSegment;
	public boolean accelerating;
	public boolean braking;
	public static float steerRate = 0.4f;
	
	public final void update()
	{
		// With raceState 0 the car's controls are left untouched.
		if(SceneRenderer.raceState == 0) 
		{
			return;
		}
		
		if(SceneRenderer.raceScene.damage == 1600)
		{
			// At damage 1600, braking grows by maxBrakeForce each frame while the car moves, the
			// throttle is held at 0.1 and steering is centred.
			car.brakeForce = car.speed() > 0 ? car.brakeForce + maxBrakeForce : 0;
			car.throttle = 0.1f;
			car.steeringInput = 0.0f;
			
			return;
		}
		
		//------------------------------------------------
		// Get the direction towards this segment
		//------------------------------------------------
		Vec3.difference(toSegment, SceneRenderer.trackBuilder.splines[0][segmentIndex], car.position);
		
		//------------------------------------------------
		// Go to the next segment
		//------------------------------------------------
		if(toSegment.length() < 350.0f)
		{
			segmentIndex++;
			
			// With 10 spline points, the index wraps from 10 to 0, and halfwayReached is set on
			// reaching 5. Only reset clears it.
			if(segmentIndex == SceneRenderer.trackBuilder.splines[0].length)
			{
				segmentIndex = 0;
			}
			else
			{
				if(segmentIndex == SceneRenderer.trackBuilder.splines[0].length / 2)
				{
					halfwayReached = true;
				}
			}
		}
		
		int state = BaseScreen.keys;
		
		//------------------------------------------------
		// Clear key flag 0x20
		//------------------------------------------------
		if((state & 0x20) == 32)
		{
			// Removes bit 0x20 from the shared keys so later readers don't see it again; the local
			// copy still holds it.
			BaseScreen.keys &= 0xffdf;
		}
		
		//------------------------------------------------
		// Accelerate
		//------------------------------------------------
		if(SceneRenderer.options[3] == 1 || (state & 1) == 1)
		{
			accelerating = true;
			braking = false;
		}
		else
		{
			accelerating = false;
		}
		
		//------------------------------------------------
		// Brake
		//------------------------------------------------
		if((state & 2) == 2)
		{
			// Brake is checked after accelerate, so holding both keys brakes.
			braking = true;
			accelerating = false;
		}
		else 
		{
			braking = false;
		}
		
		//------------------------------------------------
		// Right
		//------------------------------------------------
		if((state & 4) == 4)
		{
			if(car.steeringInput < 0)
			{
				// Switching from left to right first drops any leftward steering to zero.
				car.steeringInput = 0.0f;
			}
			
			if(car.steeringInput < 0.5f)
			{
				// The step shrinks with speed above 10: at speed 30 and deltaTime 1 it adds 0.4 /
				// 3, about 0.133. The limit is checked before adding, so one step can pass 0.5.
				car.steeringInput = car.steeringInput + (steerRate * SceneRenderer.deltaTime) / Math.max(car.speed() / 10.0f, 1.0f);
			}
		}
		
		//------------------------------------------------
		// Left
		//------------------------------------------------
		else if((state & 8) == 8)
		{
			if(car.steeringInput > 0)
			{
				car.steeringInput = 0.0f;
			}
			
			if(car.steeringInput > -0.5f)
			{
				car.steeringInput = car.steeringInput - (steerRate * SceneRenderer.deltaTime) / Math.max(car.speed() / 10.0f, 1.0f);
			}
		}
		
		//------------------------------------------------
		// Center
		//------------------------------------------------
		else
		{
			// With no steering key, steering halves every frame and decays toward zero.
			car.steeringInput *= 0.5f;
		}
		
		//------------------------------------------------
		// Should we brake?
		//------------------------------------------------
		if(braking)
		{
			car.brakeForce = maxBrakeForce;
			
			if(car.throttle > 0)
			{
				// Braking with positive throttle first cuts the throttle. Only at a standstill is
				// the brake released, with throttle falling toward -0.5 for reverse.
				car.throttle = 0;
			}
			else if(car.speed() == 0)
			{
				car.brakeForce = 0;
				
				if(car.throttle > -0.5f)
				{
					car.throttle -= 0.2f * SceneRenderer.deltaTime;
				}
			}
		}
		// we're not braking, reset the brakeforce
		else
		{
			if(car.brakeForce > 0)
			{
				car.brakeForce = 0;
			}
		}
		
		//------------------------------------------------
		// Should we accelerate?
		//------------------------------------------------
		if(accelerating)
		{
			// Throttle rises 0.2 per unit of deltaTime up to 1, and the brake is released.
			car.throttle += 0.2f * SceneRenderer.deltaTime;
			
			if(car.throttle > 1.0f)
			{
				car.throttle = 1.0f;
			}
			
			car.brakeForce = 0;
		}
		else // we're not accelerating, so deaccelerate
		{
			// Only positive throttle decays, down to zero; a negative throttle from reversing is
			// kept.
			if(car.throttle > 0)
			{
				car.throttle -= 0.2f * SceneRenderer.deltaTime;
				
				if(car.throttle < 0)
				{
					car.throttle = 0;
				}
			}
		}
		
	}
	
	public final void init(Car car)
	{
		this.car = car;
		// reset writes through car, so car must be set first; toSegment is made after, since reset
		// does not use it.
		reset();
		toSegment = new Vec3();
	}
	
	public final void reset()
	{
		accelerating = false;
		braking = false;
		car.throttle = 0;
		car.brakeForce = 0;
		car.steeringInput = 0;
		segmentIndex = 0;
		halfwayReached = false;
	}
	
	public final void dispose()
	{
		
	}
}
