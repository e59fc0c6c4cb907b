/*
 * Decides, per thread, whether a position chosen during feature placement should be dropped.
 * beginFeature pushes whether the feature's registered path is lake_lava_surface, and endFeature
 * pops that entry. shouldSuppress rejects positions while any open scope is a surface lava lake
 * and the position's biome is not desert-like. Begin and end calls must be paired on one thread;
 * the stack is discarded once empty.
 */
package com.velveza.worldgen;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5281;
import net.minecraft.class_5455;
import net.minecraft.class_6796;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7924;

/** Suppresses surface lava lake placement outside desert-like biomes. */
public final class VelvezaSurfaceLavaGuard {
    private static final class_6862<class_1959> COMMON_DESERT = commonBiomeTag("is_desert");
    private static final class_6862<class_1959> COMMON_BADLANDS = commonBiomeTag("is_badlands");
    /**
     * A stack rather than one flag, so nested placements restore the outer state when the inner
     * one ends.
     */
    private static final ThreadLocal<Deque<Boolean>> PLACEMENT_SCOPES =
        ThreadLocal.withInitial(ArrayDeque::new);

    private VelvezaSurfaceLavaGuard() {}

    public static void beginFeature(class_5455 registries, class_6796 feature) {
        class_2960 id = registries.method_30530(class_7924.field_41245).method_10221(feature);
        // An unregistered feature has no id and pushes false, which still needs its matching
        // endFeature.
        PLACEMENT_SCOPES.get().push(id != null && isSurfaceLavaId(id));
    }

    public static void endFeature() {
        Deque<Boolean> scopes = PLACEMENT_SCOPES.get();
        // Tolerates an extra endFeature instead of throwing.
        if (!scopes.isEmpty()) {
            scopes.pop();
        }
        if (scopes.isEmpty()) {
            PLACEMENT_SCOPES.remove();
        }
    }

    /** True for every position selected while a surface lava feature is being placed outside desert biomes. */
    public static boolean shouldSuppress(class_5281 level, class_2338 position) {
        Deque<Boolean> scopes = PLACEMENT_SCOPES.get();
        if (scopes.isEmpty()) {
            // Drop the empty per-thread deque.
            PLACEMENT_SCOPES.remove();
            return false;
        }
        // Any open lava scope counts, so a feature placed inside a lava lake's scope is also
        // checked.
        if (!scopes.contains(Boolean.TRUE)) {
            return false;
        }
        return !isDesertBiome(level.method_23753(position));
    }

    static boolean isSurfaceLavaId(class_2960 id) {
        // Matches the path only, so the namespace does not matter.
        return id.method_12832().equals("lake_lava_surface");
    }

    /** Matches desert, badlands, mesa and bryce biome paths by name. */
    static boolean isDesertBiomeId(class_2960 id) {
        String path = id.method_12832().toLowerCase(Locale.ROOT);
        // Substring match: red_desert or eroded_badlands pass, but bryce must match exactly.
        return path.contains("desert")
            || path.contains("badlands")
            || path.contains("mesa")
            || path.equals("bryce");
    }

    private static boolean isDesertBiome(class_6880<class_1959> biome) {
        // Checks fixed keys and tags first; the name match below catches biomes that carry neither
        // but have a desert-like name.
        if (biome.method_40225(class_1972.field_9424)
            || biome.method_40220(class_6908.field_36513)
            || biome.method_40220(COMMON_DESERT)
            || biome.method_40220(COMMON_BADLANDS)
            || biome.method_40225(VelvezaBiomeKeys.BRYCE)) {
            return true;
        }
        // A biome holder without a key gives false.
        return biome.method_40230()
            .map(key -> isDesertBiomeId(key.method_29177()))
            .orElse(false);
    }

    private static class_6862<class_1959> commonBiomeTag(String path) {
        // Tags under the shared c namespace, such as c:is_desert.
        return class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("c", path));
    }
}
