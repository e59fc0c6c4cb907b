// Stand-in for Minecraft's Vec3d (intermediary class_243): the position a command source reports.
package net.minecraft;

public class class_243 implements class_2374 {
    private final double x;
    private final double y;
    private final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public double method_10216() {
        return x;
    }

    @Override
    public double method_10214() {
        return y;
    }

    @Override
    public double method_10215() {
        return z;
    }
}
