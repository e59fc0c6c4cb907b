/*
 * Wraps a base populator and raises island land only in open-ocean cells, where a separate noise
 * field crosses a weight-dependent threshold. The mask is scaled by how deep in the ocean the cell
 * is and drives three overlapping bands: a shelf lifted toward water(-6), a coast toward
 * ground(1), and an interior at ground plus a rise plus the relief populator's height. The
 * continent edge, continent id and region edge are afterwards raised but never lowered. Relief
 * runs on a pooled scratch cell only where the interior band begins.
 */
package com.velveza.engine.world.terrain.special;

import com.velveza.engine.Seed;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.cell.Populator;
import com.velveza.engine.concurrent.Resource;
import com.velveza.engine.settings.TerrainSettings;
import com.velveza.engine.world.heightmap.ControlPoints;
import com.velveza.engine.world.heightmap.Levels;
import com.velveza.engine.world.terrain.populator.TerrainPopulator;
import com.velveza.noise.Module;
import com.velveza.noise.Source;
import com.velveza.noise.util.NoiseUtil;

/**
 * Adds deep-water islands without redrawing existing continents or coastlines.
 *
 * <p>The populator samples an island-only noise field, masks it by the ordinary ocean
 * distance and raises shelf, coast and interior heights, adding the selected terrain's
 * relief in the island interior.</p>
 */
public final class OceanIslandPopulator implements Populator {
    private static final int SHAPE_SEED_OFFSET = 31_771;
    /**
     * The mask bands are ordered: 0.015–0.30 shelf, 0.30–0.52 coast, 0.52–0.72 blend into interior
     * height.
     */
    private static final float MASK_START = 0.015f;
    private static final float SHELF_END = 0.300f;
    private static final float COAST_END = 0.520f;
    private static final float LAND_END = 0.720f;

    private final Populator base;
    private final TerrainPopulator relief;
    private final Levels levels;
    private final ControlPoints controlPoints;
    private final Module islandField;
    private final float islandWeight;

    public OceanIslandPopulator(Populator base, TerrainPopulator relief, Levels levels,
                                ControlPoints controlPoints, Seed seed, TerrainSettings.Terrain settings) {
        this(base, relief, levels, controlPoints,
            createIslandField(seed.offset(SHAPE_SEED_OFFSET), settings.horizontalScale),
            settings.weight);
    }

    /**
     * Accepts a prebuilt field so the mask can be driven without building noise.
     */
    OceanIslandPopulator(Populator base, TerrainPopulator relief, Levels levels,
                         ControlPoints controlPoints, Module islandField, float islandWeight) {
        this.base = base;
        this.relief = relief;
        this.levels = levels;
        this.controlPoints = controlPoints;
        this.islandField = islandField;
        this.islandWeight = NoiseUtil.clamp(islandWeight, 0.0f, 10.0f);
    }

    @Override
    public void apply(Cell cell, float x, float z) {
        base.apply(cell, x, z);
        // Cells at or beyond shallow ocean keep the base output, so existing coastlines stay as
        // they are.
        if (islandWeight <= 0.0f || cell.continentEdge >= controlPoints.shallowOcean) {
            return;
        }

        float originalEdge = cell.continentEdge;
        // Equals 1 at deep ocean and fades to 0 at shallow ocean, so islands vanish toward
        // continental shelves.
        float oceanAlpha = 1.0f - smoothStep(
            controlPoints.deepOcean, controlPoints.shallowOcean, originalEdge);
        float mask = islandMask(islandField.getValue(0, x, z), islandWeight) * oceanAlpha;
        if (mask <= MASK_START) {
            return;
        }

        float originalHeight = cell.value;
        float shelfAlpha = smoothStep(MASK_START, SHELF_END, mask);
        // The max ensures the shelf never lowers the existing seabed.
        float shelfTarget = Math.max(originalHeight, levels.water(-6));
        float shelfHeight = NoiseUtil.lerp(originalHeight, shelfTarget, shelfAlpha);

        float coastAlpha = smoothStep(SHELF_END, COAST_END, mask);
        float coastHeight = NoiseUtil.lerp(shelfHeight, levels.ground(1), coastAlpha);

        float reliefHeight = 0.0f;
        if (mask >= COAST_END) {
            // Below COAST_END, landAlpha is 0 and the relief would go unused, so it is skipped.
            try (Resource<Cell> resource = Cell.getResource()) {
                Cell reliefCell = resource.get();
                reliefCell.copyFrom(cell);
                relief.apply(reliefCell, x, z);
                reliefHeight = Math.max(0.0f, reliefCell.value - levels.ground);
            }
        }

        // The rise runs from 3 levels at mask 0.52 to 12 levels at mask 1, rounded to whole levels
        // before scaling.
        float coreRise = levels.scale(Math.round(3.0f + 9.0f * smoothStep(COAST_END, 1.0f, mask)));
        float interiorHeight = NoiseUtil.clamp(levels.ground + coreRise + reliefHeight, 0.0f, 1.0f);
        float landAlpha = smoothStep(COAST_END, LAND_END, mask);
        cell.value = NoiseUtil.lerp(coastHeight, interiorHeight, landAlpha);

        // Each max keeps the base values wherever they are already higher.
        cell.continentEdge = Math.max(originalEdge, islandContinentEdge(mask, controlPoints));
        cell.continentId = Math.max(cell.continentId, smoothStep(COAST_END, 1.0f, mask));
        cell.terrainRegionEdge = Math.max(cell.terrainRegionEdge, smoothStep(SHELF_END, LAND_END, mask));
    }

    static float islandMask(float field, float weight) {
        if (weight <= 0.0f) return 0.0f;
        // Weight 1 gives a threshold of 0.685 rising to 0.865; weight 8 gives 0.44, clamped to
        // 0.46, rising to 0.64. Higher weight therefore covers more area.
        float threshold = NoiseUtil.clamp(0.720f - weight * 0.035f, 0.460f, 0.715f);
        return smoothStep(threshold, Math.min(0.980f, threshold + 0.180f), field);
    }

    /**
     * Maps the mask piecewise onto the control-point scale: deep to shallow across the shelf,
     * shallow to coast across the coast band, then coast toward inland + 0.24.
     */
    private static float islandContinentEdge(float mask, ControlPoints points) {
        if (mask < SHELF_END) {
            return NoiseUtil.lerp(points.deepOcean, points.shallowOcean,
                smoothStep(MASK_START, SHELF_END, mask));
        }
        if (mask < COAST_END) {
            return NoiseUtil.lerp(points.shallowOcean, points.coast,
                smoothStep(SHELF_END, COAST_END, mask));
        }
        return NoiseUtil.lerp(points.coast, Math.min(1.0f, points.inland + 0.24f),
            smoothStep(COAST_END, 1.0f, mask));
    }

    private static Module createIslandField(Seed seed, float horizontalScale) {
        float scale = Math.max(0.1f, horizontalScale);
        // With scale 1 the broad layer spans 1850 units and the detail layer 620; the floors keep
        // small scales from collapsing.
        int broadScale = Math.max(64, Math.round(1_850.0f * scale));
        int detailScale = Math.max(32, Math.round(620.0f * scale));

        Module broad = Source.build(seed.next(), broadScale, 3)
            .gain(0.58)
            .lacunarity(2.05)
            .simplex()
            .warp(seed.next(), Math.max(32, broadScale / 2), 2, broadScale * 0.24);
        Module detail = Source.build(seed.next(), detailScale, 2)
            .gain(0.55)
            .lacunarity(2.20)
            .simplex()
            .warp(seed.next(), Math.max(16, detailScale / 2), 1, detailScale * 0.18);

        // Mixes 78% broad and 22% detail, clamped to [0, 1].
        return broad.scale(0.78).add(detail.scale(0.22)).clamp(0.0, 1.0);
    }

    private static float smoothStep(float min, float max, float value) {
        // An empty or inverted range acts as a hard step at max.
        if (max <= min) return value >= max ? 1.0f : 0.0f;
        float alpha = NoiseUtil.clamp((value - min) / (max - min), 0.0f, 1.0f);
        return NoiseUtil.interpHermite(alpha);
    }
}
