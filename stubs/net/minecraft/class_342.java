// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): a one-line text box with cursor, selection, length limit and filter.
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lwjgl.glfw.GLFW;

public class class_342 extends TextEditWidget {
    private final class_327 textRenderer;
    private int maxLength = 32;
    private Predicate<String> textPredicate = Objects::nonNull;
    private Consumer<String> changedListener;
    private class_2561 placeholder;
    /** First character shown, so the cursor stays inside the box. */
    private int firstCharacterIndex;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1852(String text) {
        if (!textPredicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        selectionEnd = cursor;
        onChanged();
    }

    public String method_1882() {
        return text;
    }

    public void method_1890(Predicate<String> textPredicate) {
        this.textPredicate = textPredicate;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
        cursor = Math.min(cursor, text.length());
        selectionEnd = Math.min(selectionEnd, text.length());
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** Replaces the selection with the string, cut to the room left under the maximum length; kept only if the filter accepts the result. */
    @Override
    void write(String insert) {
        int start = Math.min(cursor, selectionEnd);
        int end = Math.max(cursor, selectionEnd);
        int room = maxLength - text.length() + (end - start);
        if (room <= 0) return;
        String filtered = stripInvalid(insert);
        if (filtered.length() > room) filtered = filtered.substring(0, room);
        String result = text.substring(0, start) + filtered + text.substring(end);
        if (!textPredicate.test(result)) return;
        text = result;
        cursor = start + filtered.length();
        selectionEnd = cursor;
        onChanged();
    }

    @Override
    void erase(int offset) {
        if (selectionEnd != cursor) {
            write("");
            return;
        }
        int target = Math.max(0, Math.min(text.length(), cursor + offset));
        int start = Math.min(cursor, target);
        int end = Math.max(cursor, target);
        if (start == end) return;
        String result = text.substring(0, start) + text.substring(end);
        if (!textPredicate.test(result)) return;
        text = result;
        cursor = start;
        selectionEnd = start;
        onChanged();
    }

    @Override
    boolean isSpace(char chr) {
        return chr == ' ';
    }

    static String stripInvalid(String value) {
        StringBuilder builder = new StringBuilder();
        for (char chr : value.toCharArray()) {
            if (isValidChar(chr)) builder.append(chr);
        }
        return builder.toString();
    }

    @Override
    boolean otherKey(int keyCode, boolean shift, boolean control) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_HOME -> moveCursor(0, shift);
            case GLFW.GLFW_KEY_END -> moveCursor(text.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - method_46426() - 4;
        int first = Math.min(firstCharacterIndex, text.length());
        moveCursor(first + textRenderer.method_27523(text.substring(first), offset).length(), false);
    }

    @Override
    void drawText(class_332 context, int x, int y) {
        int innerWidth = field_22758 - 8;
        firstCharacterIndex = Math.min(firstCharacterIndex, cursor);
        while (textRenderer.method_1727(text.substring(firstCharacterIndex, cursor)) > innerWidth) firstCharacterIndex++;
        String visible = textRenderer.method_27523(text.substring(firstCharacterIndex), innerWidth);
        int textX = x + 4;
        int textY = y + (field_22759 - 8) / 2;
        int color = field_22763 ? 0xFFE0E0E0 : 0xFF707070;
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_27535(textRenderer, placeholder, textX, textY, 0xFF707070);
            return;
        }
        context.method_25303(textRenderer, visible, textX, textY, color);
        int shownEnd = firstCharacterIndex + visible.length();
        if (selectionEnd != cursor) {
            int from = Math.max(firstCharacterIndex, Math.min(Math.min(cursor, selectionEnd), shownEnd));
            int to = Math.max(firstCharacterIndex, Math.min(Math.max(cursor, selectionEnd), shownEnd));
            int left = textX + textRenderer.method_1727(text.substring(firstCharacterIndex, from));
            int right = textX + textRenderer.method_1727(text.substring(firstCharacterIndex, to));
            context.method_25294(left, textY - 1, right, textY + textRenderer.field_2000, 0x800000FF);
        }
        // The cursor here is always a steady one-pixel bar, whereas Minecraft's TextFieldWidget
        // makes it blink and draws an underscore instead when the cursor sits after the last
        // character.
        if (method_25370() && cursor <= shownEnd) {
            int cursorX = textX + textRenderer.method_1727(text.substring(firstCharacterIndex, cursor));
            context.method_25294(cursorX, textY - 1, cursorX + 1, textY + textRenderer.field_2000, 0xFFD0D0D0);
        }
    }
}
