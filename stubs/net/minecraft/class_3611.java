// Stand-in for Minecraft's Fluid (intermediary class_3611): a fluid type with its one fluid state here.
package net.minecraft;

public class class_3611 {
    private final class_3610 defaultState;
    // Set when class_3612 registers the fluid; fluid tags are asked through it.
    class_6880.class_6883<class_3611> entry;

    class_3611(boolean empty) {
        this.defaultState = new class_3610(this, empty);
    }

    /** getDefaultState */
    public final class_3610 method_15785() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Fluid{" + (entry == null ? "unregistered" : entry.method_40237().method_29177()) + "}";
    }
}
