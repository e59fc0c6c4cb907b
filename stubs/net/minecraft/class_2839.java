// Stand-in for Minecraft's ProtoChunk (intermediary class_2839): a chunk while it is generated, with its carving masks.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_2839 extends class_2791 {
    private final Map<class_2893.class_2894, class_6643> carvingMasks = new EnumMap<>(class_2893.class_2894.class);

    public class_2839(class_1923 pos, int bottomY, int height) {
        super(pos, bottomY, height);
    }

    /** getOrCreateCarvingMask */
    public class_6643 method_28510(class_2893.class_2894 step) {
        synchronized (carvingMasks) {
            return carvingMasks.computeIfAbsent(step, s -> new class_6643(method_31605(), method_31607()));
        }
    }
}
