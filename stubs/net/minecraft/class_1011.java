// Stand-in for Minecraft's NativeImage (intermediary class_1011): a width by height array of colour ints.
package net.minecraft;

/** Colours are stored as given; the game's setColor takes them in ABGR order (red in the low byte). */
public final class class_1011 {
    private final int width;
    private final int height;
    private final int[] colors;

    public class_1011(int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.colors = new int[width * height];
    }

    public void method_4305(int x, int y, int color) {
        checkBounds(x, y);
        colors[x + y * width] = color;
    }

    public int method_4315(int x, int y) {
        checkBounds(x, y);
        return colors[x + y * width];
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    private void checkBounds(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
    }
}
