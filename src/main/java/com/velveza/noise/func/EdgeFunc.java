package com.velveza.noise.func;

/**
 * Ways to combine the distances to the nearest (f1) and second-nearest (f2) cell points into a
 * cell-edge value. Distances are in cell units, where one jittered point sits in each unit square,
 * so f1 rarely exceeds 1 and f2 rarely exceeds 1.25. Every result is clamped to 0..1.
 */
public enum EdgeFunc {
    /** The second-nearest distance alone: low around close pairs of points, high at sparse corners. */
    DISTANCE_2 {
        @Override
        public float apply(float f1, float f2) {
            return clamp(f2 * 0.8F);
        }
    },
    /** The mean of both distances: 0 at a point, rising towards the edges and corners. */
    DISTANCE_2_ADD {
        @Override
        public float apply(float f1, float f2) {
            return clamp((f1 + f2) * 0.5F);
        }
    },
    /** The gap between both distances: 0 exactly on an edge, highest at the points. */
    DISTANCE_2_SUB {
        @Override
        public float apply(float f1, float f2) {
            return clamp(f2 - f1);
        }
    },
    /** The product of both distances: 0 at a point, widest at the edges of large cells. */
    DISTANCE_2_MUL {
        @Override
        public float apply(float f1, float f2) {
            return clamp(f1 * f2);
        }
    },
    /** The ratio f1 / f2: 0 at a point and exactly 1 on an edge, whatever the cell size. */
    DISTANCE_2_DIV {
        @Override
        public float apply(float f1, float f2) {
            return f2 <= 0.0F ? 0.0F : clamp(f1 / f2);
        }
    };

    public abstract float apply(float f1, float f2);

    private static float clamp(float value) {
        return value < 0.0F ? 0.0F : Math.min(value, 1.0F);
    }
}
