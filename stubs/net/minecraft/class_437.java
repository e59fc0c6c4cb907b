// Stand-in for Minecraft's Screen (intermediary class_437): a GUI screen holding its widgets, routing input to them and drawing them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;
    private boolean initialized;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /**
     * Called when the screen is shown: takes the client and size, and builds the widgets; a screen
     * shown again is rebuilt, as the game's repositionElements does by default.
     */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        if (!initialized) method_25426();
        else method_41843();
        initialized = true;
    }

    protected void method_25426() {
    }

    public void method_25393() {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    /**
     * Unlike the game, which checks the Command (super) keys on macOS, this checks only the
     * Control keys, and it gives false when there is no client.
     */
    public static boolean method_25441() {
        class_310 client = class_310.method_1551();
        if (client == null) return false;
        class_1041 window = client.method_22683();
        return window.isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || window.isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    /**
     * The game also registers the child as selectable for narration; this stub keeps it only as a
     * drawable and a child.
     */
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected void method_37067() {
        drawables.clear();
        children.clear();
    }

    protected void method_41843() {
        method_37067();
        method_25395(null);
        method_25426();
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    @Override
    public void method_25395(class_364 element) {
        if (focused == element) return;
        if (focused != null) focused.method_25365(false);
        if (element != null) element.method_25365(true);
        focused = element;
    }

    @Override
    public void method_25365(boolean focused) {
        if (!focused) method_25395(null);
    }

    @Override
    public boolean method_25370() {
        return focused != null;
    }

    private Optional<class_364> hoveredElement(double mouseX, double mouseY) {
        for (class_364 element : List.copyOf(children)) {
            if (element.method_25405(mouseX, mouseY)) return Optional.of(element);
        }
        return Optional.empty();
    }

    /** The first child that takes the click becomes focused; a left click starts a drag on it. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 element : List.copyOf(children)) {
            if (element.method_25402(mouseX, mouseY, button)) {
                method_25395(element);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.method_25406(mouseX, mouseY, button);
        }
        return hoveredElement(mouseX, mouseY).filter(element -> element.method_25406(mouseX, mouseY, button)).isPresent();
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0
                && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return hoveredElement(mouseX, mouseY)
                .filter(element -> element.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)).isPresent();
    }

    /** Escape closes the screen; other keys go to the focused child. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Unlike the game, Escape closes here without asking shouldCloseOnEsc, and Tab and the
        // arrow keys do not move focus between children.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
