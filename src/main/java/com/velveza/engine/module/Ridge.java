package com.velveza.engine.module;

import com.velveza.cereal.spec.DataSpec;
import com.velveza.cereal.spec.SpecName;
import com.velveza.cereal.value.DataObject;
import com.velveza.noise.Module;
import com.velveza.noise.Source;

/**
 * Ridged fractal noise, 0..1, that can be described as data: sharp crests along the zero lines
 * of the noise, with the finer octaves gathered on the crests.
 */
public final class Ridge implements Module, SpecName {
    private final Module source;

    public Ridge(int seed, int scale, int octaves, float gain, float lacunarity) {
        this.source = Source.build(seed, scale, octaves).gain(gain).lacunarity(lacunarity).ridge();
    }

    @Override
    public float getValue(int seed, float x, float z) {
        return source.getValue(seed, x, z);
    }

    @Override
    public String getSpecName() {
        return "Ridge";
    }

    /**
     * Keys: seed (added to the context seed), scale in blocks, octaves, gain and lacunarity.
     */
    public static DataSpec<Ridge> spec() {
        DataObject defaults = new DataObject()
                .add("seed", 0)
                .add("scale", 256)
                .add("octaves", 4)
                .add("gain", 0.5F)
                .add("lacunarity", 2.0F);
        return new DataSpec<>("Ridge", Ridge.class, defaults, (data, spec, context) -> new Ridge(
                data.getInt("seed") + context.getSeed(),
                data.getInt("scale"),
                data.getInt("octaves"),
                data.getFloat("gain"),
                data.getFloat("lacunarity")));
    }
}
