// Stand-in for Minecraft's Window (intermediary class_1041): the framebuffer size, the GUI scale and the keys held down.
package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1041 {
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final double scaleFactor;
    /** GLFW key codes currently held; the client program's input handling keeps this up to date. */
    private final Set<Integer> keysDown = ConcurrentHashMap.newKeySet();

    public class_1041(int framebufferWidth, int framebufferHeight, double scaleFactor) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    public double method_4495() {
        return scaleFactor;
    }

    int framebufferWidth() {
        return framebufferWidth;
    }

    int framebufferHeight() {
        return framebufferHeight;
    }

    /** GUI width: the framebuffer width divided by the scale, rounded up. */
    int scaledWidth() {
        return (int) Math.ceil(framebufferWidth / scaleFactor);
    }

    int scaledHeight() {
        return (int) Math.ceil(framebufferHeight / scaleFactor);
    }

    boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }
}
