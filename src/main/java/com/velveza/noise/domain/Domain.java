package com.velveza.noise.domain;

import com.velveza.noise.Module;
import com.velveza.noise.Source;
import com.velveza.noise.source.NoiseSource;

/**
 * A domain warp: moves sample coordinates by two noise fields, one per axis. getX and getY
 * return the moved coordinates themselves, not the offsets.
 */
public final class Domain {
    private final Module x;
    private final Module y;
    private final Module strength;

    private Domain(Module x, Module y, Module strength) {
        this.x = x;
        this.y = y;
        this.strength = strength;
    }

    /**
     * Each axis moves by (2n - 1) * strength, where n is that axis' noise in 0..1, so the shift
     * lies within -strength..strength and averages about zero.
     */
    public static Domain warp(NoiseSource x, NoiseSource y, Module strength) {
        return new Domain(x, y, strength);
    }

    /**
     * Two noises of the given kind with features about scale units apart; the second axis uses
     * seed + 1 so the axes move independently.
     */
    public static Domain warp(Source type, int seed, int scale, int octaves, float strength) {
        NoiseSource x = new NoiseSource(type, Source.build(seed, scale, octaves));
        NoiseSource y = new NoiseSource(type, Source.build(seed + 1, scale, octaves));
        return new Domain(x, y, Source.constant(strength));
    }

    public float getX(int seed, float px, float pz) {
        return px + offset(x, seed, px, pz);
    }

    public float getY(int seed, float px, float pz) {
        return pz + offset(y, seed, px, pz);
    }

    private float offset(Module noise, int seed, float px, float pz) {
        return (noise.getValue(seed, px, pz) * 2.0F - 1.0F) * strength.getValue(seed, px, pz);
    }
}
