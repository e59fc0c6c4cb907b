package com.velveza.engine.cell;

import com.velveza.engine.concurrent.Resource;
import com.velveza.engine.world.biome.type.BiomeType;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.engine.world.terrain.TerrainType;

import java.util.ArrayDeque;

/**
 * Everything the generator knows about one column. The heightmap, populators and filters write
 * the fields directly, and a fresh or reset cell holds the defaults below. Heights and most other
 * values are normalised to 0..1.
 */
public class Cell {
    /**
     * Each thread keeps its own free cells. A borrower that borrows again before closing gets a
     * second cell, so nested borrows never share one.
     */
    private static final ThreadLocal<ArrayDeque<Pooled>> POOL = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * The surface height, normalised by the world height.
     */
    public float value;
    /**
     * Never null; NONE until something classifies the cell.
     */
    public Terrain terrain = TerrainType.NONE;

    /**
     * 0 in open ocean rising to 1 deep inland, compared with the control points.
     */
    public float continentEdge;
    /**
     * The broad continental identity, 0..1, which raises continent interiors.
     */
    public float continentId;
    /**
     * The block position of the continent or plate centre the cell belongs to. Together they key
     * the cell's rivermap.
     */
    public int continentX;
    public int continentZ;

    /**
     * The terrain region's id, 0..1, and its edge value, 0 on the region border rising to 1 inside.
     */
    public float terrainRegionId;
    public float terrainRegionEdge;
    /**
     * The terrain region's centre as a PosUtil.pack of its block x and z.
     */
    public long terrainRegionCenter;

    /**
     * The climate class; GRASSLAND until the climate is applied, matching the neutral 0.5
     * temperature and moisture.
     */
    public BiomeType biome = BiomeType.GRASSLAND;
    public float temperature = 0.5F;
    public float moisture = 0.5F;
    /**
     * The biome region's id, 0..1, and its edge value, 0 on the region border rising to 1 inside.
     */
    public float biomeRegionId;
    public float biomeRegionEdge;
    /**
     * A 0..1 value that varies slowly across large areas and picks variants within a climate.
     */
    public float macroBiomeId;

    /**
     * The local slope; 0 is flat.
     */
    public float gradient;
    public float erosion;
    public float sediment;
    /**
     * Set where erosion must leave the column alone.
     */
    public boolean erosionMask;

    /**
     * 0 in a river channel rising to 1 away from rivers; 1 where no river is near.
     */
    public float riverMask = 1F;
    /**
     * The block level of the river or lake surface, or -1 when it is not known.
     */
    public int riverWaterLevel = -1;

    /**
     * Borrows a reset cell for the current thread. Closing the resource resets the cell and gives it
     * back, so it must not be used afterwards.
     */
    public static Resource<Cell> getResource() {
        ArrayDeque<Pooled> pool = POOL.get();
        Pooled pooled = pool.pollFirst();
        return pooled != null ? pooled : new Pooled(pool);
    }

    /**
     * Restores every field to the value a new cell has.
     */
    public void reset() {
        value = 0F;
        terrain = TerrainType.NONE;
        continentEdge = 0F;
        continentId = 0F;
        continentX = 0;
        continentZ = 0;
        terrainRegionId = 0F;
        terrainRegionEdge = 0F;
        terrainRegionCenter = 0L;
        biome = BiomeType.GRASSLAND;
        temperature = 0.5F;
        moisture = 0.5F;
        biomeRegionId = 0F;
        biomeRegionEdge = 0F;
        macroBiomeId = 0F;
        gradient = 0F;
        erosion = 0F;
        sediment = 0F;
        erosionMask = false;
        riverMask = 1F;
        riverWaterLevel = -1;
    }

    /**
     * Copies every field of the other cell into this one.
     */
    public void copyFrom(Cell other) {
        value = other.value;
        terrain = other.terrain;
        continentEdge = other.continentEdge;
        continentId = other.continentId;
        continentX = other.continentX;
        continentZ = other.continentZ;
        terrainRegionId = other.terrainRegionId;
        terrainRegionEdge = other.terrainRegionEdge;
        terrainRegionCenter = other.terrainRegionCenter;
        biome = other.biome;
        temperature = other.temperature;
        moisture = other.moisture;
        biomeRegionId = other.biomeRegionId;
        biomeRegionEdge = other.biomeRegionEdge;
        macroBiomeId = other.macroBiomeId;
        gradient = other.gradient;
        erosion = other.erosion;
        sediment = other.sediment;
        erosionMask = other.erosionMask;
        riverMask = other.riverMask;
        riverWaterLevel = other.riverWaterLevel;
    }

    /**
     * A cell lent out by getResource. It belongs to the pool of the thread that created it.
     */
    private static final class Pooled implements Resource<Cell> {
        private final Cell cell = new Cell();
        private final ArrayDeque<Pooled> pool;

        private Pooled(ArrayDeque<Pooled> pool) {
            this.pool = pool;
        }

        @Override
        public Cell get() {
            return cell;
        }

        @Override
        public void close() {
            cell.reset();
            pool.addFirst(this);
        }
    }
}
