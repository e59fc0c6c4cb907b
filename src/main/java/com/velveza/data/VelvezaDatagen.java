/*
 * Static data-generation handler that adds bootstraps for configured features, placed features,
 * biomes and world presets to one registry set. It then hands that set to the GatherDataEvent so
 * the entries are written as datapack registry files.
 */
package com.velveza.data;

import java.util.Set;

import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/** Builds generated datapack registries. */
public final class VelvezaDatagen {
    private VelvezaDatagen() {
    }

    public static void gatherData(GatherDataEvent event) {
        // Registries are added in dependency order, from configured features through placed
        // features and biomes to presets, so each bootstrap can look up entries from the ones
        // before it.
        final RegistrySetBuilder registries = new RegistrySetBuilder()
                .add(
                        Registries.CONFIGURED_FEATURE,
                        VelvezaWorldgenFeatures::bootstrapConfigured
                )
                .add(
                        Registries.PLACED_FEATURE,
                        VelvezaWorldgenFeatures::bootstrapPlaced
                )
                .add(
                        Registries.BIOME,
                        VelvezaBiomes::bootstrap
                )
                .add(
                        Registries.WORLD_PRESET,
                        VelvezaWorldPresets::bootstrap
                );
        // Only entries from the velveza mod id are written out.
        event.createDatapackRegistryObjects(
                registries,
                Set.of("velveza")
        );
    }
}
