// Stand-in for Minecraft's Drawable (intermediary class_4068): something a screen draws each frame.
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
