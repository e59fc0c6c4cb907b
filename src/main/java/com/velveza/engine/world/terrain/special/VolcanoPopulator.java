package com.velveza.engine.world.terrain.special;

import com.velveza.engine.Seed;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.settings.TerrainSettings;
import com.velveza.engine.world.terrain.TerrainType;
import com.velveza.engine.world.terrain.populator.TerrainPopulator;
import com.velveza.noise.Module;
import com.velveza.noise.Source;
import com.velveza.noise.domain.Domain;
import com.velveza.noise.util.NearestCells;
import com.velveza.noise.util.NoiseUtil;

/**
 * Volcanic land: cones on low, rough ground, one around each jittered point of a coarse grid, with
 * a crater at the top whose middle is the volcano's pipe.
 *
 * <p>A cone rises with concave flanks from its foot, RADIUS blocks from its point, to the rim of
 * its crater, and the crater sinks in a bowl towards the pipe. Cells inside the crater are
 * VOLCANO_PIPE, the others VOLCANO. Under the volcano settings section, the base scale multiplies
 * the base height, the vertical scale the relief and the horizontal scale the grid and the cones;
 * the global scales multiply the latter two as they do for every terrain.</p>
 */
public final class VolcanoPopulator extends TerrainPopulator {
    /**
     * In blocks: the grid the cone points lie on, a cone's foot radius and its crater radius. The
     * jitter keeps neighbouring points at least 200 blocks apart, so cones barely touch.
     */
    private static final float SPACING = 400F, RADIUS = 180F, CRATER = 14F, JITTER = 0.5F;
    /**
     * Normalised heights above the base: the cone's top before the crater is cut, the crater's
     * depth below its rim and the rough ground between cones.
     */
    private static final float PEAK = 0.4F, CRATER_DEPTH = 0.035F, GROUND = 0.04F;

    private final int seed;
    private final float frequency;
    private final float radius;
    private final float crater;
    private final float rim;
    private final float baseScale;
    private final float verticalScale;
    private final Domain warp;

    public VolcanoPopulator(Module base, Seed seed, TerrainSettings settings) {
        this(base, seed, settings.volcano, settings.general);
    }

    private VolcanoPopulator(Module base, Seed seed, TerrainSettings.Terrain section, TerrainSettings.General general) {
        super(TerrainType.VOLCANO, base, createGround(seed, scale(section, general)), section.weight);
        float scale = scale(section, general);
        this.seed = seed.next();
        this.frequency = 1F / (SPACING * scale);
        this.radius = RADIUS * scale;
        this.crater = CRATER * scale;
        this.rim = cone(crater);
        this.baseScale = section.baseScale;
        this.verticalScale = section.verticalScale * Math.max(0F, general.globalVerticalScale);
        // Bends the cones out of round by up to a fifth of their radius.
        this.warp = Domain.warp(Source.SIMPLEX, seed.next(), Math.round(RADIUS * scale), 2, RADIUS * scale * 0.2F);
    }

    @Override
    public void apply(Cell cell, float x, float z) {
        NearestCells cells = NearestCells.search(seed, warp.getX(0, x, z) * frequency,
                warp.getY(0, x, z) * frequency, JITTER);
        float distance = NoiseUtil.sqrt(cells.nearest()) / frequency;
        float relief;
        if (distance < crater) {
            // A bowl from the rim down to the pipe: 0.035 below the rim in the middle.
            float t = distance / crater;
            relief = rim - CRATER_DEPTH * (1F - t * t);
        } else {
            relief = cone(distance);
        }
        cell.value = base.getValue(0, x, z) * baseScale + (relief + variance.getValue(0, x, z)) * verticalScale;
        cell.terrain = distance < crater ? TerrainType.VOLCANO_PIPE : TerrainType.VOLCANO;
    }

    /**
     * The cone's height at a distance from its point: PEAK at the point, 0 from the foot on, with
     * concave flanks; halfway out it is about 0.14.
     */
    private float cone(float distance) {
        float t = NoiseUtil.clamp(1F - distance / radius, 0F, 1F);
        return PEAK * t * NoiseUtil.sqrt(t);
    }

    private static float scale(TerrainSettings.Terrain section, TerrainSettings.General general) {
        return Math.max(0.01F, section.horizontalScale) * Math.max(0.01F, general.globalHorizontalScale);
    }

    /**
     * Rough ground of old lava flows, at most GROUND high.
     */
    private static Module createGround(Seed seed, float scale) {
        return Source.build(seed.next(), Math.max(1, Math.round(120F * scale)), 3).gain(0.5).lacunarity(2.1).perlin()
                .scale(GROUND);
    }
}
