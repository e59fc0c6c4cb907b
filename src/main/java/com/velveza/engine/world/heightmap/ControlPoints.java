package com.velveza.engine.world.heightmap;

/**
 * Thresholds on a cell's continentEdge, which runs from 0 in open ocean to 1 deep inland. In
 * rising order: below deepOcean lies deep ocean, below shallowOcean shallow ocean, below beach the
 * beach, below coast the coast, and from inland on the land interior. The values come from the
 * settings section world.controlPoints.
 */
public final class ControlPoints {
    public final float deepOcean;
    public final float shallowOcean;
    public final float beach;
    public final float coast;
    public final float inland;

    public ControlPoints(float deepOcean, float shallowOcean, float beach, float coast, float inland) {
        this.deepOcean = deepOcean;
        this.shallowOcean = shallowOcean;
        this.beach = beach;
        this.coast = coast;
        this.inland = inland;
    }
}
