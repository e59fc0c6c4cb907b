// Stand-in for Minecraft's DrawContext (intermediary class_332): the drawing calls screens make; the primitives draw nothing yet.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The composite calls (borders, centred, shadowed and wrapped text, the short texture call) are
 * built on a few primitives as in the game: fill, fillGradient, drawText and the full drawTexture.
 * The primitives have empty bodies until a software renderer is written.
 */
public class class_332 {
    /** Active scissor rectangles, each the intersection with the one below it. */
    private final Deque<class_8030> scissors = new ArrayDeque<>();

    public class_332() {
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Returns the x where the text ends, as the game's text renderer does. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_27535(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color);
    }

    public void method_51440(class_327 textRenderer, class_5348 text, int x, int y, int width, int color) {
        for (class_5348 line : textRenderer.method_1728(text, width)) {
            method_51433(textRenderer, line.getString(), x, y, color, false);
            y += textRenderer.field_2000;
        }
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        method_25293(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int left = x1;
        int top = y1;
        int right = x2;
        int bottom = y2;
        class_8030 outer = scissors.peek();
        if (outer != null) {
            left = Math.max(left, outer.method_49620());
            top = Math.max(top, outer.method_49618());
            right = Math.min(right, outer.method_49621());
            bottom = Math.min(bottom, outer.method_49619());
        }
        scissors.push(new class_8030(left, top, Math.max(0, right - left), Math.max(0, bottom - top)));
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }
}
