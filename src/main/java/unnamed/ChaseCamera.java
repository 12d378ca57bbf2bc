package unnamed;

import javax.microedition.m3g.Transform;

/**
 * Follows a transform or a car. It places the eye and the focus from per-axis offsets and hands
 * them to the CameraRig.
 */
public final class ChaseCamera extends Updatable
{
	//---------------------------------------------------------
	// core members
	//---------------------------------------------------------
	public Vec3 focus;
	public Vec3 eyeTarget;
	public float heading;
			
	private Vec3 lookOffset; // relative of focus
	private Vec3 eyeOffset; // offset of the eye
	public Vec3 eye;
	private Vec3 back; // opposite of the looking direction
	private Vec3 up; // the up vector
	
	public final void setEyeOffset(float x, float y, float z)
	{
		eyeOffset.set(x, y, z);
	}
	
	public final void setLookOffset(float x, float y, float z)
	{
		lookOffset.set(x, y, z);
	}
	
	/**
	 * Like update, but uses the given forward direction instead of the transform's third column.
	 * Only x and z of the direction scale the offsets; the y offset is added directly.
	 */
	public final void updateAt(float forwardX, float forwardY, float forwardZ)
	{
		//	cache the transformation matrix
		transform.get(matrix);
		
		// update the focus
		focus.x = matrix[3] + lookOffset.x * forwardX;
		focus.y = matrix[7] + lookOffset.y;
		focus.z = matrix[11] + lookOffset.z * forwardZ;
		
		// update the back and up vectors
		back.x = -forwardX;
		back.y = -forwardY;
		back.z = -forwardZ;
		
		eye.x = matrix[3] + eyeOffset.x * back.x;
		eye.y = matrix[7] + eyeOffset.y;
		eye.z = matrix[11] + eyeOffset.z * back.z;
		
		// look with CameraRig
		rig.look(eye, focus, up, back);
		
		// compute floored degrees
		if(CAMERA_MODE != 2)
		{
			// Negative angles get about 2*pi (3.14 + 3.14) added, giving roughly 0..6.28. Scaling
			// by 40.76 and truncating maps a full turn to 0..255, since 6.28 * 40.76 is about 256.
			heading = Car.atan2f(back.x, back.z);
			if (heading < 0) heading = 3.14f + (heading+3.14f);
        	heading = (int) (heading * 40.76f);
			angleOffset= -heading;
		}
	}
	
	private float angleOffset;
	public final int getAngleOffset()
    {
		return (int) angleOffset;
    }

	/**
	 * Updates focus, target and eye positions from the current transform.
	 * setCar or setTransform must be called before the first update.
	 */
	public final void update()
	{
		// get the current transformation matrix
		transform.get(matrix);
		
		//  update target values
		focus.x = matrix[3] + lookOffset.x * matrix[2];
		focus.y = matrix[7] + lookOffset.y;
		focus.z = matrix[11] + lookOffset.z * matrix[10];
		
		// Uses back from the previous update, because back is recomputed only below.
		eyeTarget.x = matrix[3] + eyeOffset.x * back.x;
		eyeTarget.y = matrix[7] + eyeOffset.y;
		eyeTarget.z = matrix[11] + eyeOffset.z * back.z;
		
		// update the back and up vectors
		back.x = -matrix[2];
		back.y = -matrix[6];
		back.z = -matrix[10];
		
		eye.x = matrix[3] + eyeOffset.x * back.x;
		eye.y = matrix[7] + eyeOffset.y;
		eye.z = matrix[11] + eyeOffset.z * back.z;
				
		// use linear interpolation to update the eye position
		if(mode == MODE_CHASE)
		{
			if(CAMERA_MODE == 0)
			{
				// The blend factor is 0.01 + speed * deltaTime * 0.05. For example, speed 20 and
				// deltaTime 1 give 1.01.
				eye.x = Car.lerp(0.01f + car.speed() * (SceneRenderer.deltaTime * 0.05f), eyeTarget.x, eye.x);
				eye.z = Car.lerp(0.01f + car.speed() * (SceneRenderer.deltaTime * 0.05f), eyeTarget.z, eye.z);
			}
		}
		else
		{
			eye.x = Car.lerp(0.9f, eyeTarget.x, eye.x);
			eye.z = Car.lerp(0.9f, eyeTarget.z, eye.z);
		}
		
		// look with CameraRig
		rig.look(eye, focus, up, back);
		
		// compute floored degrees
		if(CAMERA_MODE != 2)
		{
			heading = Car.atan2f(back.x, back.z);
			if (heading < 0) heading = 3.14f + (heading+3.14f);
        	heading = (int) (heading * 40.76f);
			angleOffset= -heading;
		}
	}
		
	/**
	 * After dispose, update throws a NullPointerException until init runs again.
	 */
	public final void dispose()
	{
		// null everything
		matrix = null;
		up = null;
		back = null;
		focus = null;
		eyeTarget = null;
		lookOffset = null;
		eyeOffset = null;
		eye = null;
		transform = null;
	}
	
	public final void init(CameraRig rig)
	{
		// initialize the handles
		transform = new Transform();
		eye = new Vec3();
		eyeOffset = new Vec3(0, 0, 0);
		lookOffset = new Vec3(0, 0, 0);
		eyeTarget = new Vec3();
		focus = new Vec3();
		Vec3 direction = new Vec3();
		back = new Vec3();
		up = new Vec3(0, 1, 0);
		matrix = new float[16];
		
		// default settings
		this.rig = rig;
		heading = 0;
	}
	
	/**
	 * Shares the car's transform rather than copying it. configure reads car.setupValues[18] and
	 * [20].
	 */
	public final void setCar(Car car)
	{
		this.car = car;
		transform = car.transform;
		mode = MODE_CHASE;
		configure();
	}
	
	/**
	 * Outside chase mode, configure case 0 keeps the earlier eye and look offsets.
	 */
	public final void setTransform(Transform transform)
	{
		// set the transform
		this.transform = transform;
		
		// reset the mode to none
		mode = MODE_NONE;
		configure();
	}
	
	/**
	 * Leaves the offsets unset. init must run before setCar or setTransform, because configure
	 * writes to them.
	 */
	public ChaseCamera()
	{
		new Vec3();
	}
	
	private void configure()
	{
		switch(CAMERA_MODE)
		{
			case 0:
				if(mode == MODE_CHASE)
				{
					// With both setup values 0, eyeOffset is (40, 7, 40). off becomes -40/12.75,
					// about -3.14, so lookHeight is about 3.86.
					eyeOffset.set(40f + (car.setupValues[18]), 7f + (car.setupValues[20]), 40f + (car.setupValues[18]));
					float off = 40f + (car.setupValues[18]);
					off = -(off / 12.75f);
					float lookHeight = 7f + off;
					lookOffset.set(0f, lookHeight + (car.setupValues[20]), 0f);
				}
				
				up.set(0f, 1f, 0f);
				break;
			
			case 1:
				eyeOffset.set(0f, 700, 0f);
				lookOffset.set(0f, 0f, 0f);
				up.set(1f, 0f, 0f);
				break;
				
			case 2:
				if(mode == MODE_CHASE)
				{
					eyeOffset.set(-(car.setupValues[18]), 0.5f*(car.setupValues[20]), -(car.setupValues[18]));
					lookOffset.set(42f, 0.5f*(car.setupValues[20]) - 1.5f, 42f);
				}
				else
				{
					eyeOffset.set(-10f, 10f, -10f);
					lookOffset.set(42f, 10f, 42f);
				}
				
				up.set(0f, 1f, 0f);
				break;
		}
	}
	
	private Car car;
	private Transform transform;
	private int mode;
	private CameraRig rig;
	
	private float[] matrix;
	
	private final static int MODE_CHASE = 0;
	private final static int MODE_NONE = 1;
	
	// camera layout used by configure and the heading update
	private final static int CAMERA_MODE = 0;
	
}
