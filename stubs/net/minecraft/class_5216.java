// Stand-in for Minecraft's DoublePerlinNoiseSampler (intermediary class_5216): only its NoiseParameters record (class_5487), the value type of the worldgen/noise registry.
package net.minecraft;

import java.util.List;

public class class_5216 {
    private class_5216() {}

    /** The first octave and the amplitude of each octave, as the worldgen/noise JSON gives them. */
    public record class_5487(int firstOctave, List<Double> amplitudes) {}
}
