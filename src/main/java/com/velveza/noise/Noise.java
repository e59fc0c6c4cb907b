/*
 * Declares seeded 2D noise sampling, with a default 0 to 1 range.
 */
package com.velveza.noise;

public interface Noise {

    float getValue(int seed, float x, float y);

    default float maxValue() {
        return 1F;
    }

    default float minValue() {
        return 0F;
    }
}
