package com.velveza.engine.world.rivermap.gen;

import com.velveza.noise.Source;
import com.velveza.noise.domain.Domain;

/**
 * The two domain warps of one rivermap. River channels are laid out in river space: a block
 * position moved by {@link #river}. Lakes are laid out in lake space: a river-space position moved
 * once more by {@link #lake}, which only roughens their outlines. Both warps grow with the
 * continent scale, so rivers on large continents wander further.
 */
public final class GenWarp {
    public final Domain river;
    public final Domain lake;

    public GenWarp(int seed, float continentScale) {
        // A warp folds space over itself once its shift grows too steep, which would copy a
        // channel into places it does not run. Shifts of a thirtieth of the bend spacing for
        // rivers and a sixteenth for lakes keep every stretch between about half and double. With
        // the default scale of 3000 the river warp bends every 500 blocks by up to 16 blocks, and
        // the lake warp every 100 blocks by up to 6.
        int riverScale = Math.max(64, Math.round(continentScale / 6.0F));
        float riverStrength = riverScale / 30.0F;
        int lakeScale = Math.max(32, Math.round(continentScale / 30.0F));
        float lakeStrength = lakeScale / 16.0F;
        // Domain.warp takes the next seed for its second axis, so the lake warp starts two on.
        this.river = Domain.warp(Source.SIMPLEX, seed, riverScale, 2, riverStrength);
        this.lake = Domain.warp(Source.SIMPLEX, seed + 2, lakeScale, 2, lakeStrength);
    }
}
