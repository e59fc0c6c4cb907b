package com.velveza.engine.world.biome.type;

/**
 * The climate class of a land cell. The biome source maps each one to concrete biomes, switching
 * over every constant, so a new constant needs a case there too.
 */
public enum BiomeType {
    TROPICAL_RAINFOREST,
    SAVANNA,
    DESERT,
    TEMPERATE_RAINFOREST,
    TEMPERATE_FOREST,
    GRASSLAND,
    COLD_STEPPE,
    STEPPE,
    TAIGA,
    TUNDRA,
    ALPINE
}
