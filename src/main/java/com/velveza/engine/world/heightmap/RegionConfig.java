package com.velveza.engine.world.heightmap;

import com.velveza.noise.Module;

/**
 * Describes how land is divided into terrain regions: the seed and scale of the region cells, and
 * the two warp modules, in blocks, that bend the region borders by up to warpStrength blocks.
 */
public record RegionConfig(int seed, int scale, Module warpX, Module warpZ, double warpStrength) {
}
