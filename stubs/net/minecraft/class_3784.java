// Stand-in for Minecraft's StructurePoolElement (intermediary class_3784): the members the mod and the jigsaw placer call.
package net.minecraft;

import java.util.List;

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

    /** getStructureBlockInfos: the element's jigsaw blocks, placed at pos with the rotation, in random order. */
    public abstract List<class_3499.class_3501> method_16627(class_3485 templates, class_2338 pos, class_2470 rotation,
            class_5819 random);

    /** getBoundingBox: the box the element fills when placed at pos with the rotation. */
    public abstract class_3341 method_16628(class_3485 templates, class_2338 pos, class_2470 rotation);

    /** Writes the element placed at pos with the rotation, within box; true when anything was placed. */
    abstract boolean place(class_3485 templates, class_5281 world, class_2338 pos, class_2470 rotation, class_3341 box,
            class_5819 random);
}
