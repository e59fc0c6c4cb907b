/*
 * Registers a small and a large stone forest formation. Each pairs
 * VelvezaFeatureRegistries.STONE_FORMATION with a seven-argument StoneFormationConfiguration over
 * a four-state palette. bootstrapPlaced resolves the configured entries by key and gives each one
 * its own VelvezaContextFilter, built inline, inside a modifier list shared by both sizes.
 */
package com.velveza.data;

import com.velveza.feature.StoneFormationConfiguration;
import com.velveza.feature.VelvezaFeatureRegistries;
import com.velveza.feature.placement.VelvezaContextFilter;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_5321;
import net.minecraft.class_5450;
import net.minecraft.class_5925;
import net.minecraft.class_6792;
import net.minecraft.class_6796;
import net.minecraft.class_6799;
import net.minecraft.class_6880;
import net.minecraft.class_7871;
import net.minecraft.class_7891;
import net.minecraft.class_7924;

/**
 * Stone forest formations. Configured and placed entries share the ids
 * velveza:stone_forest/formation_small and velveza:stone_forest/formation_large.
 */
public final class VelvezaStoneFeatures {
    public static final class_5321<class_2975<?, ?>> SMALL_CONFIGURED =
            configuredKey("stone_forest/formation_small");
    public static final class_5321<class_2975<?, ?>> LARGE_CONFIGURED =
            configuredKey("stone_forest/formation_large");
    public static final class_5321<class_6796> SMALL_PLACED = placedKey("stone_forest/formation_small");
    public static final class_5321<class_6796> LARGE_PLACED = placedKey("stone_forest/formation_large");

    private VelvezaStoneFeatures() {
    }

    public static void bootstrapConfigured(class_7891<class_2975<?, ?>> context) {
        context.method_46838(SMALL_CONFIGURED, new class_2975<>(
                VelvezaFeatureRegistries.STONE_FORMATION.get(), smallConfiguration()));
        context.method_46838(LARGE_CONFIGURED, new class_2975<>(
                VelvezaFeatureRegistries.STONE_FORMATION.get(), largeConfiguration()));
    }

    public static void bootstrapPlaced(class_7891<class_6796> context) {
        // Looked up through the registry key that configuredKey uses, so the holders point at the
        // entries that bootstrapConfigured registers.
        class_7871<class_2975<?, ?>> configured = context.method_46799(class_7924.field_41239);
        // Small formations get rarity 2. By the argument order noted in
        // VelvezaBadlandsFeatures.placed, maximumGradient is 0.60 and minimumRiverMask is 0.48.
        // The third and sixth arguments are 0.0 and 1.0 here, where badlands uses 0.58 for both.
        context.method_46838(SMALL_PLACED, placed(configured.method_46747(SMALL_CONFIGURED), 2,
                new VelvezaContextFilter(64, 287, 0.0F, 1.0F, 0.0F, 1.0F, 0.60F, 0.48F, 1.0F)));
        // Large formations get rarity 9, maximumGradient 0.48 and minimumRiverMask 0.55.
        context.method_46838(LARGE_PLACED, placed(configured.method_46747(LARGE_CONFIGURED), 9,
                new VelvezaContextFilter(64, 287, 0.0F, 1.0F, 0.0F, 1.0F, 0.48F, 0.55F, 1.0F)));
    }

    public static StoneFormationConfiguration smallConfiguration() {
        // The integer pairs here are 3 to 7 and 1 to 2, against 8 to 18 and 2 to 4 in the large
        // form.
        return new StoneFormationConfiguration(palette(), 3, 7, 1, 2, 0.62F, 0.14F);
    }

    public static StoneFormationConfiguration largeConfiguration() {
        return new StoneFormationConfiguration(palette(), 8, 18, 2, 4, 0.68F, 0.18F);
    }

    private static class_6796 placed(class_6880<class_2975<?, ?>> configured, int rarity,
                                     VelvezaContextFilter contextFilter) {
        // Same modifier order as the badlands placement, with the caller's filter in fourth
        // position.
        return new class_6796(configured, List.of(
                class_6799.method_39659(rarity),
                class_5450.method_39639(),
                class_5925.method_39638(class_2902.class_2903.field_13194),
                contextFilter,
                class_6792.method_39614()));
    }

    /**
     * Builds a new immutable list of four default block states on each call.
     */
    private static List<class_2680> palette() {
        return List.of(
                class_2246.field_10340.method_9564(),
                class_2246.field_10115.method_9564(),
                class_2246.field_27165.method_9564(),
                class_2246.field_27114.method_9564());
    }

    private static class_5321<class_2975<?, ?>> configuredKey(String path) {
        return class_5321.method_29179(class_7924.field_41239, class_2960.method_60655("velveza", path));
    }

    private static class_5321<class_6796> placedKey(String path) {
        return class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("velveza", path));
    }
}
