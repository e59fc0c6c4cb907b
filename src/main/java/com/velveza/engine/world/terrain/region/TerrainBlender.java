/*
 * Assigns every world position to a jittered Voronoi cell on a domain-warped grid, picks a terrain
 * populator for each cell by a weighted hash, and blends the heights of nearby cells' populators
 * by distance. apply drives the whole path: it warps the coordinates, findCells fills the
 * per-thread Workspace with candidate points and the two nearest, select maps cells to populators,
 * and evaluate runs each populator on a scratch copy, caching results per position. findCells
 * resets that cache, so evaluate results are only valid within the same apply call. Terrain type,
 * region id, edge and packed centre always come from the nearest cell.
 */
package com.velveza.engine.world.terrain.region;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.cell.Populator;
import com.velveza.engine.util.pos.PosUtil;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.engine.world.terrain.populator.TerrainPopulator;
import com.velveza.noise.Source;
import com.velveza.noise.domain.Domain;
import com.velveza.noise.util.NoiseUtil;
import com.velveza.noise.util.Vec2f;

import java.util.List;

/**
 * Interpolates weighted terrain populators across jittered, domain-warped Voronoi regions.
 *
 * <p>Cells near region borders blend the outputs of neighbouring regions by distance;
 * interiors retain the centre region's terrain output.</p>
 */
public final class TerrainBlender implements Populator {
    private static final int REGION_SEED_OFFSET = 21491124;
    private static final int WARP_SEED_OFFSET = 12678;

    private final int seed;
    private final float frequency;
    private final float coordinateScale;
    private final float jitter;
    private final float blending;
    private final boolean naturalTransitions;
    private final Domain warp;
    private final TerrainPopulator[] terrains;
    private final float[] upperWeights;
    private final float totalWeight;
    /**
     * Each thread gets its own Workspace, so concurrent apply calls never share the candidate
     * arrays or the sample cache.
     */
    private final ThreadLocal<Workspace> local = ThreadLocal.withInitial(Workspace::new);

    public TerrainBlender(int seed, int scale, float coordinateScale, float jitter, float blending,
                          List<TerrainPopulator> input) {
        this(seed, scale, coordinateScale, jitter, blending, false, input);
    }

    public TerrainBlender(int seed, int scale, float coordinateScale, float jitter, float blending,
                          boolean naturalTransitions, List<TerrainPopulator> input) {
        this.seed = seed + REGION_SEED_OFFSET;
        this.coordinateScale = Math.max(0.01F, coordinateScale);
        // coordinateScale is floored at 0.01; for example scale 400 with coordinateScale 2 gives
        // 200, so frequency is 0.005 and one grid unit spans 200 warped units.
        int formulaSpaceScale = Math.max(1, Math.round(scale / this.coordinateScale));
        frequency = 1.0f / formulaSpaceScale;
        this.jitter = NoiseUtil.clamp(jitter, 0.0f, 1.0f);
        // The lower bound of 0.05 keeps the blend radius above zero in the default mode.
        this.blending = NoiseUtil.clamp(blending, 0.05f, 1.0f);
        this.naturalTransitions = naturalTransitions;
        // Populators with zero or negative weight are dropped here, so select can never return
        // them.
        terrains = input.stream()
            .filter(value -> value.getWeight() > 0.0f)
            .toArray(TerrainPopulator[]::new);
        if (terrains.length == 0) {
            throw new IllegalArgumentException("Terrain blender requires at least one weighted terrain");
        }
        // Cumulative weights: weights 1 and 3 give upper bounds 1 and 4, with a total of 4.
        upperWeights = new float[terrains.length];
        float sum = 0.0f;
        for (int i = 0; i < terrains.length; i++) {
            sum += terrains[i].getWeight();
            upperWeights[i] = sum;
        }
        totalWeight = sum;
        // This uses the constructor parameter, not the offset field, so the warp seed differs from
        // the region seed.
        warp = Domain.warp(Source.SIMPLEX, seed + WARP_SEED_OFFSET, formulaSpaceScale, 3, formulaSpaceScale / 2.5f);
    }

    @Override
    public void apply(Cell cell, float x, float z) {
        Workspace workspace = local.get();
            // Multiplying by frequency turns warped coordinates into grid units, one unit per
            // region cell.
            float rx = warp.getX(0, x, z) * frequency;
            float rz = warp.getY(0, x, z) * frequency;

            findCells(rx, rz, workspace);
            int centre = workspace.closest;
            TerrainPopulator centreTerrain = select(workspace.cellX[centre], workspace.cellZ[centre]);
            Sample centreSample = evaluate(centreTerrain, cell, x, z, workspace);

            // Distances are stored squared, so square roots are taken here. With blending 0.3 and
            // an average of 0.5, the radius is 0.15 and the start is 0.35, so points whose nearest
            // distance is at most 0.35 keep the centre value unblended.
            float nearest = distance(workspace.distances[centre]);
            float second = distance(workspace.distances[workspace.second]);
            float borderDistance = Math.max(0.0001f, (nearest + second) * 0.5f);
            float blendRadius = borderDistance * blending;
            float blendStart = borderDistance - blendRadius;
            if (naturalTransitions) {
                // Always blend, but limit neighbouring influence to a finite radius
                // beyond the nearest region point.
                blendRadius = Math.max(0.0001f, Math.min(1.6f - nearest, blending * 0.75f));
                blendStart = -1.0f;
            }

            float value;
            if (nearest <= blendStart) {
                value = centreSample.value;
            } else {
                float sum = 0.0f;
                float sumWeight = 0.0f;
                // The centre cell has delta 0 and therefore weight 1; other candidates contribute
                // only within blendRadius of the nearest distance.
                for (int i = 0; i < workspace.cellCount; i++) {
                    float weight = blendWeight(distance(workspace.distances[i]), nearest, blendRadius);
                    if (weight <= 0.0f) {
                        continue;
                    }

                    TerrainPopulator terrain = select(workspace.cellX[i], workspace.cellZ[i]);
                    // If the same populator already ran for this position, the cached sample is
                    // reused, so several cells sharing one terrain cost a single evaluation.
                    Sample sampled = evaluate(terrain, cell, x, z, workspace);
                    sum += sampled.value * weight;
                    sumWeight += weight;
                }
                value = sumWeight == 0.0f ? centreSample.value : sum / sumWeight;
            }

            int cx = workspace.cellX[centre];
            int cz = workspace.cellZ[centre];
            // Uses a different hash seed than select (31 versus 73), so the region identity does
            // not track the terrain choice.
            float identity = unitValue(seed + 31, cx, cz);
            // For example, nearest 0.3 and second 0.5 give 0.2 / 0.8 = 0.25, then 0.5625 after
            // scaling. Equal distances, which occur on the border, give 0.
            float edge = (second - nearest) / Math.max(0.0001f, second + nearest);
            edge = NoiseUtil.clamp(edge * 2.25f, 0.0f, 1.0f);

            cell.value = NoiseUtil.clamp(value, 0.0f, 1.0f);
            cell.terrain = centreSample.terrain;
            cell.terrainRegionId = identity;
            cell.terrainRegionEdge = edge;
            // Dividing by frequency returns the point to warped units, and multiplying by
            // coordinateScale returns it to world units before packing.
            cell.terrainRegionCenter = PosUtil.pack(
                Math.round(workspace.pointX[centre] / frequency * coordinateScale),
                Math.round(workspace.pointZ[centre] / frequency * coordinateScale));
    }

    private void findCells(float x, float z, Workspace output) {
        int centreX = NoiseUtil.floor(x);
        int centreZ = NoiseUtil.floor(z);
        output.closest = -1;
        output.second = -1;
        float nearest = Float.MAX_VALUE;
        float second = Float.MAX_VALUE;
        int index = 0;

        // Radius 1 scans 3×3 = 9 cells and radius 3 scans 7×7 = 49 cells, which sets the Workspace
        // array size.
        int radius = naturalTransitions ? 3 : 1;
        for (int cz = centreZ - radius; cz <= centreZ + radius; cz++) {
            for (int cx = centreX - radius; cx <= centreX + radius; cx++, index++) {
                Vec2f random = NoiseUtil.cell(seed, cx, cz);
                float px = cx + random.x * jitter;
                float pz = cz + random.y * jitter;
                float distance = NoiseUtil.dist2(x, z, px, pz);
                output.cellX[index] = cx;
                output.cellZ[index] = cz;
                output.pointX[index] = px;
                output.pointZ[index] = pz;
                output.distances[index] = distance;
                // Tracks the nearest and second-nearest in one pass; a new nearest demotes the
                // previous nearest to second.
                if (distance < nearest) {
                    second = nearest;
                    output.second = output.closest;
                    nearest = distance;
                    output.closest = index;
                } else if (distance < second) {
                    second = distance;
                    output.second = index;
                }
            }
        }
        output.cellCount = index;
        // Cached samples belong to the previous position and must not be reused.
        output.clearSamples();
    }

    private TerrainPopulator select(int cellX, int cellZ) {
        // Weighted pick: with upper bounds 1 and 4, a target of 2.5 selects the second populator.
        // The final return covers a target that rounding leaves above the last bound.
        float target = unitValue(seed + 73, cellX, cellZ) * totalWeight;
        for (int i = 0; i < upperWeights.length; i++) {
            if (target <= upperWeights[i]) return terrains[i];
        }
        return terrains[terrains.length - 1];
    }

    private static Sample evaluate(TerrainPopulator terrain, Cell source, float x, float z,
                                   Workspace workspace) {
        for (int i = 0; i < workspace.sampleCount; i++) {
            if (workspace.sampledTerrains[i] == terrain) {
                return workspace.samples[i];
            }
        }
        Cell scratch = workspace.scratch;
        // Each populator starts from the same incoming cell state without touching the real cell;
        // only value and terrain are kept.
        scratch.copyFrom(source);
        terrain.apply(scratch, x, z);
        // Samples are preallocated and overwritten. Each candidate adds at most one sample, so 49
        // slots suffice.
        Sample sample = workspace.samples[workspace.sampleCount];
        sample.value = scratch.value;
        sample.terrain = scratch.terrain;
        workspace.sampledTerrains[workspace.sampleCount] = terrain;
        workspace.sampleCount++;
        return sample;
    }

    private static float distance(float squared) {
        return NoiseUtil.sqrt(squared);
    }

    /**
     * Weight is 1 at or inside the nearest distance and 0 at or beyond range. For delta 0.05 and
     * range 0.15, the linear weight is 0.667, squared 0.444; in natural mode the quintic gives
     * 0.790, squared 0.624.
     */
    private float blendWeight(float distance, float origin, float range) {
        float delta = distance - origin;
        if (delta <= 0.0f) return 1.0f;
        if (delta >= range || range <= 0.0f) return 0.0f;

        float weight = 1.0f - delta / range;
        if (naturalTransitions) {
            // Quintic smoothstep softens the falloff across the blend radius.
            float smooth = weight * weight * weight
                * (weight * (weight * 6.0f - 15.0f) + 10.0f);
            return smooth * smooth;
        }
        return weight * weight;
    }

    private static float unitValue(int seed, int x, int z) {
        return 0.5f + NoiseUtil.valCoord2D(seed, x, z) * 0.5f;
    }

    private static final class Workspace {
        private final int[] cellX = new int[49];
        private final int[] cellZ = new int[49];
        private final float[] pointX = new float[49];
        private final float[] pointZ = new float[49];
        private final float[] distances = new float[49];
        private final TerrainPopulator[] sampledTerrains = new TerrainPopulator[49];
        private final Sample[] samples = new Sample[49];
        private final Cell scratch = new Cell();
        private int closest;
        private int second;
        private int sampleCount;
        private int cellCount;

        private Workspace() {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = new Sample();
            }
        }

        private void clearSamples() {
            sampleCount = 0;
        }
    }

    private static final class Sample {
        private float value;
        private Terrain terrain;
    }
}
