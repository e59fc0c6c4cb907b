// Stand-in for Minecraft's SpawnLocating (intermediary class_5322): the spawn-point search the mod calls.
package net.minecraft;

public class class_5322 {
    /**
     * The first column of the chunk whose motion-blocking top, followed downward, reaches a block with a
     * full top face before any fluid; the spawn is the block above it. Null if no column has one.
     */
    public static class_2338 method_29196(class_3218 world, class_1923 chunkPos) {
        class_2818 chunk = world.method_8497(chunkPos.field_9181, chunkPos.field_9180);
        if (chunk == null) {
            return null;
        }
        for (int x = chunkPos.method_8326(); x < chunkPos.method_8326() + 16; x++) {
            for (int z = chunkPos.method_8328(); z < chunkPos.method_8328() + 16; z++) {
                int top = chunk.method_12005(class_2902.class_2903.field_13197, x & 15, z & 15);
                for (int y = top + 1; y >= world.method_31607(); y--) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    if (!state.method_26227().method_15769()) {
                        break;
                    }
                    if (state.method_26206(world, pos, class_2350.field_11036)) {
                        return pos.method_10084();
                    }
                }
            }
        }
        return null;
    }
}
