package unnamed;

import javax.microedition.m3g.Transform;

/**
 * AI state machine controlling a single car's autonomous driving.
 * States: 0 = accelerate from standstill, 1 = active cornering/lane AI.
 */
public final class AiDriver extends Updatable
{
    public int driveState;

    private boolean stopped;

    private static final float[] speedTable = {
        0.8f, 0.9f, 0.75f, 0.8f, 0.95f, 0.55f, 0.85f, 0.95f, 0.85f, 0.75f, 0.85f, 0.85f,
        0.75f, 0.9f, 0.85f, 0.7f, 0.65f, 0.6f, 0.75f, 0.75f, 0.65f, 0.8f, 0.9f, 0.8f,
        0.95f, 0.7f, 0.7f, 0.8f, 0.75f, 1.0f, 0.83f, 0.95f
    };

    private static float speedFactor = 0.75f;

    private Vec3 aimOffset;
    public Vec3 aimPoint;
    public Vec3 avoidance;
    public Car blockingCar;
    public Car car;
    private Vec3 desiredVel;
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
    private Transform worldTransform;
    public int lane;
    public float maxSpeed;
    public float progress;
    public float speedCap;
    private float targetSpeed;
    public float maxDistanceSquared = 122500;
    public Car nearestCar;
    private float lateralOffset;
    private float lastLateral;
    public float steerAngle;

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
        maxSpeed = 350;
    }

    public final void dispose()
    {
    }

    /**
     * Cap all speeds at a crawl and mark the driver as stopped.
     */
    public final void stop()
    {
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
        waypointIndex = 1;
        nextIndex = 2;
        speedCap = car.setupValues[17] * (0.447F) * speedFactor;
        targetSpeed = speedCap;
        desiredSpeed = targetSpeed;
        driveState = 0;
        pathOffset.set(0, 0, 0);
        tmpVec[3] = tmpVec[2] = tmpVec[1] = tmpVec[0] = 0;
        desiredVel.set(0, 0, 0);
        scratch.set(0, 0, 0);
        aimPoint.set(0, 0, 0);
        aimOffset.set(0, 0, 0);
        toLocal.setIdentity();
        lane = 0;
        lastLateral = 0;
        targetOffset.set(0, 0, 0);
        stopped = false;
    }

    /** Switch between lanes 0 and 1 and refresh the target speed. */
    private void toggleLane(Car overtakeTarget)
    {
        lane = (lane != 0) ? 0 : 1;
        followTarget = overtakeTarget;
        updateTarget();
    }

    /** Copy brake and throttle from the car ahead to follow it. */
    private void followCar(Car leader)
    {
        car.brakeForce = leader.brakeForce;
        car.throttle = leader.throttle;
        followTarget = leader;
    }

    public final void init(Car car)
    {
        this.car = car;
        pathOffset = new Vec3();
        tmpVec = new float[4];
        desiredVel = new Vec3();
        scratch = new Vec3();
        aimPoint = new Vec3();
        aimOffset = new Vec3();
        toLocal = new Transform();
        targetOffset = new Vec3();
        tmpPos = new float[4];
        localPos = new Vec3();
        worldTransform = new Transform();
        avoidance = new Vec3();
        reset();
    }

    /**
     * Adjust targetSpeed based on the speed value stored
     * at the current waypoint in the active lane.
     */
    private void updateTarget()
    {
        float v = SceneRenderer.trackBuilder.splines[lane][waypointIndex].scalar * speedFactor;
        if (v > speedCap)
            targetSpeed = speedCap;
        else if (v > 0)
            targetSpeed = v * gainTable[0][1];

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
        for (int offset = -10; offset < 10; offset++)
        {
            int idx = waypointIndex + offset;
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
        waypointIndex = bestIdx + 1;
        if (waypointIndex > SceneRenderer.trackBuilder.splines[lane].length - 1)
            waypointIndex = 0;
    }

    public final void update()
    {
        float baseSpeed = car.speed();
        speed = baseSpeed;
        avoidance.set(car.velocity);
        avoidance.scale(10);
        Vec3.sum(avoidance, avoidance, car.position);

        if (SceneRenderer.screenMode != 0)
        {
            if (car.collisionFound)
            {
                advanceWaypoint();
                car.collisionFound = false;
                driveState = 0;
                car.steeringInput = 0;
                steerAngle = 0;
            }
            switch (driveState)
            {
                case 0:
                    car.throttle += 0.2F * SceneRenderer.speedA;
                    if (baseSpeed >= 2)
                        driveState = 1;
                    break;
                case 1:
                    maxSpeed = 150.0F * (speedCap / baseSpeed);
                    if (baseSpeed < 10)
                        maxSpeed *= baseSpeed / 10;

                    int ci;

                    Vec3.difference(scratch, SceneRenderer.trackBuilder.splines[lane][waypointIndex], car.position);
                    if (scratch.lengthSquared() < maxDistanceSquared)
                    {
                        waypointIndex++;
                        if (waypointIndex == SceneRenderer.trackBuilder.splines[lane].length) waypointIndex = 0;
                        nextIndex = waypointIndex + 1;
                        if (nextIndex == SceneRenderer.trackBuilder.splines[lane].length) nextIndex = 0;
                        updateTarget();
                    }

                    boolean useAvoid = false;
                    if (useAvoid)
                    {
                        Vec3.difference(scratch, aimOffset, car.position);
                        if (scratch.lengthSquared() < 50 * 50)
                        {
                        }
                    }

                    float fShortest;
                    float fTemp;
                    CarSlot slot;
                    AiDriver driver;
                    Car otherCar;
                    Vec3 otherPos;

                    int total = SceneRenderer.raceScene.carSlots.length;
                    blockingCar = null;
                    nearestCar = null;
                    worldTransform.set(car.transform);
                    worldTransform.invert();
                    for (ci = 0; ci < total; ci++)
                    {
                        if (ci == car.ownIndex)
                            continue;
                        slot = SceneRenderer.raceScene.carSlots[ci];
                        otherCar = SceneRenderer.board.get(slot.slotIndex);
                        otherPos = otherCar.position;
                        tmpPos[0] = otherPos.x;
                        tmpPos[1] = otherPos.y;
                        tmpPos[2] = otherPos.z;
                        tmpPos[3] = 1;
                        worldTransform.transform(tmpPos);
                        localPos.set(tmpPos[0], tmpPos[1], tmpPos[2]);
                        if (localPos.x > -200 && localPos.x < 200)
                        {
                            if (localPos.z > 0)
                            {
                                if (localPos.z < 500)
                                {
                                    int otherLane;
                                    if (ci != 7)
                                    {
                                        driver = (AiDriver)SceneRenderer.raceScene.drivers[ci];
                                        otherLane = driver.lane;
                                    }
                                    else
                                    {
                                        // Infer the lane by walking both lanes from the current
                                        // waypoint until the distance to the car starts growing.
                                        fShortest = Float.MAX_VALUE;
                                        int testLane = 0;
                                        int prevLane = 0;
                                        int testIdx = waypointIndex;
                                        otherLane = 1;
                                        while (testIdx < SceneRenderer.trackBuilder.splines[testLane].length)
                                        {
                                            fTemp = fShortest;
                                            fShortest = Vec3.distanceSquared(otherCar.position, SceneRenderer.trackBuilder.splines[testLane][testIdx]);
                                            if (fShortest > fTemp)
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

                                    if (otherLane == 0)
                                    {
                                        nearestCar = otherCar;
                                        progress = localPos.z;
                                    }
                                    else
                                    {
                                        blockingCar = otherCar;
                                    }
                                }
                            }
                        }
                    }

                    if (lane == 0)
                    {
                        if (nearestCar != null)
                        {
                            if (blockingCar == null)
                            {
                                if (desiredSpeed < speedCap)
                                {
                                    toggleLane(null);
                                }
                                else if (speed > nearestCar.speed() * 1.2F)
                                {
                                    toggleLane(null);
                                }
                                else
                                    followCar(nearestCar);
                            }
                            else
                                followCar(nearestCar);
                        }
                        else
                        {
                            followTarget = null;
                            desiredSpeed = targetSpeed;
                        }
                    }
                    else if (nearestCar == null || (desiredSpeed == speedCap && progress > 100))
                    {
                        toggleLane(null);
                    }
                    else if (blockingCar != null)
                    {
                        followCar(blockingCar);
                    }
                    else
                    {
                        followTarget = null;
                        desiredSpeed = targetSpeed;
                    }

                    desiredVel.set(car.velocity);
                    desiredVel.normalize();
                    desiredVel.scale(maxSpeed);
                    Vec3.sum(desiredVel, car.position, desiredVel);

                    if (useAvoid == false) aimPoint.set(SceneRenderer.trackBuilder.splines[lane][waypointIndex]);
                    else aimPoint.set(aimOffset);
                    Vec3.difference(pathOffset, aimPoint, desiredVel);

                    tmpVec[0] = pathOffset.x+car.position.x;
                    tmpVec[1] = pathOffset.y+car.position.y;
                    tmpVec[2] = pathOffset.z+car.position.z;
                    tmpVec[3] = 1;
                    toLocal.set(car.transform);
                    toLocal.invert();
                    toLocal.transform(tmpVec);
                    lateralOffset = tmpVec[0];

                    if (lateralOffset > maxSpeed / 10 || lateralOffset < -(maxSpeed / 10))
                    {
                        steerAngle = lateralOffset / (maxSpeed * gainTable[0][0]);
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
                    lastLateral = lateralOffset;

                    if (followTarget == null)
                    {
                        float spd = desiredSpeed - speed;
                        if (spd < -1)
                        {
                            car.brakeForce = (stopped) ? 50000 : 10000;
                        }
                        else if (spd > 1)
                        {
                            car.brakeForce = 0;
                            if (lane == 0) car.throttle += 0.2F * SceneRenderer.speedA;
                            else car.throttle += 0.2F * SceneRenderer.speedA;
                        }
                        else
                        {
                            car.brakeForce = 0;
                        }
                    }
                    else
                    {
                        followCar(followTarget);
                    }

                    if (baseSpeed < 2)
                        driveState = 0;
                    break;
            }
            float a = steerAngle - car.steeringInput;
            a = Math.abs(a);
            if (stopped != true)
            {
                if (a > 0.5f)
                {
                    if (steerAngle > car.steeringInput)
                        car.steeringInput += VehicleController.gravity * SceneRenderer.speedA / Math.max(baseSpeed / 10, 1);
                    else if (steerAngle < car.steeringInput)
                        car.steeringInput -= VehicleController.gravity * SceneRenderer.speedA / Math.max(baseSpeed / 10, 1);
                }
                else
                    car.steeringInput = steerAngle;
            }
            else
            {
                if (steerAngle > car.steeringInput)
                    car.steeringInput += VehicleController.gravity * SceneRenderer.speedA / Math.max(baseSpeed / 10, 1);
                else if (steerAngle < car.steeringInput)
                    car.steeringInput -= VehicleController.gravity * SceneRenderer.speedA / Math.max(baseSpeed / 10, 1);
            }
            float v = car.throttle;
            v = Car.clamp(-1, v, 1);
            car.throttle = v;
            v = car.steeringInput;
            v = Car.clamp(-1, v, 1);
            car.steeringInput = v;
        }
    }
}
