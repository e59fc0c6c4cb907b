// Stand-in for Minecraft's SliderWidget (intermediary class_357): a 0..1 value set by clicking, dragging or the arrow keys.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    /** updateMessage: rewrites the message from the value. */
    protected abstract void method_25346();

    /** applyValue: the value changed; the owner stores it. */
    protected abstract void method_25344();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || !field_22763 || !field_22764) return false;
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
            double step = 1.0 / (field_22758 - 8);
            setValue(field_22753 + (keyCode == GLFW.GLFW_KEY_LEFT ? -step : step));
            return true;
        }
        return false;
    }

    /** The 8 px handle's centre follows the mouse, so the track runs from x + 4 to x + width - 4. */
    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (method_46426() + 4)) / (field_22758 - 8));
    }

    private void setValue(double value) {
        double previous = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (previous != field_22753) method_25344();
        method_25346();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        context.method_49601(x, y, field_22758, field_22759, method_25367() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int handleX = x + (int) (field_22753 * (field_22758 - 8));
        context.method_25294(handleX, y, handleX + 8, y + field_22759, field_22763 ? 0xFFC6C6C6 : 0xFF6F6F6F);
        method_49604(context, class_310.method_1551().field_1772, 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
