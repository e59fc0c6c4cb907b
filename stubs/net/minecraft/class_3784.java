// Stand-in for Minecraft's StructurePoolElement (intermediary class_3784): the members the mod calls.
package net.minecraft;

public abstract class class_3784 {
    private final class_3785.class_3786 projection;

    protected class_3784(class_3785.class_3786 projection) {
        this.projection = projection;
    }

    public class_3785.class_3786 method_16624() {
        return projection;
    }

    /** How far above the bottom of the element's box the ground lies; one unless an element says otherwise. */
    public int method_19308() {
        return 1;
    }
}
