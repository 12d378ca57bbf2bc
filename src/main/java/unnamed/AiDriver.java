/*
 * Drives one Car each frame through a two-state machine. State 0 ramps the throttle until the car
 * reaches speed 2. State 1 follows the current lane's waypoint spline, looks for cars ahead in
 * both lanes, switches lanes or copies a leader's controls, steers from the lateral error in
 * car-local space, and sets throttle and brake. After either state, update rate-limits the
 * steering and clamps throttle and steering to [-1, 1]. init must run once before reset or update,
 * since both use the car and the vectors it allocates. speedFactor is static, so every driver
 * shares the value chosen by setSpeedFactor.
 */
package unnamed;

import javax.microedition.m3g.Transform;

/**
 * AI state machine controlling a single car's autonomous driving.
 * States: 0 = accelerate from standstill, 1 = active cornering/lane AI.
 */
public final class AiDriver extends Updatable
{
    /**
     * Holds 0 or 1. The switch in update handles only these two values, and the steering and
     * clamping after it run either way.
     */
    public int driveState;

    /**
     * Set by stop and cleared by reset. While set, braking uses 50000 instead of 10000 and
     * steering is always rate-limited rather than snapped to the target.
     */
    private boolean stopped;

    /**
     * Has 32 entries and is indexed by trackIndex in setSpeedFactor, so an index outside 0..31
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final float[] speedTable = {
        0.8f, 0.9f, 0.75f, 0.8f, 0.95f, 0.55f, 0.85f, 0.95f, 0.85f, 0.75f, 0.85f, 0.85f,
        0.75f, 0.9f, 0.85f, 0.7f, 0.65f, 0.6f, 0.75f, 0.75f, 0.65f, 0.8f, 0.9f, 0.8f,
        0.95f, 0.7f, 0.7f, 0.8f, 0.75f, 1.0f, 0.83f, 0.95f
    };

    /**
     * Read by reset when speedCap is computed, and by updateTarget each time waypoint speeds are
     * scaled.
     */
    private static float speedFactor = 0.75f;

    private Vec3 avoidPoint;
    public Vec3 aimPoint;
    public Vec3 projectedPos;
    public Car carAheadLane1;
    public Car car;
    private Vec3 lookAheadPoint;
    public float desiredSpeed;
    private Vec3 localPos;
    private float[] tmpPos;
    public Car followTarget;
    public Vec3 scratch;
    public int waypointIndex;
    private int nextIndex;
    private float[] tmpVec;
    private Vec3 pathOffset;
    private Vec3 targetOffset;
    private Transform toLocal;
    private Transform inverseTransform;
    public int lane;
    public float lookAheadDistance;
    public float gapAheadLane0;
    public float speedCap;
    private float targetSpeed;
    /**
     * 122500 is 350 squared, so a waypoint counts as reached once the car is within 350 units of
     * it.
     */
    public float maxDistanceSquared = 122500;
    public Car carAheadLane0;
    private float lateralOffset;
    private float lastLateral;
    public float steerAngle;

    /**
     * Steering divides by gainTable[0][0], and updateTarget multiplies waypoint speeds by
     * gainTable[0][1].
     */
    private float[][] gainTable = {
        {8, 1},
        {6, 1.25f}
    };

    private float speed;

    public static void setSpeedFactor(int trackIndex)
    {
        speedFactor = speedTable[trackIndex];
    }

    public AiDriver()
    {
        lookAheadDistance = 350;
    }

    public final void dispose()
    {
    }

    /**
     * Cap all speeds at a crawl and mark the driver as stopped.
     */
    public final void stop()
    {
        // updateTarget never raises targetSpeed above speedCap, so the car stays at this crawl
        // until reset.
        speedCap = 26;
        targetSpeed = speedCap;
        desiredSpeed = speedCap;
        stopped = true;
    }

    /**
     * Reset all AI state to defaults.
     */
    public final void reset()
    {
        // Starts one waypoint ahead of index 0, and nextIndex keeps one further ahead.
        waypointIndex = 1;
        nextIndex = 2;
        // With a setup value of 100 and a speedFactor of 0.75, the cap is 100 * 0.447 * 0.75 =
        // 33.525.
        speedCap = car.setupValues[17] * (0.447F) * speedFactor;
        targetSpeed = speedCap;
        desiredSpeed = targetSpeed;
        driveState = 0;
        pathOffset.set(0, 0, 0);
        tmpVec[3] = tmpVec[2] = tmpVec[1] = tmpVec[0] = 0;
        lookAheadPoint.set(0, 0, 0);
        scratch.set(0, 0, 0);
        aimPoint.set(0, 0, 0);
        avoidPoint.set(0, 0, 0);
        toLocal.setIdentity();
        lane = 0;
        lastLateral = 0;
        targetOffset.set(0, 0, 0);
        stopped = false;
    }

    /** Switch between lanes 0 and 1 and refresh the target speed. */
    private void toggleLane(Car overtakeTarget)
    {
        // Flips between lane 0 and lane 1.
        lane = (lane != 0) ? 0 : 1;
        // Every call in update passes null, so a lane change also ends any following.
        followTarget = overtakeTarget;
        // Reads the new lane's spline at the same waypointIndex, so the two lanes' waypoint arrays
        // are indexed in parallel.
        updateTarget();
    }

    /** Copy brake and throttle from the car ahead to follow it. */
    private void followCar(Car leader)
    {
        // Copying the leader's controls makes the car match the leader's driving. Storing
        // followTarget makes update repeat the copy on later frames.
        car.brakeForce = leader.brakeForce;
        car.throttle = leader.throttle;
        followTarget = leader;
    }

    public final void init(Car car)
    {
        this.car = car;
        pathOffset = new Vec3();
        tmpVec = new float[4];
        lookAheadPoint = new Vec3();
        scratch = new Vec3();
        aimPoint = new Vec3();
        avoidPoint = new Vec3();
        toLocal = new Transform();
        targetOffset = new Vec3();
        tmpPos = new float[4];
        localPos = new Vec3();
        inverseTransform = new Transform();
        projectedPos = new Vec3();
        // reset needs car and every vector allocated above, so it must run last.
        reset();
    }

    /**
     * Adjust targetSpeed based on the speed value stored
     * at the current waypoint in the active lane.
     */
    private void updateTarget()
    {
        // For example, a waypoint speed of 40 with a factor of 0.75 gives 30. Under a cap of 33.5,
        // targetSpeed becomes 30 * 1 = 30. A value of zero or less leaves targetSpeed unchanged.
        float waypointSpeed = SceneRenderer.trackBuilder.splines[lane][waypointIndex].speed * speedFactor;
        if (waypointSpeed > speedCap)
            targetSpeed = speedCap;
        else if (waypointSpeed > 0)
            targetSpeed = waypointSpeed * gainTable[0][1];

        // desiredSpeed is only lowered here. update raises it back to targetSpeed when no car
        // ahead needs following.
        if (desiredSpeed > targetSpeed)
            desiredSpeed = targetSpeed;
    }

    /**
     * Find and advance to the closest waypoint ahead of the car.
     * Searches a +/-10 window around the current index.
     */
    public final void advanceWaypoint()
    {
        float closest = Float.MAX_VALUE;
        int bestIdx = waypointIndex;
        // Checks 20 indices, from -10 to +9 around the current one.
        for (int offset = -10; offset < 10; offset++)
        {
            int idx = waypointIndex + offset;
            // Wraps around the closed track. With 100 points and waypointIndex 3, offset -10 gives
            // -7, which becomes 93.
            if (idx < 0)
                idx = SceneRenderer.trackBuilder.splines[lane].length + idx;
            else if (idx > SceneRenderer.trackBuilder.splines[lane].length - 1)
                idx -= SceneRenderer.trackBuilder.splines[lane].length;
            Vec3.difference(scratch, SceneRenderer.trackBuilder.splines[lane][idx], car.position);
            if (scratch.length() < closest)
            {
                closest = scratch.length();
                bestIdx = idx;
            }
        }
        // Aims one point past the closest waypoint, wrapping to 0 at the end of the spline.
        waypointIndex = bestIdx + 1;
        if (waypointIndex > SceneRenderer.trackBuilder.splines[lane].length - 1)
            waypointIndex = 0;
    }

    public final void update()
    {
        float baseSpeed = car.speed();
        speed = baseSpeed;
        // projectedPos is the position ten velocity steps ahead: position + 10 * velocity.
        projectedPos.set(car.velocity);
        projectedPos.scale(10);
        Vec3.sum(projectedPos, projectedPos, car.position);

        // When raceState is 0, nothing is steered or clamped.
        if (SceneRenderer.raceState != 0)
        {
            // A respawned car may be far from its old waypoint, so the index is searched again and
            // steering is zeroed.
            if (car.respawned)
            {
                advanceWaypoint();
                car.respawned = false;
                driveState = 0;
                car.steeringInput = 0;
                steerAngle = 0;
            }
            switch (driveState)
            {
                case 0:
                    // The throttle grows by 0.2 per unit of deltaTime and is clamped to 1 at the
                    // end of update.
                    car.throttle += 0.2F * SceneRenderer.deltaTime;
                    // State 1 drops back to state 0 when speed falls below 2.
                    if (baseSpeed >= 2)
                        driveState = 1;
                    break;
                case 1:
                    // The distance shrinks as speed rises. With speedCap 30 it is 300 at speed 15.
                    // At speed 5 it is 900, then scaled by 0.5 to 450.
                    lookAheadDistance = 150.0F * (speedCap / baseSpeed);
                    if (baseSpeed < 10)
                        lookAheadDistance *= baseSpeed / 10;

                    int ci;

                    Vec3.difference(scratch, SceneRenderer.trackBuilder.splines[lane][waypointIndex], car.position);
                    if (scratch.lengthSquared() < maxDistanceSquared)
                    {
                        // Advances to the next point on reaching a waypoint, wraps both indices,
                        // and picks up the new point's speed.
                        waypointIndex++;
                        if (waypointIndex == SceneRenderer.trackBuilder.splines[lane].length) waypointIndex = 0;
                        nextIndex = waypointIndex + 1;
                        if (nextIndex == SceneRenderer.trackBuilder.splines[lane].length) nextIndex = 0;
                        updateTarget();
                    }

                    boolean useAvoid = false;
                    if (useAvoid)
                    {
                        Vec3.difference(scratch, avoidPoint, car.position);
                        if (scratch.lengthSquared() < 50 * 50)
                        {
                        }
                    }

                    float distSq;
                    float prevDistSq;
                    CarSlot slot;
                    AiDriver driver;
                    Car otherCar;
                    Vec3 otherPos;

                    int total = SceneRenderer.raceScene.carSlots.length;
                    carAheadLane1 = null;
                    carAheadLane0 = null;
                    // Inverts the car's transform to map world positions into the car's frame. The
                    // checks below treat local x as sideways and positive z as ahead.
                    inverseTransform.set(car.transform);
                    inverseTransform.invert();
                    for (ci = 0; ci < total; ci++)
                    {
                        // Skips the car's own slot.
                        if (ci == car.ownIndex)
                            continue;
                        slot = SceneRenderer.raceScene.carSlots[ci];
                        otherCar = SceneRenderer.board.get(slot.slotIndex);
                        otherPos = otherCar.position;
                        tmpPos[0] = otherPos.x;
                        tmpPos[1] = otherPos.y;
                        tmpPos[2] = otherPos.z;
                        tmpPos[3] = 1;
                        inverseTransform.transform(tmpPos);
                        localPos.set(tmpPos[0], tmpPos[1], tmpPos[2]);
                        // Counts only cars within 200 sideways and between 0 and 500 ahead.
                        if (localPos.x > -200 && localPos.x < 200)
                        {
                            if (localPos.z > 0)
                            {
                                if (localPos.z < 500)
                                {
                                    int otherLane;
                                    // Slot 7 does not take its lane from an AiDriver. It is
                                    // inferred from the spline instead.
                                    if (ci != 7)
                                    {
                                        driver = (AiDriver)SceneRenderer.raceScene.drivers[ci];
                                        otherLane = driver.lane;
                                    }
                                    else
                                    {
                                        // Infer the lane by walking both lanes from the current
                                        // waypoint until the distance to the car starts growing.
                                        distSq = Float.MAX_VALUE;
                                        int testLane = 0;
                                        int prevLane = 0;
                                        int testIdx = waypointIndex;
                                        otherLane = 1;
                                        // Samples lane 0 then lane 1 at each index, wrapping the
                                        // index, and stops when a distance grows. For example,
                                        // with 900 on lane 0 and 400 on lane 1, a following 600 on
                                        // lane 0 grows, so lane 1 is chosen.
                                        while (testIdx < SceneRenderer.trackBuilder.splines[testLane].length)
                                        {
                                            prevDistSq = distSq;
                                            distSq = Vec3.distanceSquared(otherCar.position, SceneRenderer.trackBuilder.splines[testLane][testIdx]);
                                            if (distSq > prevDistSq)
                                            {
                                                otherLane = prevLane;
                                                break;
                                            }
                                            prevLane = testLane;
                                            if (testLane != 0)
                                            {
                                                testLane = 0;
                                                testIdx++;
                                                if (testIdx == SceneRenderer.trackBuilder.splines[0].length)
                                                    testIdx = 0;
                                            }
                                            else
                                                testLane = 1;
                                        }
                                    }

                                    // When several cars fall in one lane, the last one in slot
                                    // order wins, not the nearest. gapAheadLane0 keeps its old
                                    // value when no lane 0 car is found.
                                    if (otherLane == 0)
                                    {
                                        carAheadLane0 = otherCar;
                                        gapAheadLane0 = localPos.z;
                                    }
                                    else
                                    {
                                        carAheadLane1 = otherCar;
                                    }
                                }
                            }
                        }
                    }

                    // In lane 0 with lane 1 free, the car changes lane if desiredSpeed is below
                    // the cap, or if it is 1.2 times faster than the leader. With a leader at 20,
                    // it changes above speed 24. Otherwise it follows the leader.
                    if (lane == 0)
                    {
                        if (carAheadLane0 != null)
                        {
                            if (carAheadLane1 == null)
                            {
                                if (desiredSpeed < speedCap)
                                {
                                    toggleLane(null);
                                }
                                else if (speed > carAheadLane0.speed() * 1.2F)
                                {
                                    toggleLane(null);
                                }
                                else
                                    followCar(carAheadLane0);
                            }
                            else
                                followCar(carAheadLane0);
                        }
                        else
                        {
                            followTarget = null;
                            desiredSpeed = targetSpeed;
                        }
                    }
                    else if (carAheadLane0 == null || (desiredSpeed == speedCap && gapAheadLane0 > 100))
                    {
                        toggleLane(null);
                    }
                    else if (carAheadLane1 != null)
                    {
                        followCar(carAheadLane1);
                    }
                    else
                    {
                        followTarget = null;
                        desiredSpeed = targetSpeed;
                    }

                    // If velocity is zero, normalize leaves it zero and the point falls on the
                    // car's position.
                    lookAheadPoint.set(car.velocity);
                    lookAheadPoint.normalize();
                    lookAheadPoint.scale(lookAheadDistance);
                    Vec3.sum(lookAheadPoint, car.position, lookAheadPoint);

                    if (useAvoid == false) aimPoint.set(SceneRenderer.trackBuilder.splines[lane][waypointIndex]);
                    else aimPoint.set(avoidPoint);
                    // The error between the waypoint and where the car will be after
                    // lookAheadDistance along its heading.
                    Vec3.difference(pathOffset, aimPoint, lookAheadPoint);

                    // Adding the car's position before the inverse transform leaves the error's
                    // sideways part in tmpVec[0].
                    tmpVec[0] = pathOffset.x+car.position.x;
                    tmpVec[1] = pathOffset.y+car.position.y;
                    tmpVec[2] = pathOffset.z+car.position.z;
                    tmpVec[3] = 1;
                    toLocal.set(car.transform);
                    toLocal.invert();
                    toLocal.transform(tmpVec);
                    lateralOffset = tmpVec[0];

                    // Steering is proportional outside a band of 10% of the look-ahead. With
                    // lookahead 300 the band is 30, and an offset of 60 gives 60 / (300 * 8) =
                    // 0.025.
                    if (lateralOffset > lookAheadDistance / 10 || lateralOffset < -(lookAheadDistance / 10))
                    {
                        steerAngle = lateralOffset / (lookAheadDistance * gainTable[0][0]);
                    }
                    else if (steerAngle == 0)
                    {
                        if (lateralOffset < 0 && lastLateral < 0 && lateralOffset <= lastLateral)
                        {
                            steerAngle = -0.02F;
                        }
                        else if (lateralOffset > 0 && lastLateral > 0 && lateralOffset >= lastLateral)
                        {
                            steerAngle = 0.02F;
                        }
                    }
                    else
                    {
                        steerAngle = 0;
                    }
                    // Kept for the next frame's check of whether the error is growing.
                    lastLateral = lateralOffset;

                    if (followTarget == null)
                    {
                        float speedDiff = desiredSpeed - speed;
                        // A deadband of 1 either side of desiredSpeed leaves the throttle
                        // unchanged.
                        if (speedDiff < -1)
                        {
                            car.brakeForce = (stopped) ? 50000 : 10000;
                        }
                        else if (speedDiff > 1)
                        {
                            car.brakeForce = 0;
                            if (lane == 0) car.throttle += 0.2F * SceneRenderer.deltaTime;
                            else car.throttle += 0.2F * SceneRenderer.deltaTime;
                        }
                        else
                        {
                            car.brakeForce = 0;
                        }
                    }
                    else
                    {
                        // While following, the leader's throttle and brake are copied every frame
                        // in place of speed control.
                        followCar(followTarget);
                    }

                    if (baseSpeed < 2)
                        driveState = 0;
                    break;
            }
            // Gaps above 0.5 are closed at steerRate divided by max(speed / 10, 1), so at speed 30
            // the rate is one third. Smaller gaps snap straight to steerAngle unless stopped.
            float steerDiff = steerAngle - car.steeringInput;
            steerDiff = Math.abs(steerDiff);
            if (stopped != true)
            {
                if (steerDiff > 0.5f)
                {
                    if (steerAngle > car.steeringInput)
                        car.steeringInput += VehicleController.steerRate * SceneRenderer.deltaTime / Math.max(baseSpeed / 10, 1);
                    else if (steerAngle < car.steeringInput)
                        car.steeringInput -= VehicleController.steerRate * SceneRenderer.deltaTime / Math.max(baseSpeed / 10, 1);
                }
                else
                    car.steeringInput = steerAngle;
            }
            else
            {
                if (steerAngle > car.steeringInput)
                    car.steeringInput += VehicleController.steerRate * SceneRenderer.deltaTime / Math.max(baseSpeed / 10, 1);
                else if (steerAngle < car.steeringInput)
                    car.steeringInput -= VehicleController.steerRate * SceneRenderer.deltaTime / Math.max(baseSpeed / 10, 1);
            }
            // Throttle and steering are kept in [-1, 1] whatever the steps above added.
            float v = car.throttle;
            v = Car.clamp(-1, v, 1);
            car.throttle = v;
            v = car.steeringInput;
            v = Car.clamp(-1, v, 1);
            car.steeringInput = v;
        }
    }
}
