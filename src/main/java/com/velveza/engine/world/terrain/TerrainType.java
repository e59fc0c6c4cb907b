package com.velveza.engine.world.terrain;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of terrains, holding the built-in ones as constants. Terrain formulas may name new
 * terrains; those are registered on first use under a parent and share its predicates. The
 * registry is safe to use from several threads.
 */
public final class TerrainType {
    private static final ConcurrentHashMap<String, Terrain> REGISTRY = new ConcurrentHashMap<>();

    /**
     * A cell's terrain before anything has classified it. Every predicate is false.
     */
    public static final Terrain NONE = register("none", null, 0);

    public static final Terrain DEEP_OCEAN = register("deep_ocean", null, Terrain.DEEP_OCEAN | Terrain.SUBMERGED);
    public static final Terrain SHALLOW_OCEAN = register("shallow_ocean", null, Terrain.SHALLOW_OCEAN | Terrain.SUBMERGED);
    public static final Terrain COAST = register("coast", null, Terrain.COAST | Terrain.OVERGROUND);
    public static final Terrain BEACH = register("beach", COAST, 0);
    public static final Terrain RIVER = register("river", null, Terrain.RIVER | Terrain.SUBMERGED);
    public static final Terrain LAKE = register("lake", null, Terrain.LAKE | Terrain.SUBMERGED);
    public static final Terrain WETLAND = register("wetland", null, Terrain.WETLAND | Terrain.OVERGROUND);

    /**
     * Low land. Terrain formulas without a parent are registered under it.
     */
    public static final Terrain FLATS = register("flats", null, Terrain.OVERGROUND);
    public static final Terrain STEPPE = register("steppe", FLATS, 0);
    public static final Terrain PLAINS = register("plains", FLATS, 0);
    public static final Terrain PLATEAU = register("plateau", FLATS, 0);
    public static final Terrain BADLANDS = register("badlands", FLATS, 0);

    public static final Terrain HILLS = register("hills", null, Terrain.OVERGROUND);
    public static final Terrain DALES = register("dales", HILLS, 0);
    public static final Terrain TORRIDONIAN = register("torridonian", HILLS, 0);

    public static final Terrain MOUNTAINS = register("mountains", null, Terrain.OVERGROUND | Terrain.MOUNTAIN);
    public static final Terrain MOUNTAIN_CHAIN = register("mountain_chain", MOUNTAINS, 0);
    /**
     * Volcanoes are mountains too, so volcanic cells that do not form stone forest still reach
     * the mountain rules.
     */
    public static final Terrain VOLCANO = register("volcano", MOUNTAINS, Terrain.VOLCANO);
    public static final Terrain VOLCANO_PIPE = register("volcano_pipe", VOLCANO, 0);

    private TerrainType() {
    }

    /**
     * Returns the terrain registered under this name, or null when there is none.
     */
    public static Terrain get(String name) {
        return name == null ? null : REGISTRY.get(name);
    }

    /**
     * Returns the terrain registered under this name, registering it under the parent first if
     * needed. An existing terrain is returned as it is, whatever parent it was registered with.
     * Concurrent callers with the same name all receive the same instance.
     */
    public static Terrain getOrCreate(String name, Terrain parent) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(parent, "parent");
        return register(name, parent, 0);
    }

    private static Terrain register(String name, Terrain parent, int flags) {
        return REGISTRY.computeIfAbsent(name, key -> new Terrain(key, parent, flags));
    }
}
