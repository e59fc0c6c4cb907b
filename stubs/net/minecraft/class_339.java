// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a widget's position, size, message, tooltip, state and mouse handling.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    public int field_22758;
    public int field_22759;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;
    private class_2561 message;
    private boolean hovered;
    private boolean focused;
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** Records whether the mouse is over the widget, then draws it if visible. */
    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
        if (hovered && tooltip != null) context.deferTooltip(tooltip);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** The message centred in the widget, or left-aligned and clipped when it is wider than the space. */
    protected void method_49604(class_332 context, class_327 textRenderer, int xMargin, int color) {
        int left = x + xMargin;
        int right = x + field_22758 - xMargin;
        int textY = (y + y + field_22759 - textRenderer.field_2000) / 2 + 1;
        int textWidth = textRenderer.method_27525(message);
        if (textWidth <= right - left) {
            context.method_27534(textRenderer, message, (left + right) / 2, textY, color);
        } else {
            // A message too wide for the widget stays still and clipped here, whereas Minecraft's
            // ClickableWidget scrolls such text back and forth over time.
            context.method_44379(left, y, right, y + field_22759);
            context.method_27535(textRenderer, message, left, textY, color);
            context.method_44380();
        }
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    protected class_5250 method_25360() {
        return message.method_27661();
    }

    public boolean method_25367() {
        return hovered || focused;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No click sound plays here, unlike Minecraft's ClickableWidget, which plays its button
        // sound before calling onClick.
        if (field_22763 && field_22764 && button == 0 && method_25405(mouseX, mouseY)) {
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        method_25357(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button != 0) return false;
        method_25349(mouseX, mouseY, deltaX, deltaY);
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764
                && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    /** onClick: a left click inside the active widget. */
    public void method_25348(double mouseX, double mouseY) {
    }

    /** onRelease: the left button released after a click on this widget. */
    public void method_25357(double mouseX, double mouseY) {
    }

    /** onDrag: the mouse moved with the left button held after a click on this widget. */
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_46419(int y) {
        this.y = y;
    }

    @Override
    public int method_46426() {
        return x;
    }

    @Override
    public int method_46427() {
        return y;
    }

    @Override
    public int method_25368() {
        return field_22758;
    }

    @Override
    public int method_25364() {
        return field_22759;
    }
}
