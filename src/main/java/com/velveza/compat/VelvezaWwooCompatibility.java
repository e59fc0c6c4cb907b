/*
 * Tells the caller to skip two river carver features in the wythers namespace whenever the mod
 * with id wwoo is loaded, and logs the first such decision once.
 */
package com.velveza.compat;

import com.velveza.Velveza;

import dev.architectury.platform.Platform;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_6796;
import net.minecraft.class_7924;

/**
 * Suppresses WWOO's river terrain features so Velveza owns river terrain while WWOO's
 * other decoration remains.
 */
public final class VelvezaWwooCompatibility {
    /**
     * Paths under the "wythers" namespace whose river terrain Velveza replaces.
     */
    private static final Set<String> RIVER_TERRAIN_FEATURES = Set.of(
        "terrain/carver/river",
        "terrain/carver/river_water"
    );
    private static final AtomicBoolean LOGGED = new AtomicBoolean();

    private VelvezaWwooCompatibility() {
    }

    /**
     * Returns false right away when the mod is not loaded, before any registry lookup. Otherwise
     * it finds the feature's id in the field_41245 registry.
     */
    public static boolean suppressesRiverTerrain(class_6796 feature, class_5455 registries) {
        if (!isWwooLoaded()) {
            return false;
        }

        class_2960 id = registries.method_30530(class_7924.field_41245)
            .method_10221(feature);
        if (!isRiverTerrainId(id)) {
            return false;
        }

        if (LOGGED.compareAndSet(false, true)) {
            Velveza.LOGGER.info(
                "WWOO compatibility: retaining WWOO decoration while Velveza owns river terrain"
            );
        }
        return true;
    }

    /**
     * Null-safe, and both namespace and path must match exactly. For example,
     * wythers:terrain/carver/river_water matches, while wythers:terrain/carver/lake does not.
     */
    static boolean isRiverTerrainId(class_2960 id) {
        return id != null
            && id.method_12836().equals("wythers")
            && RIVER_TERRAIN_FEATURES.contains(id.method_12832());
    }

    /**
     * Any runtime error, assertion or linkage failure from the platform query counts as not
     * loaded, so the check returns false instead of throwing.
     */
    private static boolean isWwooLoaded() {
        try {
            return Platform.isModLoaded("wwoo");
        } catch (RuntimeException | AssertionError | LinkageError ignored) {
            return false;
        }
    }

}
