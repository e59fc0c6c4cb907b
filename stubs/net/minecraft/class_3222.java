// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): the members the mod calls.
package net.minecraft;

public class class_3222 extends class_1657 {
    /** Set by whoever connects the player, as in the game. */
    public class_3244 field_13987;

    public class_3222(double x, double y, double z) {
        super(x, y, z);
    }
}
