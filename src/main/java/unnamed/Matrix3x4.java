package unnamed;

// oriented box: three axes, the centre and the half sizes along the axes
public final class Matrix3x4 {
   public Vec3 xAxis;
   public Vec3 yAxis;
   public Vec3 zAxis;
   public Vec3 origin;
   public Vec3 size;

   public Matrix3x4() {
      this.xAxis = new Vec3();
      this.yAxis = new Vec3();
      this.zAxis = new Vec3();
      this.origin = new Vec3();
      this.size = new Vec3();
   }
}
