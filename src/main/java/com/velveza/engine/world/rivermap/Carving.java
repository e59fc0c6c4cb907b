package com.velveza.engine.world.rivermap;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.terrain.TerrainType;

/**
 * Gathers what every channel, lake and wetland of a rivermap does to one cell, then writes the
 * outcome back in one step. Each carver works from the cell's original height, so the result does
 * not depend on the order the carvers run in: heights combine by taking the lowest, the river mask
 * by taking the lowest, and where several waters claim the cell the nearest one sets its water
 * level (on a tie, the first). A lake claim beats a river claim, because a river running through a lake is part of it.
 */
public final class Carving {
    /**
     * The cell's height before any carving, normalised like Cell.value.
     */
    public float original;

    private boolean ocean;
    private float value;
    private float riverMask;

    private float riverRank;
    private int riverLevel;
    private float riverSurface;

    private float lakeRank;
    private int lakeLevel;
    private float lakeSurface;

    private float levee;
    private float wetland;

    /**
     * Starts over for a cell that already holds its base height and terrain.
     */
    public void begin(Cell cell) {
        original = cell.value;
        value = cell.value;
        riverMask = cell.riverMask;
        // Ocean cells may be lowered under a river mouth, but they keep their terrain.
        ocean = cell.terrain.isDeepOcean() || cell.terrain.isShallowOcean();
        riverRank = Float.POSITIVE_INFINITY;
        lakeRank = Float.POSITIVE_INFINITY;
        levee = Float.NEGATIVE_INFINITY;
        wetland = 0.0F;
    }

    /**
     * Lowers the cell to at most this height.
     */
    public void lower(float height) {
        if (height < value) {
            value = height;
        }
    }

    /**
     * Lowers the river mask to at most this value.
     */
    public void mask(float mask) {
        if (mask < riverMask) {
            riverMask = mask;
        }
    }

    /**
     * Offers the cell to a river channel whose water surface is at block level {@code level},
     * whose lowest normalised height is {@code surface}. The rank is the distance to the channel
     * relative to its width; the lowest rank wins.
     */
    public void river(float rank, int level, float surface) {
        if (rank < riverRank) {
            riverRank = rank;
            riverLevel = level;
            riverSurface = surface;
        }
    }

    /**
     * Offers the cell to a lake, like {@link #river}.
     */
    public void lake(float rank, int level, float surface) {
        if (rank < lakeRank) {
            lakeRank = rank;
            lakeLevel = level;
            lakeSurface = surface;
        }
    }

    /**
     * Asks for the cell to be raised to at least this height if it ends up as dry land, so water
     * standing above the surrounding land stays inside its banks.
     */
    public void levee(float height) {
        if (height > levee) {
            levee = height;
        }
    }

    /**
     * Offers the cell to a wetland; it becomes one where the strongest offer reaches 0.5.
     */
    public void wetland(float strength) {
        if (strength > wetland) {
            wetland = strength;
        }
    }

    /**
     * Writes the height, river mask, terrain and water level back to the cell. A claimed cell only
     * becomes water where its carved height lies below the claiming water's surface.
     */
    public void finish(Cell cell) {
        cell.value = value;
        cell.riverMask = riverMask;
        if (ocean) {
            return;
        }

        if (lakeRank != Float.POSITIVE_INFINITY && value < lakeSurface) {
            cell.terrain = TerrainType.LAKE;
            cell.riverWaterLevel = lakeLevel;
            return;
        }

        if (riverRank != Float.POSITIVE_INFINITY && value < riverSurface) {
            cell.terrain = TerrainType.RIVER;
            cell.riverWaterLevel = riverLevel;
            return;
        }

        if (value < levee) {
            cell.value = levee;
        }

        if (wetland >= 0.5F && cell.terrain.isOverground()) {
            cell.terrain = TerrainType.WETLAND;
        }
    }
}
