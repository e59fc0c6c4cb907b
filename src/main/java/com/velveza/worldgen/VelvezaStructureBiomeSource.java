package com.velveza.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_6544;
import net.minecraft.class_6880;

/**
 * The biome source structure placement sees: the same biomes as the Velveza climate source, picked
 * with its cheaper structure-search path instead of the border-blended surface lookup.
 */
public final class VelvezaStructureBiomeSource extends class_1966 {
    /**
     * Serialised as the wrapped climate source, so a round trip keeps every possible biome.
     */
    public static final MapCodec<VelvezaStructureBiomeSource> CODEC = VelvezaBiomeSource.CODEC.codec()
            .xmap(VelvezaStructureBiomeSource::new, source -> source.climate)
            .fieldOf("climate");

    private final VelvezaBiomeSource climate;

    public VelvezaStructureBiomeSource(VelvezaBiomeSource climate) {
        this.climate = climate;
    }

    @Override
    protected MapCodec<? extends class_1966> method_28442() {
        return CODEC;
    }

    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        return climate.method_28443().stream();
    }

    @Override
    public class_6880<class_1959> method_38109(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler) {
        return climate.structureSearchBiome(quartX, quartY, quartZ, sampler);
    }
}
