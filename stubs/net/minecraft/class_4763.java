// Stand-in for Minecraft's BiomeEffects (intermediary class_4763): a biome's colours and sounds.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

public class class_4763 {
    /**
     * The game's codec also reads optional particle, ambient_sound and additions_sound fields;
     * this one lacks them, so such keys are ignored.
     */
    static final Codec<class_4763> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("fog_color").forGetter(effects -> effects.fogColor),
            Codec.INT.fieldOf("water_color").forGetter(effects -> effects.waterColor),
            Codec.INT.fieldOf("water_fog_color").forGetter(effects -> effects.waterFogColor),
            Codec.INT.fieldOf("sky_color").forGetter(effects -> effects.skyColor),
            Codec.INT.optionalFieldOf("foliage_color").forGetter(effects -> effects.foliageColor),
            Codec.INT.optionalFieldOf("grass_color").forGetter(effects -> effects.grassColor),
            Codec.STRING.optionalFieldOf("grass_color_modifier", "none").forGetter(effects -> effects.grassColorModifier),
            class_4968.CODEC.optionalFieldOf("mood_sound").forGetter(effects -> effects.moodSound),
            class_5195.CODEC.optionalFieldOf("music").forGetter(effects -> effects.music)
    ).apply(instance, class_4763::new));

    final int fogColor;
    final int waterColor;
    final int waterFogColor;
    final int skyColor;
    final Optional<Integer> foliageColor;
    final Optional<Integer> grassColor;
    /**
     * Held as a plain string, so any value decodes, where the game's enum codec rejects names
     * other than none, dark_forest and swamp.
     */
    final String grassColorModifier;
    final Optional<class_4968> moodSound;
    final Optional<class_5195> music;

    class_4763(int fogColor, int waterColor, int waterFogColor, int skyColor, Optional<Integer> foliageColor,
               Optional<Integer> grassColor, String grassColorModifier, Optional<class_4968> moodSound,
               Optional<class_5195> music) {
        this.fogColor = fogColor;
        this.waterColor = waterColor;
        this.waterFogColor = waterFogColor;
        this.skyColor = skyColor;
        this.foliageColor = foliageColor;
        this.grassColor = grassColor;
        this.grassColorModifier = grassColorModifier;
        this.moodSound = moodSound;
        this.music = music;
    }

    /** Builder */
    public static class class_4764 {
        private Integer fogColor;
        private Integer waterColor;
        private Integer waterFogColor;
        private Integer skyColor;
        private Integer foliageColor;
        private Integer grassColor;
        private String grassColorModifier = "none";
        private class_4968 moodSound;
        private class_5195 music;

        public class_4764() {
        }

        /** fogColor */
        public class_4764 method_24392(int color) {
            fogColor = color;
            return this;
        }

        /** waterColor */
        public class_4764 method_24395(int color) {
            waterColor = color;
            return this;
        }

        /** waterFogColor */
        public class_4764 method_24397(int color) {
            waterFogColor = color;
            return this;
        }

        /** skyColor */
        public class_4764 method_30820(int color) {
            skyColor = color;
            return this;
        }

        /** moodSound */
        public class_4764 method_24943(class_4968 sound) {
            moodSound = sound;
            return this;
        }

        /** music; null means none */
        public class_4764 method_27346(class_5195 sound) {
            music = sound;
            return this;
        }

        // For class_5478's biomes, which set these as the real ones do.
        class_4764 foliage(int color) {
            foliageColor = color;
            return this;
        }

        class_4764 grass(int color) {
            grassColor = color;
            return this;
        }

        class_4764 grassModifier(String modifier) {
            grassColorModifier = modifier;
            return this;
        }

        /** build */
        public class_4763 method_24391() {
            if (fogColor == null) throw new IllegalStateException("Missing 'fog' color.");
            if (waterColor == null) throw new IllegalStateException("Missing 'water' color.");
            if (waterFogColor == null) throw new IllegalStateException("Missing 'water fog' color.");
            if (skyColor == null) throw new IllegalStateException("Missing 'sky' color.");
            return new class_4763(fogColor, waterColor, waterFogColor, skyColor, Optional.ofNullable(foliageColor),
                    Optional.ofNullable(grassColor), grassColorModifier, Optional.ofNullable(moodSound),
                    Optional.ofNullable(music));
        }
    }
}
