/*
 * Turns each TemplateCatalog definition into an NBT_TEMPLATE configured feature and a matching
 * placed feature, both keyed by the definition's location. bootstrapConfigured and bootstrapPlaced
 * each call TemplateCatalog.load separately. Every placed entry looks up
 * configuredKey(definition), so both calls must yield the same locations. Placement spacing is
 * chosen from words that appear in the definition id.
 */
package com.velveza.data;

import com.velveza.feature.NbtTemplateConfiguration;
import com.velveza.feature.TemplateCatalog;
import com.velveza.feature.VelvezaFeatureRegistries;
import com.velveza.feature.placement.FastPoissonPlacement;
import com.velveza.feature.placement.VelvezaContextFilter;

import java.util.List;

import net.minecraft.class_2975;
import net.minecraft.class_5321;
import net.minecraft.class_6792;
import net.minecraft.class_6796;
import net.minecraft.class_6799;
import net.minecraft.class_6880;
import net.minecraft.class_7871;
import net.minecraft.class_7891;
import net.minecraft.class_7924;

public final class VelvezaTemplateFeatures {
    private VelvezaTemplateFeatures() {
    }

    public static void bootstrapConfigured(class_7891<class_2975<?, ?>> context) {
        for (TemplateCatalog.Definition definition : TemplateCatalog.load()) {
            context.method_46838(configuredKey(definition), new class_2975<>(
                    VelvezaFeatureRegistries.NBT_TEMPLATE.get(),
                    new NbtTemplateConfiguration(definition.paths(), definition.extendBase(), definition.checkBounds())));
        }
    }

    public static void bootstrapPlaced(class_7891<class_6796> context) {
        class_7871<class_2975<?, ?>> configured = context.method_46799(class_7924.field_41239);
        for (TemplateCatalog.Definition definition : TemplateCatalog.load()) {
            class_6880<class_2975<?, ?>> feature = configured.method_46747(configuredKey(definition));
            // The first match wins: "huge" or "redwood" gives 10, otherwise "large" or "forest"
            // gives 7, otherwise 5. Matching is by substring, so huge_forest_oak gets 10 and any
            // id containing "enlarged" gets 7.
            int radius = definition.id().contains("huge") || definition.id().contains("redwood") ? 10
                    : definition.id().contains("large") || definition.id().contains("forest") ? 7 : 5;
            // Poisson spacing comes first, then rarity, then the tree filter. String.hashCode is
            // defined by the language, so a given id yields the same third argument on every run.
            context.method_46838(placedKey(definition), new class_6796(feature, List.of(
                    FastPoissonPlacement.surface(radius, 0.12F, definition.id().hashCode()),
                    class_6799.method_39659(definition.rarity()),
                    VelvezaContextFilter.trees(definition.id()),
                    class_6792.method_39614())));
        }
    }

    public static class_5321<class_2975<?, ?>> configuredKey(TemplateCatalog.Definition definition) {
        return class_5321.method_29179(class_7924.field_41239, definition.location());
    }

    public static class_5321<class_6796> placedKey(TemplateCatalog.Definition definition) {
        return class_5321.method_29179(class_7924.field_41245, definition.location());
    }
}
