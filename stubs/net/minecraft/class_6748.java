// Stand-in for Minecraft's Blender (intermediary class_6748): blending with old-world chunks, which the stand-in never does.
package net.minecraft;

public class class_6748 {
    public class_6748() {
    }
}
