package com.velveza.engine.settings;

import com.velveza.engine.serialization.annotation.Comment;
import com.velveza.engine.serialization.annotation.Range;
import com.velveza.engine.serialization.annotation.Serializable;
import com.velveza.engine.world.terrain.formula.TerrainFormula;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for terrain: how terrain regions are laid out and blended, and one set of controls
 * for each terrain type.
 */
@Serializable
public class TerrainSettings {
    /**
     * Transient, so Gson never reads it and the editor never lists it. The terrain overhaul
     * switch under experimental turns it on, so terrain regions are blended by the terrain
     * blender.
     */
    public transient boolean useTerrainBlender = false;

    /**
     * Transient, so Gson never reads it and the editor never lists it. The terrain overhaul
     * switch fills it with the captured terrain formulas; an empty list means the built-in land
     * forms are used.
     */
    public transient List<TerrainFormula> formulas = new ArrayList<>();

    public General general = new General();

    public Terrain steppe = new Terrain();

    public Terrain plains = new Terrain();

    public Terrain hills = new Terrain();

    public Terrain dales = new Terrain();

    public Terrain plateau = new Terrain();

    public Terrain badlands = new Terrain();

    public Terrain torridonian = new Terrain();

    public Terrain mountains = new Terrain();

    public Terrain volcano = new Terrain();

    public Terrain islands = new Terrain();

    @Serializable
    public static class General {
        @Range(min = 100, max = 4000)
        @Comment("Average width in blocks of a region that holds one terrain type.")
        public int terrainRegionSize = 800;

        @Range(min = 0.0, max = 1.0)
        @Comment("How far terrain region centres stray from a regular grid.")
        public float terrainRegionJitter = 0.8F;

        @Range(min = 0.0, max = 1.0)
        @Comment("Width of the blend between neighbouring terrain regions, relative to the region size.")
        public float terrainRegionBlend = 0.4F;

        @Comment("Lets neighbouring terrain regions meet along irregular natural borders.")
        public boolean naturalTerrainTransitions = true;

        @Range(min = 0.0, max = 2.0)
        @Comment("Multiplies the height of every terrain type.")
        public float globalVerticalScale = 1.0F;

        @Range(min = 0.1, max = 5.0)
        @Comment("Multiplies the horizontal size of every terrain type.")
        public float globalHorizontalScale = 1.0F;
    }

    /**
     * Controls for one terrain type. Every control defaults to 1, and Gson creates the object
     * through its default constructor, so keys a preset leaves out keep that default.
     */
    @Serializable
    public static class Terrain {
        @Range(min = 0.0, max = 10.0)
        @Comment("How often this terrain type is chosen compared with the others, where 0 turns it off.")
        public float weight = 1.0F;

        @Range(min = 0.0, max = 2.0)
        @Comment("Multiplies the base height this terrain type rests on.")
        public float baseScale = 1.0F;

        @Range(min = 0.0, max = 2.0)
        @Comment("Multiplies the height of this terrain type's relief.")
        public float verticalScale = 1.0F;

        @Range(min = 0.1, max = 5.0)
        @Comment("Multiplies the horizontal size of this terrain type's features.")
        public float horizontalScale = 1.0F;
    }
}
