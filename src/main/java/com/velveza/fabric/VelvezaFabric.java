/*
 * Sets up the mod on Fabric. It runs the shared Velveza initialization, then registers a synced
 * dynamic registry for terrain formulas decoded with TerrainFormula.CODEC. After each successful
 * data pack reload it hands the result of server.method_30611() to
 * VelvezaTerrainFormulaRegistry.capture. Finally it attaches placed features to biomes through
 * Fabric's BiomeModifications: one feature per template catalog entry, selected by that entry's
 * biome tag, and small and large formations for the stone forest key and for
 * class_1972.field_9443.
 */
package com.velveza.fabric;

import com.velveza.Velveza;
import com.velveza.data.VelvezaBadlandsFeatures;
import com.velveza.data.VelvezaStoneFeatures;
import com.velveza.data.VelvezaTemplateFeatures;
import com.velveza.engine.world.terrain.formula.TerrainFormula;
import com.velveza.feature.TemplateCatalog;
import com.velveza.worldgen.VelvezaBiomeKeys;
import com.velveza.worldgen.VelvezaTerrainFormulaRegistry;

import java.util.function.Predicate;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.registry.DynamicRegistries;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2893;
import net.minecraft.class_5321;
import net.minecraft.class_6796;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class VelvezaFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        Velveza.initialize();
        DynamicRegistries.registerSynced(VelvezaTerrainFormulaRegistry.KEY, TerrainFormula.CODEC);
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            // capture only runs when the reload succeeded, so a failed reload leaves whatever was
            // captured before in place.
            if (success) {
                VelvezaTerrainFormulaRegistry.capture(server.method_30611());
            }
        });
        registerBiomeFeatures();
    }

    private static void registerBiomeFeatures() {
        // Each catalog definition supplies its own biome tag id and its own placed key from
        // VelvezaTemplateFeatures.placedKey, so every entry returned by load() adds exactly one
        // feature.
        for (TemplateCatalog.Definition definition : TemplateCatalog.load()) {
            class_6862<class_1959> biomes = class_6862.method_40092(class_7924.field_41236, definition.biomeTagLocation());
            addFeature(
                    BiomeSelectors.tag(biomes),
                    class_2893.class_2895.field_13178,
                    VelvezaTemplateFeatures.placedKey(definition));
        }
        // The four formation additions share step field_13171, which differs from the template
        // step. Small and large variants are added as separate features, so both can appear in the
        // same biome.
        addFeature(
                BiomeSelectors.includeByKey(VelvezaBiomeKeys.STONE_FOREST),
                class_2893.class_2895.field_13171,
                VelvezaStoneFeatures.SMALL_PLACED);
        addFeature(
                BiomeSelectors.includeByKey(VelvezaBiomeKeys.STONE_FOREST),
                class_2893.class_2895.field_13171,
                VelvezaStoneFeatures.LARGE_PLACED);
        addFeature(
                BiomeSelectors.includeByKey(class_1972.field_9443),
                class_2893.class_2895.field_13171,
                VelvezaBadlandsFeatures.SMALL_PLACED);
        addFeature(
                BiomeSelectors.includeByKey(class_1972.field_9443),
                class_2893.class_2895.field_13171,
                VelvezaBadlandsFeatures.LARGE_PLACED);
    }

    /**
     * Features are added by registry key, so the placed feature only has to exist once the world's
     * data is loaded, not when this runs.
     */
    private static void addFeature(
            Predicate<BiomeSelectionContext> selector,
            class_2893.class_2895 step,
            class_5321<class_6796> feature) {
        BiomeModifications.addFeature(selector, step, feature);
    }
}
