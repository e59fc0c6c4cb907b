// Stand-in for Minecraft's World (intermediary class_1937): the members the mod calls; block access goes to the loaded chunks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 implements class_4538, class_1945 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(
            class_5321.method_29180(class_2960.method_60655("minecraft", "dimension")),
            class_2960.method_60655("minecraft", "overworld"));

    public final class_5819 field_9229;
    private final class_5321<class_1937> registryKey;
    private final class_5455 registryManager;
    private final int bottomY;
    private final int height;
    /** Loaded chunks by ChunkPos.toLong; filled by the chunk loading of a later issue. */
    protected final Map<Long, class_2818> chunks = new HashMap<>();

    protected class_1937(class_5321<class_1937> registryKey, class_5455 registryManager, int bottomY, int height,
            class_5819 random) {
        this.registryKey = registryKey;
        this.registryManager = registryManager;
        this.bottomY = bottomY;
        this.height = height;
        this.field_9229 = random;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /** The loaded chunk at these chunk coordinates, or null. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return chunks.get(class_1923.method_8331(chunkX, chunkZ));
    }

    @Override
    public class_5455 method_30349() {
        return registryManager;
    }

    @Override
    public int method_31607() {
        return bottomY;
    }

    @Override
    public int method_31605() {
        return height;
    }

    @Override
    public int method_31600() {
        return bottomY + height;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Absent chunks and heights outside the range both give class_2246.field_10124's default
        // state here; the game returns void air for heights outside the range.
        class_2818 chunk = chunkAt(pos);
        return chunk == null || pos.method_10264() < bottomY || pos.method_10264() >= bottomY + height
                ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored and the moved argument is always false, so no neighbour updates or
        // listener notifications happen, unlike the game's setBlockState.
        class_2818 chunk = chunkAt(pos);
        if (chunk == null || pos.method_10264() < bottomY || pos.method_10264() >= bottomY + height) {
            return false;
        }
        return chunk.method_12010(pos, state, false) != null;
    }

    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2818 chunk = method_8497(x >> 4, z >> 4);
        return chunk == null ? bottomY : chunk.method_12005(type, x & 15, z & 15) + 1;
    }

    private class_2818 chunkAt(class_2338 pos) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }
}
