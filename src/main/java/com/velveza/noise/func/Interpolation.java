package com.velveza.noise.func;

/**
 * Curves that turn the fractional position inside a lattice cell into a blend factor. Each maps
 * 0 to 0 and 1 to 1.
 */
public enum Interpolation {
    /** Straight blend; the slope jumps at lattice lines. */
    LINEAR {
        @Override
        public float apply(float t) {
            return t;
        }
    },
    /** 3t^2 - 2t^3: the slope is zero at both ends, so values join smoothly across cells. */
    CURVE3 {
        @Override
        public float apply(float t) {
            return t * t * (3.0F - 2.0F * t);
        }
    },
    /** 6t^5 - 15t^4 + 10t^3: the slope and the curvature are both zero at the ends. */
    CURVE5 {
        @Override
        public float apply(float t) {
            return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
        }
    };

    public abstract float apply(float t);
}
