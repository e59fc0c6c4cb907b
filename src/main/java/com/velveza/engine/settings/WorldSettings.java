package com.velveza.engine.settings;

import com.velveza.engine.serialization.annotation.Comment;
import com.velveza.engine.serialization.annotation.Range;
import com.velveza.engine.serialization.annotation.Serializable;
import com.velveza.engine.world.continent.ContinentType;
import com.velveza.engine.world.continent.SpawnType;

/**
 * Settings for the world as a whole: its seed, its continents, its height levels and the
 * continent edge values that separate ocean from land.
 */
@Serializable
public class WorldSettings {
    /**
     * Transient, so Gson never reads it and the editor never lists it. The selected Minecraft seed
     * is written here when the engine settings are built.
     */
    public transient long seed = 0L;

    public Continent continent = new Continent();

    public Properties properties = new Properties();

    public ControlPoints controlPoints = new ControlPoints();

    @Serializable
    public static class Continent {
        /**
         * Transient, so Gson never reads it and the editor never lists it. The terrain overhaul
         * switch under experimental sets CELLULAR; otherwise the multi-continent layout is used.
         */
        public transient ContinentType continentType = ContinentType.MULTI;

        @Range(min = 100, max = 10000)
        @Comment("Typical distance in blocks across a continent, which also sets the reach of river networks.")
        public int continentScale = 3000;

        @Range(min = 0.0, max = 1.0)
        @Comment("How far continent cell centres stray from a regular grid.")
        public float continentJitter = 0.7F;

        @Range(min = 100, max = 4000)
        @Comment("Size in blocks of the cells that cellular continents are built from.")
        public int continentCellScale = 400;

        @Range(min = 0.0, max = 1.0)
        @Comment("Cell noise value above which a cellular continent cell becomes land.")
        public float continentLandThreshold = 0.525F;

        @Range(min = 0.0, max = 3.0)
        @Comment("Width of the blend between land and ocean cells, relative to the cell spacing.")
        public float continentCellFalloff = 1.0F;

        @Range(min = 0, max = 128)
        @Comment("Number of blocks that continent interiors rise above the base land level.")
        public int continentBaseHeight = 64;
    }

    @Serializable
    public static class Properties {
        @Comment("Whether the spawn search starts at the nearest continent centre or at the world origin.")
        public SpawnType spawnType = SpawnType.CONTINENT_CENTER;

        @Range(min = 64, max = 512)
        @Comment("Number of block levels the heightmap spans.")
        public int worldHeight = 256;

        @Range(min = 1, max = 255)
        @Comment("Block level of the sea surface.")
        public int seaLevel = 63;
    }

    /**
     * Continent edge values, from 0 in the open ocean to 1 deep inland, at which the coast bands
     * begin. Each value must be above the one before it.
     */
    @Serializable
    public static class ControlPoints {
        @Range(min = 0.0, max = 1.0)
        @Comment("Continent edge value below which the sea is deep ocean.")
        public float deepOcean = 0.12F;

        @Range(min = 0.0, max = 1.0)
        @Comment("Continent edge value where the shallow ocean ends and land can begin.")
        public float shallowOcean = 0.26F;

        @Range(min = 0.0, max = 1.0)
        @Comment("Continent edge value at which beaches give way to the coast.")
        public float beach = 0.33F;

        @Range(min = 0.0, max = 1.0)
        @Comment("Continent edge value at which the coast gives way to inland terrain.")
        public float coast = 0.44F;

        @Range(min = 0.0, max = 1.0)
        @Comment("Continent edge value above which terrain reaches its full inland height.")
        public float inland = 0.52F;
    }
}
