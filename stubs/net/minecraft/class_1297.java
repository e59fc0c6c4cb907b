// Stand-in for Minecraft's Entity (intermediary class_1297): the members the mod calls.
package net.minecraft;

public abstract class class_1297 {
    private double x;
    private double y;
    private double z;
    private boolean removed;

    protected class_1297(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    public boolean method_31481() {
        return removed;
    }
}
