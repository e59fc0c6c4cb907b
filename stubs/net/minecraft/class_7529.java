// Stand-in for Minecraft's EditBoxWidget (intermediary class_7529): a multi-line text editor with wrapping, cursor, selection and scrolling.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_7529 extends TextEditWidget {
    private static final int PADDING = 4;

    private final class_327 textRenderer;
    private final class_2561 placeholder;
    private int maxLength = Integer.MAX_VALUE;
    private Consumer<String> changeListener = value -> {};
    private double scrollY;

    public class_7529(class_327 textRenderer, int x, int y, int width, int height, class_2561 placeholder,
            class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
        this.placeholder = placeholder;
    }

    public void method_44400(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        selectionEnd = cursor;
        changeListener.accept(this.text);
        scrollToCursor();
    }

    public void method_44401(Consumer<String> changeListener) {
        this.changeListener = changeListener;
    }

    public void method_44402(int maxLength) {
        if (maxLength < 0) throw new IllegalArgumentException("Character limit cannot be negative");
        this.maxLength = maxLength;
    }

    public String method_44405() {
        return text;
    }

    private int innerWidth() {
        return field_22758 - PADDING * 2;
    }

    private int innerHeight() {
        return field_22759 - PADDING * 2;
    }

    /** The shown lines as [start, end) offsets: the text split at line breaks, each part wrapped at spaces to the inner width. */
    private List<int[]> lines() {
        List<int[]> lines = new ArrayList<>();
        int width = innerWidth();
        int paragraphStart = 0;
        while (true) {
            int newline = text.indexOf('\n', paragraphStart);
            int paragraphEnd = newline < 0 ? text.length() : newline;
            int start = paragraphStart;
            while (start < paragraphEnd && textRenderer.method_1727(text.substring(start, paragraphEnd)) > width) {
                String fits = textRenderer.method_27523(text.substring(start, paragraphEnd), width);
                int space = fits.lastIndexOf(' ');
                int cut = space > 0 ? start + space + 1 : start + Math.max(1, fits.length());
                lines.add(new int[] {start, cut});
                start = cut;
            }
            lines.add(new int[] {start, paragraphEnd});
            if (newline < 0) return lines;
            paragraphStart = newline + 1;
        }
    }

    private static int lineOf(List<int[]> lines, int position) {
        int index = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i)[0] <= position) index = i;
        }
        return index;
    }

    private void scrollToCursor() {
        int lineTop = lineOf(lines(), cursor) * textRenderer.field_2000;
        if (lineTop < scrollY) scrollY = lineTop;
        else if (lineTop + textRenderer.field_2000 > scrollY + innerHeight()) {
            scrollY = lineTop + textRenderer.field_2000 - innerHeight();
        }
        clampScroll();
    }

    private void clampScroll() {
        int contentHeight = lines().size() * textRenderer.field_2000;
        scrollY = Math.max(0.0, Math.min(scrollY, Math.max(0, contentHeight - innerHeight())));
    }

    /** Replaces the selection with the string, cut to the room left under the maximum length. */
    @Override
    void write(String insert) {
        int start = Math.min(cursor, selectionEnd);
        int end = Math.max(cursor, selectionEnd);
        int room = maxLength - text.length() + (end - start);
        String value = insert.length() > room ? insert.substring(0, Math.max(0, room)) : insert;
        if (value.isEmpty() && start == end) return;
        text = text.substring(0, start) + value + text.substring(end);
        cursor = start + value.length();
        selectionEnd = cursor;
        changeListener.accept(text);
        scrollToCursor();
    }

    @Override
    void erase(int offset) {
        if (selectionEnd == cursor) selectionEnd = Math.max(0, Math.min(text.length(), cursor + offset));
        write("");
    }

    @Override
    void moveCursor(int position, boolean select) {
        super.moveCursor(position, select);
        scrollToCursor();
    }

    /** The position on the line above or below with the same horizontal offset as the cursor. */
    private int verticalMove(int direction) {
        List<int[]> lines = lines();
        int line = lineOf(lines, cursor);
        int target = line + direction;
        if (target < 0) return 0;
        if (target >= lines.size()) return text.length();
        int offset = textRenderer.method_1727(text.substring(lines.get(line)[0], cursor));
        int[] bounds = lines.get(target);
        return bounds[0] + textRenderer.method_27523(text.substring(bounds[0], bounds[1]), offset).length();
    }

    @Override
    boolean isSpace(char chr) {
        return Character.isWhitespace(chr);
    }

    @Override
    boolean otherKey(int keyCode, boolean shift, boolean control) {
        List<int[]> lines = lines();
        int[] line = lines.get(lineOf(lines, cursor));
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> write("\n");
            case GLFW.GLFW_KEY_UP -> moveCursor(verticalMove(-1), shift);
            case GLFW.GLFW_KEY_DOWN -> moveCursor(verticalMove(1), shift);
            case GLFW.GLFW_KEY_HOME -> moveCursor(control ? 0 : line[0], shift);
            case GLFW.GLFW_KEY_END -> moveCursor(control ? text.length() : line[1], shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        scrollY -= verticalAmount * textRenderer.field_2000 / 2.0;
        clampScroll();
        return true;
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        List<int[]> lines = lines();
        int row = (int) Math.floor((mouseY - method_46427() - PADDING + scrollY) / textRenderer.field_2000);
        int[] bounds = lines.get(Math.max(0, Math.min(lines.size() - 1, row)));
        int offset = (int) Math.floor(mouseX) - method_46426() - PADDING;
        // A click here always starts a new cursor position without selecting, while the game's
        // widget extends the selection when shift is held.
        moveCursor(bounds[0] + textRenderer.method_27523(text.substring(bounds[0], bounds[1]), offset).length(), false);
    }

    @Override
    void drawText(class_332 context, int x, int y) {
        int left = x + PADDING;
        int top = y + PADDING;
        if (text.isEmpty() && !method_25370()) {
            context.method_51440(textRenderer, placeholder, left, top, innerWidth(), 0xCCE0E0E0);
            return;
        }
        context.method_44379(left, top, left + innerWidth(), top + innerHeight());
        List<int[]> lines = lines();
        int selectionStart = Math.min(cursor, selectionEnd);
        int selectionStop = Math.max(cursor, selectionEnd);
        int cursorLine = lineOf(lines, cursor);
        for (int i = 0; i < lines.size(); i++) {
            int lineY = top + i * textRenderer.field_2000 - (int) scrollY;
            if (lineY + textRenderer.field_2000 < top || lineY > top + innerHeight()) continue;
            int[] bounds = lines.get(i);
            context.method_51433(textRenderer, text.substring(bounds[0], bounds[1]), left, lineY, 0xFFE0E0E0, false);
            int from = Math.max(bounds[0], selectionStart);
            int to = Math.min(bounds[1], selectionStop);
            if (from < to) {
                int fromX = left + textRenderer.method_1727(text.substring(bounds[0], from));
                int toX = left + textRenderer.method_1727(text.substring(bounds[0], to));
                // The selection is a translucent blue fill here, while the game's widget draws it
                // with an inverting highlight.
                context.method_25294(fromX, lineY, toX, lineY + textRenderer.field_2000, 0x800000FF);
            }
            if (method_25370() && i == cursorLine) {
                int cursorX = left + textRenderer.method_1727(text.substring(bounds[0], cursor));
                // The cursor is drawn as a steady bar on every frame here, while the game's widget
                // makes it blink.
                context.method_25294(cursorX, lineY - 1, cursorX + 1, lineY + textRenderer.field_2000, 0xFFD0D0D0);
            }
        }
        // No scrollbar or character count is drawn here, unlike the game's widget, which shows the
        // count below itself when a limit is set.
        context.method_44380();
    }
}
