package com.velveza.engine.world.terrain;

/**
 * A named kind of terrain. Each instance is unique for its name, so terrains are compared by
 * identity. Instances come only from {@link TerrainType}, and a terrain registered under a parent
 * answers every predicate as its parent does, plus its own flags.
 */
public final class Terrain {
    static final int DEEP_OCEAN = 1;
    static final int SHALLOW_OCEAN = 1 << 1;
    static final int COAST = 1 << 2;
    static final int RIVER = 1 << 3;
    static final int LAKE = 1 << 4;
    static final int WETLAND = 1 << 5;
    static final int OVERGROUND = 1 << 6;
    static final int SUBMERGED = 1 << 7;
    static final int MOUNTAIN = 1 << 8;
    static final int VOLCANO = 1 << 9;

    private final String name;
    private final Terrain parent;
    private final int flags;

    /**
     * The parent's flags are folded in here, so every predicate is a single bit test.
     */
    Terrain(String name, Terrain parent, int flags) {
        this.name = name;
        this.parent = parent;
        this.flags = parent == null ? flags : parent.flags | flags;
    }

    public String getName() {
        return name;
    }

    /**
     * The terrain this one was registered under, or null for a top-level terrain.
     */
    public Terrain getParent() {
        return parent;
    }

    public boolean isDeepOcean() {
        return has(DEEP_OCEAN);
    }

    public boolean isShallowOcean() {
        return has(SHALLOW_OCEAN);
    }

    /**
     * Beaches and coasts. A coast may lie above or below the water line.
     */
    public boolean isCoast() {
        return has(COAST);
    }

    public boolean isRiver() {
        return has(RIVER);
    }

    public boolean isLake() {
        return has(LAKE);
    }

    public boolean isWetland() {
        return has(WETLAND);
    }

    /**
     * Land terrain, coasts and wetlands. Oceans, rivers and lakes are not overground.
     */
    public boolean isOverground() {
        return has(OVERGROUND);
    }

    /**
     * Terrain whose floor lies under water: oceans, rivers and lakes.
     */
    public boolean isSubmerged() {
        return has(SUBMERGED);
    }

    /**
     * Mountains, mountain chains and volcanoes.
     */
    public boolean isMountain() {
        return has(MOUNTAIN);
    }

    public boolean isVolcano() {
        return has(VOLCANO);
    }

    @Override
    public String toString() {
        return name;
    }

    private boolean has(int flag) {
        return (flags & flag) != 0;
    }
}
