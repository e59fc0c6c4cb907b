/*
 * Registers 17 biomes under VelvezaBiomeKeys, each built from lookups of placed features and
 * carvers. Most keys call a class_5478 factory with fixed flags. Some pairs, such as COLD_STEPPE
 * and FROZEN_MARSH or SNOWY_FIR_FOREST and SNOWY_TAIGA_SCRUB, use the same factory with the same
 * arguments and so differ only by key. STONE_FOREST alone is assembled by stoneForest, which
 * builds a base biome and copies most of its settings while setting temperature, sky color and a
 * few other values itself.
 */
package com.velveza.data;

import com.velveza.worldgen.VelvezaBiomeKeys;

import net.minecraft.class_1959;
import net.minecraft.class_2922;
import net.minecraft.class_3532;
import net.minecraft.class_4763;
import net.minecraft.class_4968;
import net.minecraft.class_5478;
import net.minecraft.class_6796;
import net.minecraft.class_7871;
import net.minecraft.class_7891;
import net.minecraft.class_7924;

public final class VelvezaBiomes {
    private VelvezaBiomes() {
    }

    /**
     * Both lookups come from the same context, so every biome registered here draws on the placed
     * features and carvers available to that context.
     */
    public static void bootstrap(class_7891<class_1959> context) {
        class_7871<class_6796> features = context.method_46799(class_7924.field_41245);
        class_7871<class_2922<?>> carvers = context.method_46799(class_7924.field_41238);

        context.method_46838(VelvezaBiomeKeys.BRYCE, class_5478.method_30696(features, carvers, false));
        context.method_46838(VelvezaBiomeKeys.COLD_STEPPE, class_5478.method_30701(features, carvers, false, true, false));
        context.method_46838(VelvezaBiomeKeys.COLD_MARSHLAND, class_5478.method_30708(features, carvers));
        context.method_46838(VelvezaBiomeKeys.FIR_FOREST, class_5478.method_30699(features, carvers, false));
        context.method_46838(VelvezaBiomeKeys.FLOWER_PLAINS, class_5478.method_30704(features, carvers, false, false, true));
        context.method_46838(VelvezaBiomeKeys.FROZEN_LAKE, class_5478.method_30686(features, carvers, true));
        context.method_46838(VelvezaBiomeKeys.FROZEN_MARSH, class_5478.method_30701(features, carvers, false, true, false));
        context.method_46838(VelvezaBiomeKeys.LAKE, class_5478.method_30686(features, carvers, false));
        context.method_46838(VelvezaBiomeKeys.MARSHLAND, class_5478.method_30708(features, carvers));
        context.method_46838(VelvezaBiomeKeys.SAVANNA_SCRUB, class_5478.method_30694(features, carvers, false, false));
        context.method_46838(VelvezaBiomeKeys.SHATTERED_SAVANNA_SCRUB, class_5478.method_30694(features, carvers, true, false));
        context.method_46838(VelvezaBiomeKeys.SNOWY_FIR_FOREST, class_5478.method_30699(features, carvers, true));
        context.method_46838(VelvezaBiomeKeys.SNOWY_TAIGA_SCRUB, class_5478.method_30699(features, carvers, true));
        context.method_46838(VelvezaBiomeKeys.STEPPE, class_5478.method_30701(features, carvers, false, false, false));
        context.method_46838(VelvezaBiomeKeys.STONE_FOREST, stoneForest(features, carvers));
        context.method_46838(VelvezaBiomeKeys.TAIGA_SCRUB, class_5478.method_30699(features, carvers, false));
        context.method_46838(VelvezaBiomeKeys.WARM_BEACH, class_5478.method_30685(features, carvers, false, false));
    }

    private static class_1959 stoneForest(class_7871<class_6796> features,
                                          class_7871<class_2922<?>> carvers) {
        // base serves only as a source for the values read from it below and is never registered.
        class_1959 base = class_5478.method_30690(features, carvers, true);
        float temperature = 0.8F;
        // With temperature 0.8, temperature / 3 is 0.26666668, which already lies inside the
        // bounds -1 and 1.
        float skyTemperature = class_3532.method_15363(temperature / 3.0F, -1.0F, 1.0F);
        // Traced with 0.26666668: the first argument is 0.62222224 - 0.013333334 = 0.6088889, the
        // second is 0.5 + 0.026666667 = 0.52666667, and the third is 1.0.
        int skyColor = class_3532.method_15369(0.62222224F - skyTemperature * 0.05F, 0.5F + skyTemperature * 0.1F, 1.0F);
        // The effects builder copies three values from base, plus an optional one that is passed
        // as null when absent. Only the sky color and class_4968.field_23146 are set fresh, and
        // the last two builder values are again read from base.
        return new class_1959.class_1960()
                .method_48164(true)
                .method_8747(temperature)
                .method_8727(0.3F)
                .method_24379(new class_4763.class_4764()
                        .method_24395(base.method_8687())
                        .method_24397(base.method_8713())
                        .method_24392(base.method_24376())
                        .method_30820(skyColor)
                        .method_24943(class_4968.field_23146)
                        .method_27346(base.method_27343().orElse(null))
                        .method_24391())
                .method_30974(base.method_30966())
                .method_30973(base.method_30970())
                .method_30972();
    }
}
