// Stand-in for Minecraft's FluidState (intermediary class_3610): the fluid a block holds, or the empty fluid.
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;
    private final boolean empty;

    class_3610(class_3611 fluid, boolean empty) {
        this.fluid = fluid;
        this.empty = empty;
    }

    /** isEmpty */
    public boolean method_15769() {
        return empty;
    }

    /** isIn: asks the fluid's registry entry, whose tags the data loader binds */
    public boolean method_15767(class_6862<class_3611> tag) {
        return fluid.entry != null && fluid.entry.method_40220(tag);
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + "}";
    }
}
