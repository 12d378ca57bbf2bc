/*
 * Simulates one race car bound to a scene slot. attach builds the work buffers, loadSetup copies a
 * row of tuning values, resetToStart finds the track segment under the car, and integrate advances
 * the car one step. The pose lives in matrixBuf, a row-major 4x4 array kept in step with an M3G
 * Transform: the axes sit in columns and the translation in entries 3, 7 and 11, and position,
 * forward and rightAxis are read back from it. Each integrate call separates this car from the
 * other cars on SceneRenderer.board, walks the track's edge points to keep segmentIndex on the
 * segment under the car, and pushes the car off both side walls. It then applies drive, drag and a
 * pivoting turn, and picks a gear for the next step's force. Static helpers supply series-based
 * trig approximations, sphere and oriented-box overlap tests and a vertical ray-triangle test.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class Car {
   /**
    * Twelve rows of 21 tuning values, one row per car choice, copied by loadSetup. In the code
    * shown, entry 0 scales drive force and entries 2 to 9 are gear ratios read at 3 + gearIndex,
    * so gear -1 reads entry 2 and gears 0 to 6 read entries 3 to 9. Entry 10 multiplies the ratio
    * in rpm and wheel force, 11 is quadratic drag, 12 is divided by the steer sine to give the
    * turn radius, and 13 divides speed into wheel turns. Entry 14 divides force into acceleration,
    * 15 and 16 are forward and sideways linear drag, 17 bounds torque and gear bands, and 18 and
    * 19 size the collision shapes.
    */
   public static float[][] setups = {{1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.34F, 3.6F, 0.387F, 3.0F,
         0.5F, 800.0F, 30.0F, 1500.0F, 146.0F, 24.0F, 10.0F, 17.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.3F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 150.0F, 21.5F, 9.5F, 16.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.3F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 150.0F, 21.5F, 9.5F, 16.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.05F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 185.0F, 28.0F, 11.5F, 16.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.05F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 185.0F, 28.0F, 11.5F, 16.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.05F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 185.0F, 28.0F, 11.5F, 16.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.05F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 185.0F, 28.0F, 11.5F, 16.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.05F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 185.0F, 28.0F, 11.5F, 16.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 4.5F, 4.0F, 3.5F, 3.0F, 2.5F, 1.6F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 120.0F, 27.5F, 12.0F, 25.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.18F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 164.0F, 30.5F, 11.5F, 17.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.18F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 164.0F, 27.5F, 11.5F, 15.0F},
         {1.0F, 6.0F, 1.0F, 5.5F, 3.5F, 2.5F, 2.0F, 1.8F, 1.5F, 1.18F, 3.6F, 0.387F, 3.0F, 0.5F, 800.0F, 30.0F,
         1500.0F, 164.0F, 27.5F, 11.5F, 15.0F}};
   private Vec3 normal;
   private Vec3 tangent;
   /**
    * Scratch for the yaw product. Only entries 0 to 11 are ever written after setIdentity, so
    * copying all 16 entries into matrixBuf also resets its bottom row to 0, 0, 0, 1.
    */
   private float[] rotatedMatrix;
   /**
    * Set by each pushOffWall call. integrate makes two calls, so the value left is that of the
    * startB wall, and the next step's car-separation loop stops pushing while it is true.
    */
   private boolean hitWall;
   /**
    * startA and startB are one edge of the current segment, and endA and endB the next edge. After
    * resetToStart they are references into the track's edge-point array, so writing through them
    * would change shared track data.
    */
   private Vec3 startA;
   private float driveForce;
   private Vec3 startB;
   /**
    * Computed at the end of integrate and applied as forward traction in the next call's force
    * step, so drive lags one step behind throttle and gear changes.
    */
   private float wheelForce;
   /**
    * Angle in radians, from 0 to 2π, between the car's forward and the track tangent, taken when a
    * new segment's basis is built.
    */
   private float heading;
   private Vec3 sideAxis;
   /**
    * Segment whose basis was built last. The value -1 forces a rebuild on the first on-track step
    * after attach or resetToStart.
    */
   private int lastSegment;
   private Vec3 endA;
   private float speed;
   private Vec3 endB;
   /**
    * Taken from atan2f(forward.x, forward.z), so forward is (sin, cos) of this angle in the x-z
    * plane.
    */
   private float yawAngle;
   private Vec3 bouncedVelocity;
   /**
    * Added to steeringInput when computing the turn radius, then multiplied by 0.9 each step and
    * set to zero once its magnitude drops below 0.01.
    */
   private float steerOffset;
   private Vec3 respawnPoint;
   private Vec3 contactPoint;
   private Vec3 projectedPoint;
   private Vec3 wallOffset;
   private Vec3 probeEnd;
   private Vec3 probeStart;
   private Vec3 toProbe;
   private Vec3 wallNormal;
   private Vec3 lateralAxis;
   private Vec3 localVelocity;
   private Vec3 worldAcceleration;
   private Vec3 localAcceleration;
   private Vec3 totalForce;
   private Vec3 dragVector;
   private Vec3 tractionForce;
   private Vec3 hitPoint;
   /**
    * Kinematics reused as a plane: pushOffWall reads the plane normal from center and the plane
    * offset from radius.
    */
   private Kinematics wallPlane;
   private CarSlot sceneNode;
   /**
    * Setup row chosen by loadSetup; it is -1 from attach until then.
    */
   public int carIndex;
   public Kinematics proximitySphere;
   /**
    * Set true by respawn when it moves the car. Nothing in this class sets it back to false.
    */
   public boolean respawned;
   public float[] setupValues;
   public Vec3 forward;
   public float steerAngle;
   /**
    * raceTime at which the car was first found off its segment, with 0 meaning not off track.
    * After more than 5500 of raceTime the car respawns.
    */
   public float offTrackSince;
   /**
    * Index of startA in the edge-point array. Segments step by 2, so neighbouring segments share
    * an edge, and the last valid index is length - 4.
    */
   public int segmentIndex;
   public float throttle;
   /**
    * Radius is four times setup entry 18. respawn uses it to check that the respawn spot is clear
    * of other cars.
    */
   public Kinematics clearanceSphere;
   /**
    * Unit vector from this car to the car it touched, later scaled by their relative speed for the
    * velocity exchange.
    */
   public Vec3 separation;
   public Vec3 position;
   public int engineRpm;
   public float brakeForce;
   /**
    * World velocity. Only x and z are integrated, and position moves 10 units per unit of velocity
    * per unit of dt.
    */
   public Vec3 velocity;
   /**
    * Ranges from -1 to 6; setup entry 3 + gearIndex is the ratio used.
    */
   public int gearIndex;
   public float torque;
   public Vec3 displacement;
   /**
    * Steer angle in radians, fed to sin for the turn radius. pushOffWall nudges it by 0.02, with
    * the sign set by which wall was hit.
    */
   public float steeringInput;
   /**
    * Radius equals setup entry 18. Other cars' respawn checks test against this sphere.
    */
   public Kinematics boundingSphere;
   /**
    * Row-major 4x4 working copy of the pose. Rotation axes are in columns 0 to 2 and translation
    * at entries 3, 7 and 11; setTransform(matrixBuf) publishes it to the Transform.
    */
   public float[] matrixBuf;
   /**
    * Oriented box for car contacts. Its axes and origin come from matrixBuf through fillBox, and
    * its extents from loadSetup.
    */
   public Matrix3x4 box;
   public Transform transform;
   public Vec3[] wheelPoints;
   /**
    * Written by slot 7's integrate for every other car. It is true when the car lies in front of
    * slot 7 and their proximity spheres touch; respawn skips cars with this flag set, except slot
    * 7 itself.
    */
   public boolean nearAheadOfPlayer;
   /**
    * Slot number taken from the scene node. Only slot 7 triggers damage, sounds, the fade and the
    * ahead flags.
    */
   public int ownIndex;
   public Vec3 rightAxis;

   public Car() {
   }

   /**
    * If min exceeds max the result is max, because the upper bound is applied last.
    */
   public static final float clamp(float value, float min, float max) {
      return Math.min(Math.max(value, min), max);
   }

   /**
    * t = 0 gives from and t = 1 gives to. t is not clamped: lerp(0.25, 10, 20) = 12.5 and lerp(2,
    * 10, 20) = 30.
    */
   public static final float lerp(float t, float from, float to) {
      return from + t * (to - from);
   }

   /**
    * Drops every buffer and shape the car owns. attach must run again before any other instance
    * method, since they all dereference these fields.
    */
   public final void clear() {
      this.wheelPoints = null;
      this.displacement = null;
      this.setupValues = null;
      this.hitPoint = null;
      this.respawnPoint = null;
      this.wallNormal = null;
      this.wallPlane = null;
      this.lateralAxis = null;
      this.toProbe = null;
      this.probeStart = null;
      this.probeEnd = null;
      this.wallOffset = null;
      this.projectedPoint = null;
      this.contactPoint = null;
      this.endB = null;
      this.endA = null;
      this.startB = null;
      this.startA = null;
      this.forward = null;
      this.rightAxis = null;
      this.sideAxis = null;
      this.tangent = null;
      this.normal = null;
      this.separation = null;
      this.tractionForce = null;
      this.dragVector = null;
      this.totalForce = null;
      this.localAcceleration = null;
      this.worldAcceleration = null;
      this.bouncedVelocity = null;
      this.localVelocity = null;
      this.velocity = null;
      this.box = null;
      this.clearanceSphere = null;
      this.proximitySphere = null;
      this.boundingSphere = null;
      this.position = null;
      this.rotatedMatrix = null;
      this.matrixBuf = null;
      this.transform = null;
   }

   private void setTransform(float[] values) {
      this.transform.set(values);
   }

   private void setTransform(Transform source) {
      this.transform.set(source);
   }

   /**
    * Copies the Transform's matrix into values in M3G's row-major order, so values needs at least
    * 16 entries.
    */
   public final void readTransform(float[] values) {
      this.transform.get(values);
   }

   /**
    * Copies matrix columns 0, 1 and 2 into the box axes and the translation into the box origin.
    * The box size stays as loadSetup set it.
    */
   private void fillBox(float[] values) {
      this.box.xAxis.x = values[0];
      this.box.xAxis.y = values[4];
      this.box.xAxis.z = values[8];
      this.box.yAxis.x = values[1];
      this.box.yAxis.y = values[5];
      this.box.yAxis.z = values[9];
      this.box.zAxis.x = values[2];
      this.box.zAxis.y = values[6];
      this.box.zAxis.z = values[10];
      this.box.origin.x = values[3];
      this.box.origin.y = values[7];
      this.box.origin.z = values[11];
   }

   /**
    * Moves only the box origin and leaves its axes as the last fillBox set them. integrate uses
    * this to slide the box while separating cars.
    */
   private void moveBox(float x, float y, float z) {
      this.box.origin.x = x;
      this.box.origin.y = y;
      this.box.origin.z = z;
   }

   /**
    * Requires attach first, because setupValues is allocated there, and index must be 0 to 11. For
    * row 0 the box becomes 10 along x, 0 along y and 24 along z, so the contact box is flat.
    */
   public final void loadSetup(int index) {
      this.carIndex = index;
      System.arraycopy(setups[this.carIndex], 0, this.setupValues, 0, this.setupValues.length);
      float sizeX = this.setupValues[19];
      float sizeZ = this.setupValues[18];
      this.box.size.x = sizeX;
      this.box.size.y = 0.0F;
      this.box.size.z = sizeZ;
   }

   /**
    * Full-quadrant atan2 built on atan. For x < 0 the first-quadrant angle is reflected about π: y
    * = 1, x = -1 gives π - atan(1) = 3π/4, and y = -1, x = -1 gives -(π - π/4) = -3π/4. The point
    * (0, 0) returns 0, and x = 0 returns ±π/2 by the sign of y.
    */
   public static double atan2(double y, double x) {
      if (y == 0.0 && x == 0.0) {
         return 0.0;
      } else if (!(x > 0.0)) {
         if (x < 0.0) {
            if (y < 0.0) {
               return -(3.141592653589793 - atan(y / x));
            } else {
               return 3.141592653589793 - atan(-y / x);
            }
         } else {
            return !(y < 0.0) ? 1.5707963267948966 : -1.5707963267948966;
         }
      } else {
         return atan(y / x);
      }
   }

   /**
    * Folds the input into [0, 1] using odd symmetry and atan(v) = π/2 - atan(1/v), shrinks it by
    * 30° steps and evaluates a rational fit. It then undoes the steps and the folds in reverse
    * order.
    */
   public static double atan(double value) {
      boolean negative = false;
      int steps = 0;
      boolean inverted = false;
      if (value < 0.0) {
         negative = true;
         value = -value;
      }

      if (value > 1.0) {
         value = 1.0 / value;
         inverted = true;
      }

      // reduce the argument in steps of 30 degrees
      while (value > 0.2617993877991494) {
         // Uses the tangent subtraction identity: (v√3 - 1)/(v + √3) is tan(θ - 30°). Tracing
         // atan(1): 1 becomes 0.268 and then -0.268, with two steps taken. The fit gives -0.2618,
         // and adding 2 × π/6 yields 0.7854, which is π/4.
         value = (value * 1.7320508075688772 - 1.0) * (1.0 / (value + 1.7320508075688772));
         ++steps;
      }

      double square = value * value;
      double result = (0.55913709 / (square + 1.4087812) + 0.60310579 - square * 0.05160454) * value;

      // Each step removed 30°, so the same number of π/6 is added back.
      while (steps > 0) {
         --steps;
         result += 0.5235987755982988;
      }

      // The reciprocal fold is undone before the sign, in reverse order of how the folds were
      // applied.
      if (inverted) {
         result = 1.5707963267948966 - result;
      }

      return !negative ? result : -result;
   }

   // returns the arc cosine of the value
   public static double acos(double value) {
      double angle;
      // Inside (-1, 1) the value becomes a tangent, v/√(1 - v²), whose atan is asin(v). The
      // endpoints get ±π/2 directly, because that tangent would divide by zero there.
      if (!(value < -1.0) && !(value > 1.0)) {
         if (value != -1.0) {
            if (value != 1.0) {
               angle = atan(value / Math.sqrt(1.0 - value * value));
            } else {
               angle = 1.5707963267948966;
            }
         } else {
            angle = -1.5707963267948966;
         }
      } else {
         angle = Double.NaN;
      }

      if (angle != Double.NaN) {
         // Uses acos(v) = π/2 - asin(v): v = 0.5 gives asin 0.5236 and a result of 1.0472. For
         // input outside [-1, 1] the NaN carries through the subtraction.
         angle = 1.5707963267948966 - angle;
      }

      return angle;
   }

   /**
    * Writes a 4x4 identity in row-major order.
    */
   private static void setIdentity(float[] values) {
      values[0] = 1.0F;
      values[1] = 0.0F;
      values[2] = 0.0F;
      values[3] = 0.0F;
      values[4] = 0.0F;
      values[5] = 1.0F;
      values[6] = 0.0F;
      values[7] = 0.0F;
      values[8] = 0.0F;
      values[9] = 0.0F;
      values[10] = 1.0F;
      values[11] = 0.0F;
      values[12] = 0.0F;
      values[13] = 0.0F;
      values[14] = 0.0F;
      values[15] = 1.0F;
   }

   /**
    * Places the three axes as the columns of the rotation part of a row-major matrix, leaving the
    * translation and bottom row untouched. integrate and respawn pass sideAxis, normal and
    * tangent, so the car's x, y and z follow the track segment's side, normal and along
    * directions.
    */
   private static void buildBasis(Vec3 axisX, Vec3 axisY, Vec3 axisZ, float[] values) {
      values[0] = axisX.x;
      values[4] = axisX.y;
      values[8] = axisX.z;
      values[1] = axisY.x;
      values[5] = axisY.y;
      values[9] = axisY.z;
      values[2] = axisZ.x;
      values[6] = axisZ.y;
      values[10] = axisZ.z;
   }

   // separating axis test between two oriented boxes
   public static boolean obbOverlap(Matrix3x4 first, Matrix3x4 second) {
      float a0x = first.xAxis.x;
      float a0y = first.xAxis.y;
      float a0z = first.xAxis.z;
      float a1x = first.yAxis.x;
      float a1y = first.yAxis.y;
      float a1z = first.yAxis.z;
      float a2x = first.zAxis.x;
      float a2y = first.zAxis.y;
      float a2z = first.zAxis.z;
      float b0x = second.xAxis.x;
      float b0y = second.xAxis.y;
      float b0z = second.xAxis.z;
      float b1x = second.yAxis.x;
      float b1y = second.yAxis.y;
      float b1z = second.yAxis.z;
      float b2x = second.zAxis.x;
      float b2y = second.zAxis.y;
      float b2z = second.zAxis.z;
      // rij here and below is the dot product of first's axis i with second's axis j.
      float r02 = a0x * b2x + a0y * b2y + a0z * b2z;
      float ea0 = first.size.x;
      float ea1 = first.size.y;
      float ea2 = first.size.z;
      float eb0 = second.size.x;
      float eb1 = second.size.y;
      float eb2 = second.size.z;
      // d is the offset between the box origins; offsetA0 to offsetA2 are its projections on
      // first's three axes.
      float dx = second.origin.x - first.origin.x;
      float dy = second.origin.y - first.origin.y;
      float dz = second.origin.z - first.origin.z;
      float offsetA1 = dz * a1z + (dx * a1x + dy * a1y);
      float offsetA0 = dz * a0z + (dx * a0x + dy * a0y);
      float offsetA2 = dx * a2x + dy * a2y + dz * a2z;
      float r01 = a0x * b1x + a0y * b1y + a0z * b1z;
      float r00 = a0x * b0x + a0y * b0y + a0z * b0z;
      float mag00;
      if (r00 < 0.0F) {
         mag00 = -r00;
      } else {
         mag00 = r00;
      }

      // Adding 0.1 to each |rij| enlarges every projected radius. Near-touching boxes, and nearly
      // parallel axes where the cross-product tests degenerate, therefore count as overlapping.
      float abs00 = mag00 + 0.1F;
      float mag01;
      if (r01 < 0.0F) {
         mag01 = -r01;
      } else {
         mag01 = r01;
      }

      float abs01 = mag01 + 0.1F;
      float mag02;
      if (r02 < 0.0F) {
         mag02 = -r02;
      } else {
         mag02 = r02;
      }

      float abs02 = mag02 + 0.1F;
      // Test on first's x axis: the boxes are apart if |d·a0| exceeds first's x extent plus
      // second's extents projected onto a0. Each later test runs only when the one before it fails
      // to separate the boxes.
      float radiusA0 = ea0 + eb0 * abs00 + eb1 * abs01 + eb2 * abs02;
      float distA0;
      if (offsetA0 < 0.0F) {
         distA0 = -offsetA0;
      } else {
         distA0 = offsetA0;
      }

      if (!(distA0 > radiusA0)) {
         float r10 = a1x * b0x + a1y * b0y + a1z * b0z;
         float r11 = a1x * b1x + a1y * b1y + a1z * b1z;
         float r12 = a1x * b2x + a1y * b2y + a1z * b2z;
         float mag10;
         if (r10 < 0.0F) {
            mag10 = -r10;
         } else {
            mag10 = r10;
         }

         float abs10 = mag10 + 0.1F;
         float mag11;
         if (r11 < 0.0F) {
            mag11 = -r11;
         } else {
            mag11 = r11;
         }

         float abs11 = mag11 + 0.1F;
         float mag12;
         if (r12 < 0.0F) {
            mag12 = -r12;
         } else {
            mag12 = r12;
         }

         float abs12 = mag12 + 0.1F;
         float radiusA1 = ea1 + eb0 * abs10 + eb1 * abs11 + eb2 * abs12;
         float distA1;
         if (offsetA1 < 0.0F) {
            distA1 = -offsetA1;
         } else {
            distA1 = offsetA1;
         }

         if (!(distA1 > radiusA1)) {
            float r21 = a2x * b1x + a2y * b1y + a2z * b1z;
            float r22 = a2x * b2x + a2y * b2y + a2z * b2z;
            float r20 = a2x * b0x + a2y * b0y + a2z * b0z;
            float mag20;
            if (r20 < 0.0F) {
               mag20 = -r20;
            } else {
               mag20 = r20;
            }

            float abs20 = mag20 + 0.1F;
            float mag21;
            if (r21 < 0.0F) {
               mag21 = -r21;
            } else {
               mag21 = r21;
            }

            float abs21 = mag21 + 0.1F;
            float mag22;
            if (r22 < 0.0F) {
               mag22 = -r22;
            } else {
               mag22 = r22;
            }

            float abs22 = mag22 + 0.1F;
            float radiusA2 = ea2 + eb0 * abs20 + eb1 * abs21 + eb2 * abs22;
            float distA2;
            if (offsetA2 < 0.0F) {
               distA2 = -offsetA2;
            } else {
               distA2 = offsetA2;
            }

            if (!(distA2 > radiusA2)) {
               // Tests on second's axes. The offset along bj is rebuilt from the offsets on
               // first's axes times column j of r, which avoids another dot product with d.
               float distB0 = offsetA0 * r00 + offsetA1 * r10 + offsetA2 * r20;
               float radiusB0 = ea0 * abs00 + ea1 * abs10 + ea2 * abs20 + eb0;
               if (distB0 < 0.0F) {
                  distB0 = -distB0;
               }

               if (!(distB0 > radiusB0)) {
                  float distB1 = offsetA0 * r01 + offsetA1 * r11 + offsetA2 * r21;
                  float radiusB1 = ea0 * abs01 + ea1 * abs11 + ea2 * abs21 + eb1;
                  if (distB1 < 0.0F) {
                     distB1 = -distB1;
                  }

                  if (!(distB1 > radiusB1)) {
                     float radiusB2 = ea0 * abs02 + ea1 * abs12 + ea2 * abs22 + eb2;
                     float distB2 = offsetA0 * r02 + offsetA1 * r12 + offsetA2 * r22;
                     if (distB2 < 0.0F) {
                        distB2 = -distB2;
                     }

                     if (!(distB2 > radiusB2)) {
                        // The nine remaining axes are the cross products ai × bj. The offset along
                        // each is built from two of the first-axis offsets and two r terms. A box
                        // with a zero extent, as when size.y is 0, still works, because its radius
                        // terms drop out.
                        float radiusA0B0 = ea1 * abs20 + ea2 * abs10 + eb1 * abs02 + eb2 * abs01;
                        float distA0B0 = offsetA2 * r10 - offsetA1 * r20;
                        if (distA0B0 < 0.0F) {
                           distA0B0 = -distA0B0;
                        }

                        if (!(distA0B0 > radiusA0B0)) {
                           float distA0B1 = offsetA2 * r11 - offsetA1 * r21;
                           float radiusA0B1 = ea1 * abs21 + ea2 * abs11 + eb0 * abs02 + eb2 * abs00;
                           if (distA0B1 < 0.0F) {
                              distA0B1 = -distA0B1;
                           }

                           if (!(distA0B1 > radiusA0B1)) {
                              float radiusA0B2 = ea1 * abs22 + ea2 * abs12 + eb0 * abs01 + eb1 * abs00;
                              float distA0B2 = offsetA2 * r12 - offsetA1 * r22;
                              if (distA0B2 < 0.0F) {
                                 distA0B2 = -distA0B2;
                              }

                              if (!(distA0B2 > radiusA0B2)) {
                                 float radiusA1B0 = ea0 * abs20 + ea2 * abs00 + eb1 * abs12 + eb2 * abs11;
                                 float distA1B0 = offsetA0 * r20 - offsetA2 * r00;
                                 if (distA1B0 < 0.0F) {
                                    distA1B0 = -distA1B0;
                                 }

                                 if (!(distA1B0 > radiusA1B0)) {
                                    float distA1B1 = offsetA0 * r21 - offsetA2 * r01;
                                    float radiusA1B1 = ea0 * abs21 + ea2 * abs01 + eb0 * abs12 + eb2 * abs10;
                                    if (distA1B1 < 0.0F) {
                                       distA1B1 = -distA1B1;
                                    }

                                    if (!(distA1B1 > radiusA1B1)) {
                                       float radiusA1B2 = ea0 * abs22 + ea2 * abs02 + eb0 * abs11 + eb1 * abs10;
                                       float distA1B2 = offsetA0 * r22 - offsetA2 * r02;
                                       if (distA1B2 < 0.0F) {
                                          distA1B2 = -distA1B2;
                                       }

                                       if (!(distA1B2 > radiusA1B2)) {
                                          float distA2B0 = offsetA1 * r00 - offsetA0 * r10;
                                          float radiusA2B0 = ea0 * abs10 + ea1 * abs00 + eb1 * abs22 + eb2 * abs21;
                                          if (distA2B0 < 0.0F) {
                                             distA2B0 = -distA2B0;
                                          }

                                          if (!(distA2B0 > radiusA2B0)) {
                                             float radiusA2B1 = ea0 * abs11 + ea1 * abs01 + eb0 * abs22 + eb2 * abs20;
                                             float distA2B1 = offsetA1 * r01 - offsetA0 * r11;
                                             if (distA2B1 < 0.0F) {
                                                distA2B1 = -distA2B1;
                                             }

                                             if (!(distA2B1 > radiusA2B1)) {
                                                float distA2B2 = offsetA1 * r02 - offsetA0 * r12;
                                                float radiusA2B2 = ea0 * abs12 + ea1 * abs02 + eb0 * abs21
                                                      + eb1 * abs20;
                                                if (distA2B2 < 0.0F) {
                                                   distA2B2 = -distA2B2;
                                                }

                                                if (!(distA2B2 > radiusA2B2)) {
                                                   // No axis separated the boxes, so they overlap. Any
                                                   // separating axis instead falls through to false.
                                                   return true;
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Post-multiplies by a rotation of angle radians about the local y axis. Columns 0 and 2 mix
    * through cos and sin, while column 1 and the translation are kept. The result lands in
    * rotatedMatrix and then fills matrixBuf, whichever array was passed in as values.
    */
   private void applyYaw(float[] values, float angle) {
      float sin = (float)Math.sin((double)angle);
      float cos = (float)Math.cos((double)angle);
      this.rotatedMatrix[0] = values[0] * cos + values[2] * -sin;
      this.rotatedMatrix[1] = values[1];
      this.rotatedMatrix[2] = values[0] * sin + values[2] * cos;
      this.rotatedMatrix[3] = values[3];
      this.rotatedMatrix[4] = values[4] * cos + values[6] * -sin;
      this.rotatedMatrix[5] = values[5];
      this.rotatedMatrix[6] = values[4] * sin + values[6] * cos;
      this.rotatedMatrix[7] = values[7];
      this.rotatedMatrix[8] = values[8] * cos + values[10] * -sin;
      this.rotatedMatrix[9] = values[9];
      this.rotatedMatrix[10] = values[8] * sin + values[10] * cos;
      this.rotatedMatrix[11] = values[11];

      // Going through rotatedMatrix is needed because each output entry reads input entries that
      // an in-place write would already have overwritten.
      for(int i = 0; i < this.rotatedMatrix.length; ++i) {
         this.matrixBuf[i] = this.rotatedMatrix[i];
      }

   }

   // fast approximation of atan2
   public static float atan2f(float y, float x) {
      if (x != 0.0F) {
         float ratio = y / x;
         float absRatio;
         if (ratio < 0.0F) {
            absRatio = -ratio;
         } else {
            absRatio = ratio;
         }

         if (absRatio < 1.0F) {
            // For |y/x| < 1 this uses r/(1 + 0.28r²): y = 1, x = 2 gives 0.467 against an exact
            // 0.464. For x < 0 the angle is shifted by π toward the sign of y.
            float angle = ratio / (1.0F + 0.28F * ratio * ratio);
            if (x < 0.0F) {
               if (y < 0.0F) {
                  return angle - 3.1415927F;
               }

               return angle + 3.1415927F;
            }

            return angle;
         }

         // For |r| ≥ 1 this uses π/2 - r/(r² + 0.28), which covers x of either sign. For y = 2, x
         // = -1, r = -2 gives 1.5708 + 0.467 = 2.038 against an exact 2.034. A negative y
         // subtracts π.
         float angle = 1.5707963F - ratio / (ratio * ratio + 0.28F);
         if (!(y < 0.0F)) {
            return angle;
         }

         return angle - 3.1415927F;
      } else if (!(y > 0.0F)) {
         if (y != 0.0F) {
            return -1.5707963F;
         }

         return 0.0F;
      } else {
         return 1.5707963F;
      }
   }

   // returns the arc cosine of the value
   public static float acosf(float value) {
      float angle;
      if (!(value < -1.0F) && !(value > 1.0F)) {
         if (value != -1.0F) {
            if (value != 1.0F) {
               // Same method as atan, inlined in float. The tangent v/√(1 - v²) is folded, reduced
               // by 30° steps and fitted, giving asin(v) before the final subtraction from π/2.
               int steps = 0;
               float tangent = value / (float)Math.sqrt((double)(1.0F - value * value));
               boolean negative = false;
               boolean inverted = false;
               if (tangent < 0.0F) {
                  negative = true;
                  tangent = -tangent;
               }

               if (tangent > 1.0F) {
                  tangent = 1.0F / tangent;
                  inverted = true;
               }

               while (tangent > 0.2617994F) {
                  tangent = (tangent * 1.7320508F - 1.0F) * (1.0F / (tangent + 1.7320508F));
                  ++steps;
               }

               float square = tangent * tangent;
               angle = (0.5591371F / (square + 1.4087812F) + 0.6031058F - square * 0.05160454F) * tangent;

               for(; steps > 0; --steps) {
                  angle += 0.5235988F;
               }

               if (inverted) {
                  angle = 1.5707963F - angle;
               }

               if (negative) {
                  angle = -angle;
               }
            } else {
               angle = 1.5707963F;
            }
         } else {
            angle = -1.5707963F;
         }
      } else {
         angle = Float.NaN;
      }

      // A NaN from out-of-range input passes through the subtraction, so callers get NaN.
      // integrate clamps its input to [-1, 1] first.
      if (angle == Float.NaN) {
         return angle;
      } else {
         return 1.5707963F - angle;
      }
   }

   /**
    * Compares the squared distance with the squared sum of radii, so no square root is needed and
    * spheres that just touch count as colliding. Centers 5 apart with radii 2 and 3 collide.
    */
   public static final boolean collides(Kinematics first, Kinematics second) {
      float dx = first.center.x - second.center.x;
      float dy = first.center.y - second.center.y;
      float dz = first.center.z - second.center.z;
      float reach = first.radius + second.radius;
      return dx * dx + dy * dy + dz * dz <= reach * reach;
   }

   // casts a vertical ray through the point against the triangle's plane and tests the hit against its edges
   public static final boolean intersectsTriangle(Vec3 point, Vec3 v0, Vec3 v1, Vec3 v2, Vec3 hit) {
      float e1x = v1.x - v0.x;
      float e1y = v1.y - v0.y;
      float e1z = v1.z - v0.z;
      float e2x = v2.x - v0.x;
      float e2y = v2.y - v0.y;
      // n = e1 × e2, normalized only when its length exceeds 1e-6; a degenerate triangle keeps its
      // near-zero normal.
      float nz = e1x * e2y - e1y * e2x;
      float e2z = v2.z - v0.z;
      float nx = e2z * e1y - e1z * e2y;
      float ny = e1z * e2x - e1x * e2z;
      float length = (float)Math.sqrt((double)(nx * nx + ny * ny + nz * nz));
      if (length > 1.0E-6F) {
         nx /= length;
         ny /= length;
         nz /= length;
      }

      float relX = point.x - v0.x;
      // The ray runs from 1000 above the point to 1000 below it. distTop and distBottom are the
      // signed plane distances of those two ends.
      float relTop = point.y - v0.y + 1000.0F;
      float relZ = point.z - v0.z;
      float distBottom = relX * nx + (relTop - 2000.0F) * ny + relZ * nz;
      float distTop = relX * nx + relTop * ny + relZ * nz;
      float span = distTop - distBottom;
      // Interpolating to where the signed distance reaches zero keeps x and z equal to the point's
      // and gives the plane's height there; the result is not limited to the ±1000 span. With
      // normal (0, 1, 0), v0.y = 5 and point y = 0: distTop = 995, distBottom = -1005, and hit.y =
      // (-1000·995 + 1000·1005)/2000 = 5.
      hit.x = (point.x * distTop - point.x * distBottom) / span;
      hit.y = ((point.y - 1000.0F) * distTop - (point.y + 1000.0F) * distBottom) / span;
      hit.z = (point.z * distTop - point.z * distBottom) / span;
      float edgeAx = v2.x - v0.x;
      float edgeAy = v2.y - v0.y;
      float edgeAz = v2.z - v0.z;
      // Edge test for v0→v2: the sign of (edge × n)·(hit - v0) tells which side of that edge the
      // hit lies on. The tests for v0→v2, v2→v1 and v1→v0 must all be non-negative, so a hit
      // exactly on an edge counts as inside.
      if (!((edgeAy * nz - edgeAz * ny) * (hit.x - v0.x) + (edgeAz * nx - edgeAx * nz) * (hit.y - v0.y)
            + (edgeAx * ny - edgeAy * nx) * (hit.z - v0.z) < 0.0F)) {
         float edgeBx = v1.x - v2.x;
         float edgeBy = v1.y - v2.y;
         float edgeBz = v1.z - v2.z;
         if (!((edgeBy * nz - edgeBz * ny) * (hit.x - v2.x) + (edgeBz * nx - edgeBx * nz) * (hit.y - v2.y)
               + (edgeBx * ny - edgeBy * nx) * (hit.z - v2.z) < 0.0F)) {
            float edgeCx = v0.x - v1.x;
            float edgeCy = v0.y - v1.y;
            float edgeCz = v0.z - v1.z;
            if (!((edgeCy * nz - edgeCz * ny) * (hit.x - v1.x) + (edgeCz * nx - edgeCx * nz) * (hit.y - v1.y)
                  + (edgeCx * ny - edgeCy * nx) * (hit.z - v1.z) < 0.0F)) {
               return true;
            }
         }
      }

      // hit has been written even when this returns false, so callers should use it only after a
      // true result.
      return false;
   }

   /**
    * Keeps the car on the normal side of one wall plane. It builds a probe segment from a point
    * set back from the car against the wall normal, spanning this step's displacement. If that
    * segment meets the plane, the car moves to 1.5 plus twice setup entry 18 in front of the
    * contact point. Returns whether it moved the car and records the same result in hitWall.
    */
   private boolean pushOffWall(Vec3 point, Kinematics plane, int side, float dt) {
      // probeEnd starts as this step's displacement, velocity × 10 × dt, which matches the
      // position update in integrate.
      this.probeEnd.set(this.velocity);
      this.probeEnd.scale(10.0F * dt);
      // probeStart = position - normal × 2 × entry 18; row 0 places it 48 units against the
      // normal.
      this.probeStart.set(plane.center);
      this.probeStart.scale(-1.0F);
      this.probeStart.scale(this.setupValues[18] * 2.0F);
      this.probeStart.add(this.position);
      this.toProbe.subtract(this.probeStart, point);
      // A negative facing means the probe start lies behind the wall plane through point.
      float facing = Vec3.dot(this.toProbe, plane.center);

      // Walks the probe start forward by one normal length per pass until it reaches the front
      // side. For slot 7 during raceState 1, each pass adds 2 damage and, when option 0 is 1,
      // plays a sound.
      while(facing < 0.0F) {
         this.probeStart.add(plane.center);
         this.toProbe.subtract(this.probeStart, point);
         facing = Vec3.dot(this.toProbe, plane.center);
         if (this.ownIndex == 7 && SceneRenderer.raceState == 1) {
            SceneRenderer.raceScene.damage += 2;
            if (SceneRenderer.options[0] == 1) {
               SceneRenderer.soundPlayer.playAt(2, 100, 1);
            }
         }
      }

      // Turns probeEnd into an absolute end point, giving the segment from probeStart to
      // probeStart plus the displacement.
      this.probeEnd.add(this.probeStart);
      Vec3 segStart = this.probeStart;
      Vec3 segEnd = this.probeEnd;
      Vec3 planeNormal = plane.center;
      float planeDist = plane.radius;
      Vec3 hit = this.contactPoint;
      float dx = segEnd.x - segStart.x;
      float dy = segEnd.y - segStart.y;
      float dz = segEnd.z - segStart.z;
      // Segment-plane parameter t = (d - n·S)/(n·D). For a segment parallel to the plane the
      // division yields an infinity or NaN; both fail the range test below, so no crossing is
      // reported.
      float t = (planeDist - (planeNormal.x * segStart.x + planeNormal.y * segStart.y + planeNormal.z * segStart.z))
            / (planeNormal.x * dx + planeNormal.y * dy + planeNormal.z * dz);
      int crossed;
      // t is accepted from -1 to 1, so a crossing up to one displacement behind the probe start
      // also counts.
      if (t >= -1.0F && t <= 1.0F) {
         hit.x = segStart.x + dx * t;
         hit.y = segStart.y + dy * t;
         hit.z = segStart.z + dz * t;
         crossed = 1;
      } else {
         crossed = 0;
      }

      if (crossed > 0) {
         // Places the car 1.5 + 2 × entry 18 in front of the contact along the normal, which is
         // 49.5 for row 0. Only x and z move and the height is left to the track snap; matrixBuf's
         // translation is updated to match.
         this.wallOffset.set(plane.center);
         this.wallOffset.scale(1.5F + this.setupValues[18] * 2.0F);
         this.projectedPoint.setSum(this.contactPoint, this.wallOffset);
         this.position.x = this.projectedPoint.x;
         this.position.z = this.projectedPoint.z;
         this.matrixBuf[3] = this.position.x;
         this.matrixBuf[11] = this.position.z;
         // Each wall hit keeps 90% of the velocity and nudges steeringInput by 0.02, upward for
         // side > 0.
         this.velocity.scale(0.9F);
         if (side > 0) {
            this.steeringInput += 0.02F;
         } else {
            this.steeringInput -= 0.02F;
         }

         this.hitWall = true;
         return true;
      } else {
         this.hitWall = false;
         return false;
      }
   }

   /**
    * Shifts the translation by longitudinal along forward and lateral along rightAxis. For a
    * yaw-only basis, forward.z equals rightAxis.x and forward.x equals -rightAxis.z, which is why
    * each line can mix one axis's x and z terms.
    */
   private void applyOffset(float[] values, float lateral, float longitudinal) {
      values[3] += longitudinal * this.forward.x + lateral * this.forward.z;
      values[11] += longitudinal * this.rightAxis.x + lateral * this.rightAxis.z;
   }

   /**
    * Moves the box and all three spheres to the pose in values; the spheres receive only x and z.
    */
   private void syncColliders(float[] values) {
      this.fillBox(values);
      this.boundingSphere.moveTo(values[3], values[11]);
      this.proximitySphere.moveTo(values[3], values[11]);
      this.clearanceSphere.moveTo(values[3], values[11]);
   }

   private void readPosition() {
      this.position.x = this.matrixBuf[3];
      this.position.y = this.matrixBuf[7];
      this.position.z = this.matrixBuf[11];
   }

   /**
    * rightAxis is column 0 and forward is column 2 of the row-major matrix. Both go stale when
    * matrixBuf's rotation changes, until this method runs again.
    */
   private void readAxes() {
      this.rightAxis.x = this.matrixBuf[0];
      this.rightAxis.y = this.matrixBuf[4];
      this.rightAxis.z = this.matrixBuf[8];
      this.forward.x = this.matrixBuf[2];
      this.forward.y = this.matrixBuf[6];
      this.forward.z = this.matrixBuf[10];
   }

   /**
    * Poses the car at a point with a yaw given in degrees. matrixBuf starts from identity,
    * receives the translation and then applyYaw. The result goes to the Transform, and from there
    * to position, the bounding and clearance spheres and the box; the proximity sphere waits for
    * the next syncColliders.
    */
   public final void placeAt(float x, float y, float z, float yawDegrees) {
      this.setTransform(this.sceneNode.transform);
      this.transform.setIdentity();
      this.transform.get(this.matrixBuf);
      this.setPosition(x, y, z);
      this.applyYaw(this.matrixBuf, (float)Math.toRadians((double)yawDegrees));
      this.setTransform(this.matrixBuf);
      this.readPosition();
      this.boundingSphere.moveTo(this.position.x, this.position.z);
      this.clearanceSphere.moveTo(this.position.x, this.position.z);
      this.moveBox(this.position.x, this.position.y, this.position.z);
      this.fillBox(this.matrixBuf);
   }

   // puts the car back in the middle of the current segment
   private void respawn() {
      // respawnPoint = startA + (startB - startA)/2 + 10 × tangent, the middle of the segment's
      // start edge moved 10 along the track.
      this.respawnPoint.subtract(this.startB, this.startA);
      this.respawnPoint.divide(2.0F);
      this.respawnPoint.x += this.tangent.x * 10.0F;
      this.respawnPoint.y += this.tangent.y * 10.0F;
      this.respawnPoint.z += this.tangent.z * 10.0F;
      this.respawnPoint.add(this.startA);
      // Throttle and velocity are zeroed, and the clearance sphere is moved, even when the spot
      // turns out to be blocked.
      this.throttle = 0.0F;
      this.velocity.set(0.0F, 0.0F, 0.0F);
      this.clearanceSphere.moveTo(this.respawnPoint.x, this.respawnPoint.z);
      // A car flagged as near and ahead of slot 7 skips the move; slot 7 itself is never skipped.
      if (!this.nearAheadOfPlayer || this.ownIndex == 7) {
         // the spot must be clear of every other car
         for(int i = Board.size - 1; i >= 0; --i) {
            if (i != this.ownIndex && collides(this.clearanceSphere, SceneRenderer.board.get(i).boundingSphere)) {
               return;
            }
         }

         // Reached only when no car overlapped the spot, so each pass for another car writes the
         // same position, track basis and flag. With no other cars on the board, nothing moves.
         for(int i = Board.size - 1; i >= 0; --i) {
            if (i != this.ownIndex) {
               Car other = SceneRenderer.board.get(i);
               if (!collides(this.clearanceSphere, other.boundingSphere)) {
                  this.setPosition(this.respawnPoint.x, this.respawnPoint.y, this.respawnPoint.z);
                  buildBasis(this.sideAxis, this.normal, this.tangent, this.matrixBuf);
                  this.respawned = true;
               }
            }
         }
      }

   }

   /**
    * Keeps position and the matrix translation in step. setTransform must still be called before
    * the Transform sees the change.
    */
   private void setPosition(float x, float y, float z) {
      this.matrixBuf[3] = x;
      this.matrixBuf[7] = y;
      this.matrixBuf[11] = z;
      this.position.x = x;
      this.position.y = y;
      this.position.z = z;
   }

   /**
    * Signed speed floored at 0, so reversing reads as 0.
    */
   public final float speed() {
      return !(this.speed < 0.0F) ? this.speed : 0.0F;
   }

   /**
    * Must run before anything else. It allocates every buffer, takes the slot number, and copies
    * the node's transform into matrixBuf and position. setupValues gets 21 entries but stays zero
    * until loadSetup.
    */
   public final void attach(CarSlot node) {
      this.sceneNode = node;
      this.ownIndex = node.slotIndex;
      this.carIndex = -1;
      this.transform = new Transform();
      this.matrixBuf = new float[16];
      this.rotatedMatrix = new float[16];
      this.position = new Vec3();
      this.boundingSphere = new Kinematics(false);
      new Kinematics(false);
      this.proximitySphere = new Kinematics(false);
      this.clearanceSphere = new Kinematics(false);
      this.box = new Matrix3x4();
      this.velocity = new Vec3();
      this.localVelocity = new Vec3();
      this.bouncedVelocity = new Vec3();
      this.worldAcceleration = new Vec3();
      this.localAcceleration = new Vec3();
      this.totalForce = new Vec3();
      this.dragVector = new Vec3();
      this.tractionForce = new Vec3();
      this.separation = new Vec3();
      this.normal = new Vec3();
      this.tangent = new Vec3();
      this.sideAxis = new Vec3();
      this.rightAxis = new Vec3();
      this.forward = new Vec3();
      // Placeholder values only; resetToStart and integrate replace these with references into the
      // track's edge points.
      this.startA = new Vec3(-1.0F, 1.0F, 2.0F);
      this.startB = new Vec3(-1.0F, 1.0F, -1.0F);
      this.endA = new Vec3(2.0F, 1.0F, -1.0F);
      this.endB = new Vec3(-1.0F, 1.0F, -1.0F);
      this.contactPoint = new Vec3();
      this.projectedPoint = new Vec3();
      this.wallOffset = new Vec3();
      this.probeEnd = new Vec3();
      this.probeStart = new Vec3();
      this.toProbe = new Vec3();
      this.lateralAxis = new Vec3();
      this.wallPlane = new Kinematics();
      this.wallNormal = new Vec3();
      this.respawnPoint = new Vec3();
      this.hitPoint = new Vec3();
      this.lastSegment = -1;
      this.steerAngle = 0.0F;
      this.steeringInput = 0.0F;
      this.throttle = 0.0F;
      this.brakeForce = 0.0F;
      this.speed = 0.0F;
      this.gearIndex = 0;
      this.engineRpm = 0;
      this.steerOffset = 0.0F;
      this.heading = 0.0F;
      // rotatedMatrix's bottom row must be 0, 0, 0, 1, because applyYaw copies all 16 entries into
      // matrixBuf.
      setIdentity(this.rotatedMatrix);
      this.setTransform(node.transform);
      this.readTransform(this.matrixBuf);
      this.readPosition();
      this.setupValues = new float[setups[0].length];
      this.displacement = new Vec3();
      this.wheelPoints = new Vec3[4];
      this.wheelPoints[0] = new Vec3();
      this.wheelPoints[1] = new Vec3();
      this.wheelPoints[2] = new Vec3();
      this.wheelPoints[3] = new Vec3();
      this.hitWall = false;
      this.nearAheadOfPlayer = true;
   }

   /**
    * Zeroes the controls, motion and forces, then sizes the spheres from the loaded setup, so
    * loadSetup must run first. Finally it finds the segment under the car.
    */
   public final void resetToStart() {
      this.throttle = 0.0F;
      this.brakeForce = 0.0F;
      this.steeringInput = 0.0F;
      this.steerAngle = 0.0F;
      this.steeringInput = 0.0F;
      this.throttle = 0.0F;
      this.brakeForce = 0.0F;
      this.speed = 0.0F;
      this.gearIndex = 0;
      this.engineRpm = 0;
      this.steerOffset = 0.0F;
      this.heading = 0.0F;
      this.lastSegment = -1;
      this.velocity.set(0.0F, 0.0F, 0.0F);
      this.localVelocity.set(0.0F, 0.0F, 0.0F);
      this.localAcceleration.set(0.0F, 0.0F, 0.0F);
      this.worldAcceleration.set(0.0F, 0.0F, 0.0F);
      this.bouncedVelocity.set(0.0F, 0.0F, 0.0F);
      this.probeEnd.set(0.0F, 0.0F, 0.0F);
      this.tractionForce.set(0.0F, 0.0F, 0.0F);
      this.totalForce.set(0.0F, 0.0F, 0.0F);
      this.dragVector.set(0.0F, 0.0F, 0.0F);
      // The search starts at the last segment, index length - 4, and walks back two points at a
      // time.
      this.segmentIndex = SceneRenderer.trackBuilder.edgePoints.length - 4;
      this.nearAheadOfPlayer = true;
      setIdentity(this.rotatedMatrix);
      this.wheelForce = 0.0F;
      // Row 0 gives a bounding radius of 24 and a clearance radius of 96; the proximity radius is
      // fixed at 500.
      this.boundingSphere.radius = this.setupValues[18];
      this.clearanceSphere.radius = this.setupValues[18] * 4.0F;
      boolean found = false;
      this.proximitySphere.radius = 500.0F;
      this.syncColliders(this.matrixBuf);

      // walk back along the track until the car lies on a segment
      while(!found) {
         // Each segment is two triangles, (startA, startB, endA) and (endA, startB, endB). The
         // loop ends only on a hit, so the car's x and z must lie over some segment.
         this.startA = SceneRenderer.trackBuilder.edgePoints[this.segmentIndex];
         this.startB = SceneRenderer.trackBuilder.edgePoints[this.segmentIndex + 1];
         this.endA = SceneRenderer.trackBuilder.edgePoints[this.segmentIndex + 2];
         this.endB = SceneRenderer.trackBuilder.edgePoints[this.segmentIndex + 3];
         found = intersectsTriangle(this.position, this.startA, this.startB, this.endA, this.hitPoint);
         if (!found) {
            found = intersectsTriangle(this.position, this.endA, this.startB, this.endB, this.hitPoint);
         }

         if (!found) {
            this.segmentIndex -= 2;
         }
      }

   }

   /**
    * One simulation step of length dt. It resolves contacts with other cars, settles the track
    * segment and height, pushes off the side walls, integrates forces and turning, and computes
    * the next step's wheel force. It reads SceneRenderer.board, trackBuilder.edgePoints and
    * raceTime, and needs attach, loadSetup and resetToStart to have run.
    */
   public final void integrate(float dt) {
      // The boxes and spheres must match the last step's pose before any pair is tested.
      this.syncColliders(this.matrixBuf);

      for(int i = Board.size - 1; i >= 0; --i) {
         if (i != this.ownIndex) {
            Car other = SceneRenderer.board.get(i);
            // Only slot 7 sets the ahead flag. The other car must lie in front of slot 7's forward
            // direction, and their 500-radius proximity spheres must touch.
            if (this.ownIndex == 7) {
               float dx = other.position.x - this.position.x;
               float dy = other.position.y - this.position.y;
               float dz = other.position.z - this.position.z;
               boolean ahead;
               if (this.forward.x * dx + this.forward.y * dy + this.forward.z * dz > 0.0F
                     && collides(this.proximitySphere, other.proximitySphere)) {
                  ahead = true;
               } else {
                  ahead = false;
               }

               other.nearAheadOfPlayer = ahead;
            }

            // The board's pending flag gates the check. Cars 100 or more apart, a squared distance
            // of 10000, skip the box test.
            boolean contact = SceneRenderer.board.isPairPending(this.ownIndex, i);
            if (contact) {
               if (Vec3.distanceSquared(this.position, other.position) < 10000.0F) {
                  contact = obbOverlap(this.box, other.box);
               } else {
                  contact = false;
               }
            }

            if (contact) {
               this.separation.subtract(other.position, this.position);
               this.separation.normalize();

               // Backs this car off one unit per pass along -separation until the boxes part or
               // hitWall, left by the previous step's wall checks, is true. Only the box origin
               // moves, so its axes stay the same. For slot 7 in raceState 1, each pass adds 1
               // damage and may play a sound.
               while(obbOverlap(this.box, other.box) && !this.hitWall) {
                  if (this.ownIndex == 7 && SceneRenderer.raceState == 1) {
                     ++SceneRenderer.raceScene.damage;
                     if (SceneRenderer.options[0] == 1) {
                        SceneRenderer.soundPlayer.playAt(2, 100, 1);
                     }
                  }

                  this.position.x -= this.separation.x;
                  this.position.y -= this.separation.y;
                  this.position.z -= this.separation.z;
                  this.moveBox(this.position.x, this.position.y, this.position.z);
               }

               // Clearing the pending flag stops the pair from being resolved again until the
               // board sets it.
               SceneRenderer.board.setPairPending(this.ownIndex, i, false);
               this.matrixBuf[3] = this.position.x;
               this.matrixBuf[7] = this.position.y;
               this.matrixBuf[11] = this.position.z;
               // Swaps the velocity components along separation, as in an equal-mass elastic hit.
               // If this car moves at 10 toward a resting car, relativeSpeed is 10, leaving this
               // car at 0 and the other at 10 along that line, with other components unchanged.
               // Both cars' vertical velocity is then dropped.
               float relativeSpeed = Vec3.dot(this.velocity, this.separation) - Vec3.dot(other.velocity, this.separation);
               this.separation.scale(relativeSpeed);
               this.bouncedVelocity.subtract(this.velocity, this.separation);
               other.bouncedVelocity.setSum(other.velocity, this.separation);
               this.bouncedVelocity.y = 0.0F;
               other.bouncedVelocity.y = 0.0F;
               other.velocity.set(other.bouncedVelocity);
               this.velocity.set(this.bouncedVelocity);
            }
         }
      }

      int settled;
      // Settles segmentIndex. In a do-while, continue jumps to the condition, so setting settled
      // to 0 first retries at the next segment within the same call. Every other path ends the
      // loop with settled = 1.
      do {
         // Reloads matrixBuf from the Transform. position is not reread here, so its x and z,
         // including any separation push, carry into the update below.
         this.readTransform(this.matrixBuf);
         this.readAxes();
         this.startA = SceneRenderer.trackBuilder.edgePoints[this.segmentIndex];
         this.startB = SceneRenderer.trackBuilder.edgePoints[this.segmentIndex + 1];
         this.endA = SceneRenderer.trackBuilder.edgePoints[this.segmentIndex + 2];
         this.endB = SceneRenderer.trackBuilder.edgePoints[this.segmentIndex + 3];
         // edge = startA - startB, and edge × (0, 1, 0) gives the horizontal direction (-edge.z,
         // 0, edge.x), split across aheadX, aheadY and aheadZ. Its dot product with the offset
         // from startA tells which side of the start edge the car is on.
         float edgeX = this.startA.x - this.startB.x;
         float edgeY = this.startA.y - this.startB.y;
         float edgeZ = this.startA.z - this.startB.z;
         float aheadX = edgeY * 0.0F - edgeZ * 1.0F;
         float aheadY = edgeZ * 0.0F - edgeX * 0.0F;
         float offX = this.position.x - this.startA.x;
         float offY = this.position.y - this.startA.y;
         float offZ = this.position.z - this.startA.z;
         boolean onTrack = intersectsTriangle(this.position, this.startA, this.startB, this.endA, this.hitPoint);
         float aheadZ = edgeX * 1.0F - edgeY * 0.0F;
         if (!onTrack) {
            onTrack = intersectsTriangle(this.position, this.endA, this.startB, this.endB, this.hitPoint);
         }

         if (onTrack) {
            // On the segment: the height snaps to the surface under the car.
            this.matrixBuf[7] = this.hitPoint.y;
            // The basis is rebuilt only on entering a new segment. The normal is across × along,
            // the tangent is along, both are normalized, and the side axis is normal × tangent.
            if (this.lastSegment != this.segmentIndex) {
               this.lastSegment = this.segmentIndex;
               float acrossX = this.startB.x - this.startA.x;
               float acrossY = this.startB.y - this.startA.y;
               float acrossZ = this.startB.z - this.startA.z;
               float alongX = this.endA.x - this.startA.x;
               float alongY = this.endA.y - this.startA.y;
               float alongZ = this.endA.z - this.startA.z;
               this.normal.x = alongZ * acrossY - acrossZ * alongY;
               this.normal.y = acrossZ * alongX - acrossX * alongZ;
               this.normal.z = acrossX * alongY - acrossY * alongX;
               float normalLength = (float)Math.sqrt((double)(this.normal.x * this.normal.x + this.normal.y * this.normal.y + this.normal.z * this.normal.z));
               // A near-zero length is replaced by 1, so a degenerate segment leaves the vector
               // unscaled instead of dividing by zero.
               if (normalLength <= 1.0E-6F) {
                  normalLength = 1.0F;
               }

               this.normal.x /= normalLength;
               this.normal.y /= normalLength;
               this.normal.z /= normalLength;
               this.tangent.x = this.endA.x - this.startA.x;
               this.tangent.y = this.endA.y - this.startA.y;
               this.tangent.z = this.endA.z - this.startA.z;
               float tangentLength = (float)Math.sqrt((double)(this.tangent.x * this.tangent.x + this.tangent.y * this.tangent.y + this.tangent.z * this.tangent.z));
               if (tangentLength <= 1.0E-6F) {
                  tangentLength = 1.0F;
               }

               this.tangent.x /= tangentLength;
               this.tangent.y /= tangentLength;
               this.tangent.z /= tangentLength;
               this.sideAxis.x = this.normal.y * this.tangent.z - this.normal.z * this.tangent.y;
               this.sideAxis.y = this.normal.z * this.tangent.x - this.normal.x * this.tangent.z;
               this.sideAxis.z = this.normal.x * this.tangent.y - this.normal.y * this.tangent.x;
               // Rebuilding the basis drops the car's yaw. The steps below measure the angle
               // between the old forward and the new tangent and turn the basis by it.
               buildBasis(this.sideAxis, this.normal, this.tangent, this.matrixBuf);
               this.lateralAxis.cross(this.forward, this.tangent);
               this.lateralAxis.normalize();
               float cosine = Vec3.dot(this.forward, this.tangent);
               // Clamped because acosf returns NaN outside [-1, 1], and rounding in the dot
               // product of two unit vectors can land there.
               if (!(cosine > 1.0F)) {
                  if (cosine < -1.0F) {
                     cosine = -1.0F;
                  }
               } else {
                  cosine = 1.0F;
               }

               float angle;
               // acosf returns a value in [0, π], and the sign of (forward × tangent).y picks the
               // direction: a non-negative y maps to 2π minus that value, so heading lies in [0,
               // 2π].
               if (!(this.lateralAxis.y < 0.0F)) {
                  angle = 6.2831855F - acosf(cosine);
               } else {
                  angle = acosf(cosine);
               }

               this.heading = angle;
               // sin(heading) is ±sin(acos(cosine)), so the rotation below is applyYaw's, inlined
               // with the clamped cosine in place of cos(heading).
               float sine = (float)Math.sin((double)this.heading);
               this.rotatedMatrix[0] = this.matrixBuf[0] * cosine + this.matrixBuf[2] * -sine;
               this.rotatedMatrix[1] = this.matrixBuf[1];
               this.rotatedMatrix[2] = this.matrixBuf[0] * sine + this.matrixBuf[2] * cosine;
               this.rotatedMatrix[3] = this.matrixBuf[3];
               this.rotatedMatrix[4] = this.matrixBuf[4] * cosine + this.matrixBuf[6] * -sine;
               this.rotatedMatrix[5] = this.matrixBuf[5];
               this.rotatedMatrix[6] = this.matrixBuf[4] * sine + this.matrixBuf[6] * cosine;
               this.rotatedMatrix[7] = this.matrixBuf[7];
               this.rotatedMatrix[8] = this.matrixBuf[8] * cosine + this.matrixBuf[10] * -sine;
               this.rotatedMatrix[9] = this.matrixBuf[9];
               this.rotatedMatrix[10] = this.matrixBuf[8] * sine + this.matrixBuf[10] * cosine;
               this.rotatedMatrix[11] = this.matrixBuf[11];

               for(int i = 0; i < this.rotatedMatrix.length; ++i) {
                  this.matrixBuf[i] = this.rotatedMatrix[i];
               }
            }
         } else {
            // Off the segment: a positive ahead value advances to the next segment. Otherwise the
            // off-track timer runs and the index steps back.
            float ahead = offX * aheadX + offY * aheadY + offZ * aheadZ;
            int step;
            int base;
            // On every segment except the last, advancing adds 2 to the index.
            if (this.segmentIndex != SceneRenderer.trackBuilder.edgePoints.length - 4) {
               if (ahead > 0.0F) {
                  settled = 0;
                  this.offTrackSince = 0.0F;
                  this.segmentIndex += 2;
                  continue;
               }

               if (this.offTrackSince == 0.0F) {
                  this.offTrackSince = SceneRenderer.raceTime;
               }

               // More than 5500 raceTime units off track triggers respawn. Slot 7 also starts a
               // screen fade, and the chase camera is given the ahead vector.
               if (SceneRenderer.raceTime - this.offTrackSince > 5500.0F) {
                  if (this.ownIndex == 7) {
                     BaseScreen.startFadeIn(16, -1);
                  }

                  this.respawn();
                  SceneRenderer.gameScreen.chaseCamera.updateAt(aheadX, aheadY, aheadZ);
                  this.offTrackSince = 0.0F;
               }

               // Stepping back from segment 0 wraps to the last segment: base = length and step =
               // 4 give length - 4, which is 96 for 100 points. Otherwise the index drops by 2.
               if (this.segmentIndex == 0) {
                  step = 4;
                  base = SceneRenderer.trackBuilder.edgePoints.length;
               } else {
                  step = 2;
                  base = this.segmentIndex;
               }
            } else {
               // On the last segment, moving ahead wraps the index to 0 and reports the crossing
               // to the race scene with this car's slot index.
               if (ahead > 0.0F) {
                  this.offTrackSince = 0.0F;
                  this.segmentIndex = 0;
                  SceneRenderer.raceScene.onCarCrossed(this.sceneNode.slotIndex);
                  settled = 0;
                  continue;
               }

               if (this.offTrackSince == 0.0F) {
                  this.offTrackSince = SceneRenderer.raceTime;
               }

               if (SceneRenderer.raceTime - this.offTrackSince > 5500.0F) {
                  if (this.ownIndex == 7) {
                     BaseScreen.startFadeIn(16, -1);
                  }

                  this.respawn();
                  SceneRenderer.gameScreen.chaseCamera.updateAt(aheadX, aheadY, aheadZ);
                  this.offTrackSince = 0.0F;
               }

               if (this.segmentIndex == 0) {
                  step = 4;
                  base = SceneRenderer.trackBuilder.edgePoints.length;
               } else {
                  step = 2;
                  base = this.segmentIndex;
               }
            }

            // Stepping back ends the loop; the new segment is checked on the next call.
            this.segmentIndex = base - step;
         }

         settled = 1;
      } while(settled == 0);

      // The endA plane uses -sideAxis as its normal, with startA as probe point and side -1. The
      // startB plane uses +sideAxis, with startB as probe point and side 1.
      this.displacement.set(0.0F, 0.0F, 0.0F);
      this.wallNormal.set(this.sideAxis);
      this.wallNormal.scale(-1.0F);
      this.wallPlane.setPlane(this.endA, this.wallNormal);
      this.pushOffWall(this.startA, this.wallPlane, -1, dt);
      this.wallPlane.setPlane(this.startB, this.sideAxis);
      this.pushOffWall(this.startB, this.wallPlane, 1, dt);
      // Forward is reread after any basis rebuild above, because the force step depends on it.
      this.readAxes();
      this.yawAngle = atan2f(this.forward.x, this.forward.z);
      float sin = (float)Math.sin((double)this.yawAngle);
      float cos = (float)Math.cos((double)this.yawAngle);
      // Rotates world velocity into the car frame. Local x is the component along forward (sin
      // yaw, cos yaw), and local z is the sideways component along (cos yaw, -sin yaw).
      this.localVelocity.x = cos * this.velocity.z + sin * this.velocity.x;
      this.localVelocity.z = -sin * this.velocity.z + cos * this.velocity.x;
      // Traction acts only along forward, and brakes subtract only while moving forward.
      // tractionForce.z stays at the zero set in resetToStart, so the sideways force is drag
      // alone.
      this.tractionForce.x = this.wheelForce;
      if (this.localVelocity.x >= 0.0F) {
         this.tractionForce.x -= this.brakeForce;
      }

      // Drag is linear plus quadratic on each axis. For row 0 at a local x speed of 10, the force
      // is -(30 × 10 + 0.387 × 100) = -338.7, and entry 14 (800) turns that into an acceleration
      // of -0.42. The sideways linear term, 1500, is 50 times the forward one.
      this.dragVector.x = -(this.setupValues[15] * this.localVelocity.x + this.setupValues[11] * this.localVelocity.x * Math.abs(this.localVelocity.x));
      this.dragVector.z = -(this.setupValues[16] * this.localVelocity.z + this.setupValues[11] * this.localVelocity.z * Math.abs(this.localVelocity.z));
      this.totalForce.x = this.tractionForce.x + this.dragVector.x;
      this.totalForce.z = this.tractionForce.z + this.dragVector.z;
      this.localAcceleration.x = this.totalForce.x / this.setupValues[14];
      this.localAcceleration.z = this.totalForce.z / this.setupValues[14];
      // Inverse rotation back to world axes. Only x and z are integrated, so vertical motion comes
      // from the height snap alone.
      this.worldAcceleration.x = cos * this.localAcceleration.z + sin * this.localAcceleration.x;
      this.worldAcceleration.z = -sin * this.localAcceleration.z + cos * this.localAcceleration.x;
      this.velocity.x += dt * this.worldAcceleration.x;
      this.velocity.z += dt * this.worldAcceleration.z;
      // Tiny components are zeroed so that a car coming to rest stops exactly.
      if (this.velocity.x > -1.0E-4F && this.velocity.x < 1.0E-4F) {
         this.velocity.x = 0.0F;
      }

      if (this.velocity.z > -1.0E-4F && this.velocity.z < 1.0E-4F) {
         this.velocity.z = 0.0F;
      }

      // Position advances 10 units per unit of velocity per unit of dt, the same scale pushOffWall
      // uses for its probe.
      this.position.x += dt * this.velocity.x * 10.0F;
      this.position.z += dt * this.velocity.z * 10.0F;
      float length = this.velocity.length();
      int direction;
      // speed is |velocity| with the sign of the forward component, so reversing gives a negative
      // speed.
      if (!(this.localVelocity.x < 0.0F)) {
         direction = 1;
      } else {
         direction = -1;
      }

      this.speed = length * (float)direction;
      this.matrixBuf[3] = this.position.x;
      this.matrixBuf[11] = this.position.z;
      // Turn radius = entry 12 / sin(steer). Zero steer gives sin 0 and an infinite radius in
      // double arithmetic, so steerAngle comes out 0 and no turn is applied.
      float turnRadius = (float)((double)this.setupValues[12] / Math.sin((double)(this.steeringInput + this.steerOffset)));
      this.steerOffset *= 0.9F;
      if (this.steerOffset > -0.01F && this.steerOffset < 0.01F) {
         this.steerOffset = 0.0F;
      }

      // Yaw this step = distance travelled / radius. With dt 0.05, speed 20, steer 0.1 and entry
      // 12 at 3, the radius is 30.06 and the angle 0.0333 radians. Nonzero angles smaller than
      // 1e-9 in magnitude are raised to ±1e-9.
      this.steerAngle = dt * this.speed / turnRadius;
      if (this.steerAngle > -1.0E-9F && this.steerAngle < 0.0F) {
         this.steerAngle = -1.0E-9F;
      } else if (this.steerAngle < 1.0E-9F && this.steerAngle > 0.0F) {
         this.steerAngle = 1.0E-9F;
      }

      // Turns about a pivot 22.5 along -forward and 10 to the side picked by the turn's sign. The
      // translation shifts to the pivot in the old frame, the basis rotates, the axes are reread,
      // and the translation shifts back in the new frame, so the pivot stays in place.
      if (Math.abs(this.steerAngle) > 0.0F) {
         if (this.steerAngle > 0.0F) {
            this.applyOffset(this.matrixBuf, 10.0F, -22.5F);
         } else {
            this.applyOffset(this.matrixBuf, -10.0F, -22.5F);
         }

         this.applyYaw(this.matrixBuf, this.steerAngle);
         this.readAxes();
         if (this.steerAngle > 0.0F) {
            this.applyOffset(this.matrixBuf, -10.0F, 22.5F);
         } else {
            this.applyOffset(this.matrixBuf, 10.0F, 22.5F);
         }
      }

      // Publishes the pose to the Transform and rereads position, which now includes the pivot
      // shift.
      this.setTransform(this.matrixBuf);
      this.readPosition();
      Vec3 start = this.startA;
      Vec3 end = this.endA;
      Vec3 pos = this.position;
      float dirX = end.x - start.x;
      float dirY = end.y - start.y;
      float dirZ = end.z - start.z;
      if (!((pos.x - start.x) * dirX + (pos.y - start.y) * dirY + (pos.z - start.z) * dirZ <= 0.0F)) {
         float posX = pos.x;
         float endX = end.x;
         float posY = pos.y;
         float endY = end.y;
         float posZ = pos.z;
         float endZ = end.z;
      }

      // Reverse speed is floored at -5 before rpm and torque use it.
      if (this.speed < -5.0F) {
         this.speed = -5.0F;
      }

      float wheelTurns = this.speed / this.setupValues[13];
      float currentSpeed = this.speed;
      float wheelSize = this.setupValues[13];
      // rpm = speed / entry 13 × ratio × 60 × entry 10 / 2π, using the gear from the previous
      // step. For row 0 in gear 1 (ratio 3.5) at speed 10: 20 × 3.5 × 60 × 3.6 / 6.283 ≈ 2406.
      this.engineRpm = (int)(wheelTurns * this.setupValues[3 + this.gearIndex] * 60.0F * this.setupValues[10] / 6.2831855F);
      if (this.engineRpm < -4000) {
         this.engineRpm = -4000;
      }

      // Gear bands scale with entry 17 divided by 100; row 0 (146) gives 1.46. speed × 2.2 then
      // picks gear 1 below 29.2, gear 2 up to 73, 3 up to 87.6, 4 up to 116.8, 5 up to 138.7 and 6
      // up to 146. A value exactly on a bound, above the top band or at speed 0 keeps the current
      // gear, and negative speed selects -1.
      float topScale = this.setupValues[17] / 100.0F;
      float mph = this.speed * 2.2F;
      gearSelect: {
         int gear;
         if (this.speed > 0.0F && mph < topScale * 20.0F) {
            gear = 1;
         } else if (mph > topScale * 20.0F && mph < topScale * 50.0F) {
            gear = 2;
         } else if (mph > topScale * 50.0F && mph < topScale * 60.0F) {
            gear = 3;
         } else if (mph > topScale * 60.0F && mph < topScale * 80.0F) {
            gear = 4;
         } else if (mph > topScale * 80.0F && mph < topScale * 95.0F) {
            gear = 5;
         } else if (mph > topScale * 95.0F && mph < topScale * 100.0F) {
            gear = 6;
         } else {
            if (!(this.speed < 0.0F)) {
               break gearSelect;
            }

            gear = -1;
         }

         this.gearIndex = gear;
      }

      // Torque falls linearly with rpm as 0.1 × (21000 - rpm), so 2406 rpm gives about 1859.
      // Torque is 0 once speed × 2.2 reaches entry 17.
      int rpm = this.engineRpm;
      float engineTorque;
      if (!(this.speed < -5.0F)) {
         if (this.speed * 2.2F < this.setupValues[17]) {
            engineTorque = (float)(100 * (1000 - (rpm - 20000))) * 0.001F;
         } else {
            engineTorque = 0.0F;
         }
      } else {
         engineTorque = 0.0F;
      }

      this.torque = engineTorque;
      // Throttle and entry 0 scale the torque into drive force. The new gear's ratio and entry 10
      // then give the wheel force, which the next call applies as traction.
      this.driveForce = this.torque * this.throttle * this.setupValues[0];
      this.wheelForce = this.driveForce * this.setupValues[3 + this.gearIndex] * this.setupValues[10];
   }
}
