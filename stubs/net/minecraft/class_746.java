// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the player of the client.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(double x, double y, double z) {
        super(x, y, z);
    }
}
