package com.velveza.engine.world.continent;

import com.velveza.engine.cell.Populator;
import com.velveza.engine.world.rivermap.Rivermap;

/**
 * The continent layout of a world. apply writes a cell's continentEdge (0 in open ocean rising to
 * 1 deep inland, compared with the control points), its continentId, and continentX and
 * continentZ, the block position of the centre of the continent or plate the cell belongs to.
 * That position keys the continent's rivers.
 */
public interface SimpleContinent extends Populator {
    /**
     * The continentEdge apply would write at this block position.
     */
    float getEdgeValue(float x, float z);

    /**
     * The centre of the continent nearest to this block position, as a PosUtil.pack of its block
     * x and z. The centre lies on land, so it can start the spawn search.
     */
    long getNearestCenter(float x, float z);

    /**
     * The rivers of the continent whose centre is at block x, z, as cells hold it in continentX
     * and continentZ.
     */
    Rivermap getRivermap(int x, int z);

    /**
     * How far, in blocks, the sea lies from the centre cx, cz along the unit direction dx, dz.
     */
    float getDistanceToOcean(int cx, int cz, float dx, float dz);

    /**
     * How far, in blocks, the continent's outline lies from the centre cx, cz along the unit
     * direction dx, dz.
     */
    float getDistanceToEdge(int cx, int cz, float dx, float dz);
}
