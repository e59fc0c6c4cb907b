// Stand-in for Minecraft's BlockIgnoreStructureProcessor (intermediary class_3793): leaves out blocks of the listed kinds.
package net.minecraft;

import java.util.List;

public class class_3793 extends class_3491 {
    public static final class_3793 field_16721 = new class_3793(List.of(
            class_2960.method_60655("minecraft", "air"), class_2960.method_60655("minecraft", "structure_block")));

    /** Ids of the blocks a template placement skips; read by class_3499. */
    final List<class_2960> blocks;

    private class_3793(List<class_2960> blocks) {
        this.blocks = blocks;
    }
}
