/*
 * Runs the template, stone forest and badlands bootstraps in that fixed order, once for configured
 * features and once for placed features, all against the context passed in.
 */
package com.velveza.data;

import net.minecraft.class_2975;
import net.minecraft.class_6796;
import net.minecraft.class_7891;

/**
 * Single datagen entry point for Velveza's configured and placed features.
 */
public final class VelvezaWorldgenFeatures {
    private VelvezaWorldgenFeatures() {
    }

    public static void bootstrapConfigured(class_7891<class_2975<?, ?>> context) {
        VelvezaTemplateFeatures.bootstrapConfigured(context);
        VelvezaStoneFeatures.bootstrapConfigured(context);
        VelvezaBadlandsFeatures.bootstrapConfigured(context);
    }

    /**
     * Each placed bootstrap looks up configured entries by key, so it relies on its matching
     * configured bootstrap having registered those keys.
     */
    public static void bootstrapPlaced(class_7891<class_6796> context) {
        VelvezaTemplateFeatures.bootstrapPlaced(context);
        VelvezaStoneFeatures.bootstrapPlaced(context);
        VelvezaBadlandsFeatures.bootstrapPlaced(context);
    }
}
