// Stand-in for Minecraft's Framebuffer (intermediary class_276): the frame's pixels, which the client draws and screenshots save.
package net.minecraft;

public class class_276 {
    final int width;
    final int height;
    /** ARGB, row by row; the client program draws every frame into it (SoftwareClient with class_332). */
    final int[] pixels;

    public class_276(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }
}
