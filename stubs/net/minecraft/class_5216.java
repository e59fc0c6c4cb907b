// Stand-in for Minecraft's DoublePerlinNoiseSampler (intermediary class_5216): only its NoiseParameters record (class_5487), the value type of the worldgen/noise registry.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

public class class_5216 {
    private class_5216() {}

    /** The first octave and the amplitude of each octave, as the worldgen/noise JSON gives them. */
    public record class_5487(int firstOctave, List<Double> amplitudes) {
        /** CODEC: {"firstOctave": int, "amplitudes": [numbers]} */
        public static final Codec<class_5487> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("firstOctave").forGetter(class_5487::firstOctave),
                Codec.DOUBLE.listOf().fieldOf("amplitudes").forGetter(class_5487::amplitudes)
        ).apply(instance, class_5487::new));
    }
}
