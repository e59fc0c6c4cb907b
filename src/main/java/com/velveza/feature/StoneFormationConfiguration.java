/*
 * Settings for a stone formation feature: a palette of block states, height and radius ranges, a
 * sharpness chance, a curve strength, and layered and terraced flags. The codec bounds each number
 * (heights 2 to 40, radii 1 to 10, sharp chance 0 to 1, curve strength 0 to 0.35) and defaults
 * both flags to false when omitted. The compact constructor then enforces the cross-field rules
 * that the codec cannot check field by field.
 */
package com.velveza.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_2680;
import net.minecraft.class_3037;

public record StoneFormationConfiguration(
        List<class_2680> palette,
        int minHeight,
        int maxHeight,
        int minRadius,
        int maxRadius,
        float sharpChance,
        float curveStrength,
        boolean layered,
        boolean terraced) implements class_3037 {

    /**
     * Every field except the two flags is required, so a missing palette or bound fails decoding.
     */
    public static final Codec<StoneFormationConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    class_2680.field_24734.listOf().fieldOf("palette").forGetter(StoneFormationConfiguration::palette),
                    Codec.intRange(2, 40).fieldOf("min_height").forGetter(StoneFormationConfiguration::minHeight),
                    Codec.intRange(2, 40).fieldOf("max_height").forGetter(StoneFormationConfiguration::maxHeight),
                    Codec.intRange(1, 10).fieldOf("min_radius").forGetter(StoneFormationConfiguration::minRadius),
                    Codec.intRange(1, 10).fieldOf("max_radius").forGetter(StoneFormationConfiguration::maxRadius),
                    Codec.floatRange(0.0F, 1.0F).fieldOf("sharp_chance").forGetter(StoneFormationConfiguration::sharpChance),
                    Codec.floatRange(0.0F, 0.35F).fieldOf("curve_strength").forGetter(StoneFormationConfiguration::curveStrength),
                    Codec.BOOL.optionalFieldOf("layered", false).forGetter(StoneFormationConfiguration::layered),
                    Codec.BOOL.optionalFieldOf("terraced", false).forGetter(StoneFormationConfiguration::terraced))
            .apply(instance, StoneFormationConfiguration::new));

    /**
     * For callers that need neither flag; false for both matches the codec defaults.
     */
    public StoneFormationConfiguration(
            List<class_2680> palette,
            int minHeight,
            int maxHeight,
            int minRadius,
            int maxRadius,
            float sharpChance,
            float curveStrength) {
        this(palette, minHeight, maxHeight, minRadius, maxRadius, sharpChance, curveStrength, false, false);
    }

    public StoneFormationConfiguration {
        // The stored palette is an immutable copy, so later changes to the caller's list do not
        // reach the record.
        palette = List.copyOf(palette);
        if (palette.isEmpty()) {
            throw new IllegalArgumentException("A stone formation requires at least one material");
        }
        // Equal bounds are allowed, such as minHeight 5 and maxHeight 5. Input with min_radius 6
        // and max_radius 4 passes the codec ranges but throws here when the record is built.
        if (minHeight > maxHeight || minRadius > maxRadius) {
            throw new IllegalArgumentException("Stone formation minimum exceeds maximum");
        }
    }
}
