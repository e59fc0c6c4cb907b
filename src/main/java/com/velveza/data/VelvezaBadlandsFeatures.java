/*
 * Registers a small and a large badlands formation. Each pairs
 * VelvezaFeatureRegistries.STONE_FORMATION with a StoneFormationConfiguration built over one
 * shared palette. bootstrapPlaced then resolves those configured entries by key and wraps each in
 * a fixed modifier list. The only inputs that differ between the two sizes are rarity, maximum
 * gradient and minimum river mask.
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
 * Badlands stone formations. Configured and placed entries share the ids
 * velveza:badlands/formation_small and velveza:badlands/formation_large.
 */
public final class VelvezaBadlandsFeatures {
    /**
     * Configured and placed keys with the same path differ only in registry: configuredKey uses
     * class_7924.field_41239 and placedKey uses class_7924.field_41245.
     */
    public static final class_5321<class_2975<?, ?>> SMALL_CONFIGURED = configuredKey("badlands/formation_small");
    public static final class_5321<class_2975<?, ?>> LARGE_CONFIGURED = configuredKey("badlands/formation_large");
    public static final class_5321<class_6796> SMALL_PLACED = placedKey("badlands/formation_small");
    public static final class_5321<class_6796> LARGE_PLACED = placedKey("badlands/formation_large");

    private VelvezaBadlandsFeatures() {
    }

    public static void bootstrapConfigured(class_7891<class_2975<?, ?>> context) {
        context.method_46838(SMALL_CONFIGURED, new class_2975<>(VelvezaFeatureRegistries.STONE_FORMATION.get(), smallConfiguration()));
        context.method_46838(LARGE_CONFIGURED, new class_2975<>(VelvezaFeatureRegistries.STONE_FORMATION.get(), largeConfiguration()));
    }

    public static void bootstrapPlaced(class_7891<class_6796> context) {
        // The lookup uses the same registry key that configuredKey builds on, so method_46747
        // resolves to the entries that bootstrapConfigured adds under SMALL_CONFIGURED and
        // LARGE_CONFIGURED.
        class_7871<class_2975<?, ?>> configured = context.method_46799(class_7924.field_41239);
        // Small formations get rarity 24, maximumGradient 0.54 and minimumRiverMask 0.82; large
        // ones get 96, 0.42 and 0.88.
        context.method_46838(SMALL_PLACED, placed(configured.method_46747(SMALL_CONFIGURED), 24, 0.54F, 0.82F));
        context.method_46838(LARGE_PLACED, placed(configured.method_46747(LARGE_CONFIGURED), 96, 0.42F, 0.88F));
    }

    public static StoneFormationConfiguration smallConfiguration() {
        // Uses the nine-argument constructor with both trailing flags true; the stone forest
        // configurations use the seven-argument form.
        return new StoneFormationConfiguration(palette(), 4, 9, 3, 5, 0.14F, 0.08F, true, true);
    }

    public static StoneFormationConfiguration largeConfiguration() {
        // The integer pairs here run 10 to 20 and 6 to 10, against 4 to 9 and 3 to 5 in the small
        // form, over the same palette.
        return new StoneFormationConfiguration(palette(), 10, 20, 6, 10, 0.06F, 0.10F, true, true);
    }

    /**
     * Modifiers apply in list order. VelvezaContextFilter arguments are fixed here except the
     * seventh and eighth, which are maximumGradient and minimumRiverMask.
     */
    private static class_6796 placed(class_6880<class_2975<?, ?>> configured,
                                     int rarity, float maximumGradient, float minimumRiverMask) {
        // Example: the small entry gets VelvezaContextFilter(64, 287, 0.58, 1.0, 0.0, 0.58, 0.54,
        // 0.82, 1.0), placed fourth, after the height-map modifier and before the last one.
        return new class_6796(configured, List.of(
                class_6799.method_39659(rarity),
                class_5450.method_39639(),
                class_5925.method_39638(class_2902.class_2903.field_13194),
                new VelvezaContextFilter(64, 287, 0.58F, 1.0F, 0.0F, 0.58F, maximumGradient, minimumRiverMask, 1.0F),
                class_6792.method_39614()));
    }

    /**
     * Builds a new immutable list of seven default block states on each call, kept in the order
     * written.
     */
    private static List<class_2680> palette() {
        return List.of(
                class_2246.field_10415.method_9564(),
                class_2246.field_10184.method_9564(),
                class_2246.field_10328.method_9564(),
                class_2246.field_10123.method_9564(),
                class_2246.field_10143.method_9564(),
                class_2246.field_10611.method_9564(),
                class_2246.field_10590.method_9564());
    }

    private static class_5321<class_2975<?, ?>> configuredKey(String path) {
        return class_5321.method_29179(class_7924.field_41239, class_2960.method_60655("velveza", path));
    }

    private static class_5321<class_6796> placedKey(String path) {
        return class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("velveza", path));
    }
}
