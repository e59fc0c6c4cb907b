// Stand-in for Minecraft's Biome (intermediary class_1959): climate, effects and generation settings, with the biome codecs.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/** Mob spawns and carvers are neither read nor written by these codecs. */
public final class class_1959 {
    /**
     * Any temperature_modifier string is accepted and kept as is; the game's codec decodes it into
     * its modifier enum and fails on an unknown name.
     */
    private static final MapCodec<Weather> WEATHER = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.fieldOf("has_precipitation").forGetter(Weather::hasPrecipitation),
            Codec.FLOAT.fieldOf("temperature").forGetter(Weather::temperature),
            Codec.STRING.optionalFieldOf("temperature_modifier", "none").forGetter(Weather::temperatureModifier),
            Codec.FLOAT.fieldOf("downfall").forGetter(Weather::downfall)
    ).apply(instance, Weather::new));

    /** CODEC */
    public static final Codec<class_1959> field_25819 = RecordCodecBuilder.create(instance -> instance.group(
            WEATHER.forGetter(biome -> biome.weather),
            class_4763.CODEC.fieldOf("effects").forGetter(biome -> biome.effects),
            class_5485.FEATURES.forGetter(biome -> biome.generationSettings.method_30983())
    ).apply(instance, (weather, effects, features) ->
            new class_1959(weather, effects, new class_5485(features), class_5483.field_26646)));

    /** REGISTRY_CODEC: a biome written as its id */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<class_6880<class_1959>> field_24677 =
            class_5381.method_29749((class_5321) class_7924.field_41236, field_25819);

    /** REGISTRY_ENTRY_LIST_CODEC: "#tag", an id or a list of ids */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<class_6885<class_1959>> field_26750 = class_6895.method_40340((class_5321) class_7924.field_41236);

    private final Weather weather;
    private final class_4763 effects;
    private final class_5485 generationSettings;
    /**
     * Biomes decoded by field_25819 always get class_5483.field_26646 here, while the game's biome
     * codec reads the spawn settings from the input.
     */
    private final class_5483 spawnSettings;

    private class_1959(Weather weather, class_4763 effects, class_5485 generationSettings, class_5483 spawnSettings) {
        this.weather = weather;
        this.effects = effects;
        this.generationSettings = generationSettings;
        this.spawnSettings = spawnSettings;
    }

    /** getTemperature: the base temperature */
    public float method_8712() {
        return weather.temperature();
    }

    /** getFogColor */
    public int method_24376() {
        return effects.fogColor;
    }

    /** getWaterColor */
    public int method_8687() {
        return effects.waterColor;
    }

    /** getWaterFogColor */
    public int method_8713() {
        return effects.waterFogColor;
    }

    /** getMusic */
    public Optional<class_5195> method_27343() {
        return effects.music;
    }

    /** getSpawnSettings */
    public class_5483 method_30966() {
        return spawnSettings;
    }

    /** getGenerationSettings */
    public class_5485 method_30970() {
        return generationSettings;
    }

    private record Weather(boolean hasPrecipitation, float temperature, String temperatureModifier, float downfall) {
    }

    /** Builder */
    public static class class_1960 {
        private Boolean precipitation;
        private Float temperature;
        private Float downfall;
        private class_4763 effects;
        private class_5483 spawnSettings;
        private class_5485 generationSettings;

        public class_1960() {
        }

        /** precipitation */
        public class_1960 method_48164(boolean precipitation) {
            this.precipitation = precipitation;
            return this;
        }

        /** temperature */
        public class_1960 method_8747(float temperature) {
            this.temperature = temperature;
            return this;
        }

        /** downfall */
        public class_1960 method_8727(float downfall) {
            this.downfall = downfall;
            return this;
        }

        /** effects */
        public class_1960 method_24379(class_4763 effects) {
            this.effects = effects;
            return this;
        }

        /** spawnSettings */
        public class_1960 method_30974(class_5483 spawnSettings) {
            this.spawnSettings = spawnSettings;
            return this;
        }

        /** generationSettings */
        public class_1960 method_30973(class_5485 generationSettings) {
            this.generationSettings = generationSettings;
            return this;
        }

        /** build */
        public class_1959 method_30972() {
            if (precipitation == null || temperature == null || downfall == null || effects == null
                    || spawnSettings == null || generationSettings == null) {
                throw new IllegalStateException("You are missing parameters to build a proper biome\n" + this);
            }
            // The modifier is always none from this builder, which has no counterpart of the game
            // builder's temperatureModifier setter.
            return new class_1959(new Weather(precipitation, temperature, "none", downfall), effects,
                    generationSettings, spawnSettings);
        }

        @Override
        public String toString() {
            return "BiomeBuilder{\nhasPrecipitation=" + precipitation + ",\ntemperature=" + temperature
                    + ",\ndownfall=" + downfall + ",\nspecialEffects=" + effects + ",\nmobSpawnSettings="
                    + spawnSettings + ",\ngenerationSettings=" + generationSettings + ",\n}";
        }
    }
}
