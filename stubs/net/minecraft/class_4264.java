// Stand-in for Minecraft's PressableWidget (intermediary class_4264): a widget pressed by a click or by Enter/Space while focused.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            method_25306();
            return true;
        }
        return false;
    }

    /** A flat button face: lighter when hovered or focused, darker when inactive. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int face = !field_22763 ? 0xFF2A2A2A : method_25367() ? 0xFF7A7A7A : 0xFF5A5A5A;
        context.method_25294(method_46426(), method_46427(), method_46426() + field_22758,
                method_46427() + field_22759, face);
        context.method_49601(method_46426(), method_46427(), field_22758, field_22759,
                method_25367() && field_22763 ? 0xFFFFFFFF : 0xFF000000);
        method_49604(context, class_310.method_1551().field_1772, 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
