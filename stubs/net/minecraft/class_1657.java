// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a type the mod names.
package net.minecraft;

public abstract class class_1657 extends class_1297 {
    protected class_1657(double x, double y, double z) {
        super(x, y, z);
    }
}
