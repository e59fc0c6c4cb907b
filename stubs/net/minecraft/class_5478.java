// Stand-in for Minecraft's OverworldBiomeCreator (intermediary class_5478): vanilla overworld biomes with their climate, colours and music; vanilla features and spawns are not stood in, so these biomes have none.
package net.minecraft;

/**
 * Builds overworld biomes from temperature, downfall, water colours, a sky colour derived from
 * temperature, and optional music. Unlike the game, which fills each biome with features and
 * carvers from the given lookups and with mob spawns, this stub ignores both lookups and flags
 * such as sunflower, iceSpikes and forest, and gives every biome empty generation and spawn
 * settings.
 */
public final class class_5478 {
    private static final int DEFAULT_WATER_COLOR = 4159204;
    private static final int DEFAULT_WATER_FOG_COLOR = 329011;

    private class_5478() {
    }

    /** createBeach */
    public static class_1959 method_30685(class_7871<class_6796> features, class_7871<class_2922<?>> carvers,
                                         boolean snowy, boolean stony) {
        float temperature = snowy ? 0.05F : stony ? 0.2F : 0.8F;
        return biome(true, temperature, snowy || stony ? 0.3F : 0.4F,
                effects(temperature, snowy ? 4020182 : DEFAULT_WATER_COLOR, DEFAULT_WATER_FOG_COLOR, null));
    }

    /** createRiver */
    public static class_1959 method_30686(class_7871<class_6796> features, class_7871<class_2922<?>> carvers, boolean frozen) {
        float temperature = frozen ? 0.0F : 0.5F;
        return biome(true, temperature, 0.5F,
                effects(temperature, frozen ? 3750089 : DEFAULT_WATER_COLOR, DEFAULT_WATER_FOG_COLOR, null));
    }

    /** createWindsweptHills */
    public static class_1959 method_30690(class_7871<class_6796> features, class_7871<class_2922<?>> carvers, boolean forest) {
        return biome(true, 0.2F, 0.3F, effects(0.2F, DEFAULT_WATER_COLOR, DEFAULT_WATER_FOG_COLOR, null));
    }

    /** createSavanna */
    public static class_1959 method_30694(class_7871<class_6796> features, class_7871<class_2922<?>> carvers,
                                         boolean windswept, boolean plateau) {
        // Every savanna variant is 2.0 since the 1.18 biome rework.
        return biome(false, 2.0F, 0.0F, effects(2.0F, DEFAULT_WATER_COLOR, DEFAULT_WATER_FOG_COLOR, null));
    }

    /** createBadlands */
    public static class_1959 method_30696(class_7871<class_6796> features, class_7871<class_2922<?>> carvers, boolean plateau) {
        return biome(false, 2.0F, 0.0F, effects(2.0F, DEFAULT_WATER_COLOR, DEFAULT_WATER_FOG_COLOR, music("music.overworld.badlands"))
                .foliage(10387789).grass(9470285));
    }

    /** createTaiga */
    public static class_1959 method_30699(class_7871<class_6796> features, class_7871<class_2922<?>> carvers, boolean snowy) {
        float temperature = snowy ? -0.5F : 0.25F;
        return biome(true, temperature, snowy ? 0.4F : 0.8F,
                effects(temperature, snowy ? 4020182 : DEFAULT_WATER_COLOR, DEFAULT_WATER_FOG_COLOR, null));
    }

    /** createPlains */
    public static class_1959 method_30701(class_7871<class_6796> features, class_7871<class_2922<?>> carvers,
                                         boolean sunflower, boolean snowy, boolean iceSpikes) {
        float temperature = snowy ? 0.0F : 0.8F;
        return biome(true, temperature, snowy ? 0.5F : 0.4F,
                effects(temperature, DEFAULT_WATER_COLOR, DEFAULT_WATER_FOG_COLOR, null));
    }

    /** createNormalForest */
    public static class_1959 method_30704(class_7871<class_6796> features, class_7871<class_2922<?>> carvers,
                                         boolean birch, boolean oldGrowth, boolean flower) {
        float temperature = birch ? 0.6F : 0.7F;
        return biome(true, temperature, birch ? 0.6F : 0.8F, effects(temperature, DEFAULT_WATER_COLOR,
                DEFAULT_WATER_FOG_COLOR, music(flower ? "music.overworld.flower_forest" : "music.overworld.forest")));
    }

    /** createSwamp */
    public static class_1959 method_30708(class_7871<class_6796> features, class_7871<class_2922<?>> carvers) {
        return biome(true, 0.8F, 0.9F, effects(0.8F, 6388580, 2302743, music("music.overworld.swamp"))
                .foliage(6975545).grassModifier("swamp"));
    }

    private static class_1959 biome(boolean precipitation, float temperature, float downfall, class_4763.class_4764 effects) {
        return new class_1959.class_1960()
                .method_48164(precipitation)
                .method_8747(temperature)
                .method_8727(downfall)
                .method_24379(effects.method_24391())
                .method_30974(class_5483.field_26646)
                .method_30973(class_5485.field_26416)
                .method_30972();
    }

    private static class_4763.class_4764 effects(float temperature, int waterColor, int waterFogColor, class_5195 music) {
        return new class_4763.class_4764()
                .method_24395(waterColor)
                .method_24397(waterFogColor)
                .method_24392(12638463)
                .method_30820(skyColor(temperature))
                .method_24943(class_4968.field_23146)
                .method_27346(music);
    }

    private static int skyColor(float temperature) {
        float f = class_3532.method_15363(temperature / 3.0F, -1.0F, 1.0F);
        return class_3532.method_15369(0.62222224F - f * 0.05F, 0.5F + f * 0.1F, 1.0F);
    }

    private static class_5195 music(String sound) {
        return new class_5195(class_2960.method_60655("minecraft", sound), 12000, 24000, false);
    }
}
