// Stand-in for Minecraft's Position (intermediary class_2374): a point with double coordinates (Vec3d implements it).
package net.minecraft;

public interface class_2374 {
    double method_10216();

    double method_10214();

    double method_10215();
}
