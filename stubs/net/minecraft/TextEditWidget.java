// Stand-in helper with no single Minecraft counterpart: what the one-line text field (class_342) and the multi-line editor (class_7529) share, typing and the editing keys on a text with a cursor and a selection.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

abstract class TextEditWidget extends class_339 {
    String text = "";
    /** Cursor position and the other end of the selection (equal when nothing is selected). */
    int cursor;
    int selectionEnd;

    TextEditWidget(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** Replaces the selection with the string. */
    abstract void write(String insert);

    /** Deletes the selection, or the characters between the cursor and the given offset from it. */
    abstract void erase(int offset);

    /** Whether the character separates words, for the word moves with control held. */
    abstract boolean isSpace(char chr);

    /** A key other than the ones both widgets share; false when the widget does not handle it. */
    abstract boolean otherKey(int keyCode, boolean shift, boolean control);

    /** Draws what the box at x, y holds. */
    abstract void drawText(class_332 context, int x, int y);

    static boolean isValidChar(char chr) {
        return chr != '\u00a7' && chr >= ' ' && chr != 127;
    }

    /** The cursor position one word before or after the given one. */
    int wordSkip(int from, boolean forward) {
        int position = from;
        if (forward) {
            while (position < text.length() && isSpace(text.charAt(position))) position++;
            while (position < text.length() && !isSpace(text.charAt(position))) position++;
        } else {
            while (position > 0 && isSpace(text.charAt(position - 1))) position--;
            while (position > 0 && !isSpace(text.charAt(position - 1))) position--;
        }
        return position;
    }

    void moveCursor(int position, boolean select) {
        cursor = Math.max(0, Math.min(text.length(), position));
        if (!select) selectionEnd = cursor;
    }

    private boolean isActive() {
        return field_22764 && field_22763 && method_25370();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive() || !isValidChar(chr)) return false;
        write(Character.toString(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) return false;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        switch (keyCode) {
            case GLFW.GLFW_KEY_A -> {
                if (!control) return false;
                cursor = text.length();
                selectionEnd = 0;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> erase(control ? wordSkip(cursor, false) - cursor : -1);
            case GLFW.GLFW_KEY_DELETE -> erase(control ? wordSkip(cursor, true) - cursor : 1);
            case GLFW.GLFW_KEY_LEFT -> moveCursor(control ? wordSkip(cursor, false) : cursor - 1, shift);
            case GLFW.GLFW_KEY_RIGHT -> moveCursor(control ? wordSkip(cursor, true) : cursor + 1, shift);
            default -> {
                return otherKey(keyCode, shift, control);
            }
        }
        return true;
    }

    /** The box, its border white while focused, then its contents. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + field_22758, y + field_22759, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, 0xFF000000);
        drawText(context, x, y);
    }
}
