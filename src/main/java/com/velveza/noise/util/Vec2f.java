package com.velveza.noise.util;

/**
 * An immutable pair of floats. NoiseUtil.cell hands out shared instances, so the fields are
 * final.
 */
public final class Vec2f {
    public final float x;
    public final float y;

    public Vec2f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
