// Stand-in for Minecraft's DrawContext (intermediary class_332): a software renderer drawing the screens' calls into the client's frame.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Coordinates are GUI pixels; each covers scale x scale pixels of the frame (ARGB, row by row).
 * The composite calls (borders, centred, shadowed and wrapped text, the short texture call) are
 * built on a few primitives as in the game: fill, fillGradient, drawText and the full drawTexture.
 * Colours are ARGB and blended over what is below; every primitive keeps inside the scissor.
 */
public class class_332 {
    private static final int TOOLTIP_WIDTH = 170;

    private final int[] pixels;
    private final int frameWidth;
    private final int frameHeight;
    private final int scale;
    private final int guiWidth;
    private final int guiHeight;
    private final class_1060 textures;
    /** Active scissor rectangles, each the intersection with the one below it. */
    private final Deque<class_8030> scissors = new ArrayDeque<>();
    /** The drawable area in frame pixels (left, top, right, bottom exclusive): the top scissor, or the frame. */
    private int[] clip;
    /** The hovered widget's tooltip, drawn over everything once the screen is drawn. */
    private class_7919 tooltip;
    /** Every text drawn, in order, for tests reading what a frame shows. */
    final List<String> texts = new java.util.ArrayList<>();

    class_332(class_276 target, int scale, class_1060 textures) {
        this.pixels = target.pixels;
        this.frameWidth = target.width;
        this.frameHeight = target.height;
        this.scale = scale;
        this.guiWidth = (frameWidth + scale - 1) / scale;
        this.guiHeight = (frameHeight + scale - 1) / scale;
        this.textures = textures;
        this.clip = computeClip();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fillFrame(Math.min(x1, x2) * scale, Math.min(y1, y2) * scale, Math.max(x1, x2) * scale,
                Math.max(y1, y2) * scale, color);
    }

    /** A vertical gradient from colorStart at the top to colorEnd at the bottom. */
    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
        int top = Math.min(startY, endY) * scale;
        int bottom = Math.max(startY, endY) * scale;
        int rows = bottom - top;
        for (int y = Math.max(top, clip[1]); y < Math.min(bottom, clip[3]); y++) {
            double t = (y - top + 0.5) / rows;
            fillFrame(Math.min(startX, endX) * scale, y, Math.max(startX, endX) * scale, y + 1,
                    lerpColor(colorStart, colorEnd, t));
        }
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * Draws the text in the built-in font and returns the x where it ends, as the game's text
     * renderer does. A colour with no alpha is drawn opaque; the shadow is the colour at a quarter
     * brightness, one pixel down and right.
     */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        texts.add(text);
        if (shadow) {
            int dark = argb & 0xFF000000 | (argb >> 18 & 0x3F) << 16 | (argb >> 10 & 0x3F) << 8 | (argb >> 2 & 0x3F);
            drawGlyphs(text, x + 1, y + 1, dark);
        }
        drawGlyphs(text, x, y, argb);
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

    /**
     * Draws the region (u, v, regionWidth, regionHeight) of a texture measured as textureWidth by
     * textureHeight, stretched over width by height, nearest pixel. The image's ABGR pixels become
     * ARGB; an unknown texture is the game's magenta and black checkerboard.
     */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) return;
        class_1011 image = textures.image(texture);
        int imageWidth = image != null ? image.width() : 16;
        int imageHeight = image != null ? image.height() : 16;
        int left = Math.max(x * scale, clip[0]);
        int top = Math.max(y * scale, clip[1]);
        int right = Math.min((x + width) * scale, clip[2]);
        int bottom = Math.min((y + height) * scale, clip[3]);
        for (int fy = top; fy < bottom; fy++) {
            double textureY = v + ((fy + 0.5) / scale - y) * regionHeight / height;
            int sourceY = clamp((int) Math.floor(textureY * imageHeight / textureHeight), imageHeight);
            for (int fx = left; fx < right; fx++) {
                double textureX = u + ((fx + 0.5) / scale - x) * regionWidth / width;
                int sourceX = clamp((int) Math.floor(textureX * imageWidth / textureWidth), imageWidth);
                int color = image != null
                        ? class_5253.class_8045.method_60675(image.method_4315(sourceX, sourceY))
                        : ((sourceX / 8 + sourceY / 8) % 2 == 0 ? 0xFFF800F8 : 0xFF000000);
                blend(fy * frameWidth + fx, color);
            }
        }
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
        clip = computeClip();
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        clip = computeClip();
    }

    /** Called by a hovered widget with a tooltip; the last one asked for is drawn. */
    void deferTooltip(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    /** Draws the deferred tooltip beside the mouse, wrapped at 170 px and kept on the screen. */
    void drawDeferredTooltip(class_327 textRenderer, int mouseX, int mouseY) {
        if (tooltip == null) return;
        List<class_5348> lines = textRenderer.method_1728(tooltip.content(), TOOLTIP_WIDTH);
        int width = 0;
        for (class_5348 line : lines) width = Math.max(width, textRenderer.method_27525(line));
        int height = lines.size() * 10 - 2;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width + 4 > guiWidth) x = Math.max(4, mouseX - 16 - width);
        if (y + height + 4 > guiHeight) y = guiHeight - height - 4;
        y = Math.max(4, y);
        scissors.clear();
        clip = computeClip();
        method_25294(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        method_25296(x - 3, y - 3, x - 2, y + height + 3, 0x505000FF, 0x5028007F);
        method_25296(x + width + 2, y - 3, x + width + 3, y + height + 3, 0x505000FF, 0x5028007F);
        method_25294(x - 2, y - 3, x + width + 2, y - 2, 0x505000FF);
        method_25294(x - 2, y + height + 2, x + width + 2, y + height + 3, 0x5028007F);
        for (class_5348 line : lines) {
            method_51433(textRenderer, line.getString(), x, y, 0xFFFFFFFF, true);
            y += 10;
        }
        tooltip = null;
    }

    private int[] computeClip() {
        class_8030 scissor = scissors.peek();
        if (scissor == null) return new int[] {0, 0, frameWidth, frameHeight};
        return new int[] {Math.max(0, scissor.method_49620() * scale), Math.max(0, scissor.method_49618() * scale),
                Math.min(frameWidth, scissor.method_49621() * scale), Math.min(frameHeight, scissor.method_49619() * scale)};
    }

    private void drawGlyphs(String text, int x, int y, int color) {
        int penX = x;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if ((penX + class_327.ADVANCE) * scale > clip[0] && penX * scale < clip[2] && codePoint != ' ') {
                long glyph = class_327.glyph(codePoint);
                for (int row = 0; row < class_327.GLYPH_ROWS; row++) {
                    int bits = (int) (glyph >>> (56 - row * 8)) & 0x1F;
                    for (int column = 0; column < 5; column++) {
                        if ((bits & (0x10 >> column)) == 0) continue;
                        int px = (penX + column) * scale;
                        int py = (y + row) * scale;
                        fillFrame(px, py, px + scale, py + scale, color);
                    }
                }
            }
            penX += class_327.ADVANCE;
        }
    }

    /** Fills frame pixels [x1, x2) by [y1, y2), kept inside the scissor. */
    private void fillFrame(int x1, int y1, int x2, int y2, int color) {
        if (color >>> 24 == 0) return;
        int left = Math.max(x1, clip[0]);
        int top = Math.max(y1, clip[1]);
        int right = Math.min(x2, clip[2]);
        int bottom = Math.min(y2, clip[3]);
        for (int y = top; y < bottom; y++) {
            int row = y * frameWidth;
            for (int x = left; x < right; x++) blend(row + x, color);
        }
    }

    /** Source-over blending of an ARGB colour onto the frame pixel. */
    private void blend(int index, int color) {
        int alpha = color >>> 24;
        if (alpha == 255) {
            pixels[index] = color;
            return;
        }
        if (alpha == 0) return;
        int below = pixels[index];
        int keep = 255 - alpha;
        int red = ((color >> 16 & 0xFF) * alpha + (below >> 16 & 0xFF) * keep) / 255;
        int green = ((color >> 8 & 0xFF) * alpha + (below >> 8 & 0xFF) * keep) / 255;
        int blue = ((color & 0xFF) * alpha + (below & 0xFF) * keep) / 255;
        int outAlpha = alpha + (below >>> 24) * keep / 255;
        pixels[index] = outAlpha << 24 | red << 16 | green << 8 | blue;
    }

    private static int lerpColor(int from, int to, double t) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 0xFF;
            int b = to >>> shift & 0xFF;
            color |= (int) Math.round(a + (b - a) * t) << shift;
        }
        return color;
    }

    private static int clamp(int value, int size) {
        return Math.max(0, Math.min(size - 1, value));
    }
}
