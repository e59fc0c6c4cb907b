package com.velveza.engine.world.continent.simple;

import com.velveza.engine.Seed;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.settings.WorldSettings;
import com.velveza.engine.util.pos.PosUtil;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.continent.advanced.AbstractContinent;
import com.velveza.engine.world.rivermap.Rivermap;
import com.velveza.noise.Module;
import com.velveza.noise.Source;
import com.velveza.noise.domain.Domain;
import com.velveza.noise.util.NoiseUtil;
import com.velveza.noise.util.Vec2f;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Lays out many continents, one per cell of a jittered grid whose cells are continentScale blocks
 * wide, with ocean along the cell borders. Some cells hold no continent at all, which opens wider
 * oceans between the others.
 *
 * <p>A cell's continentEdge grows with the distance to its cell border: it is 0 up to the cell's
 * coast offset, so neighbouring cells always meet in open ocean, and then rises by 1 every RAMP
 * cell units, scaled by a shoreline noise that pushes the coast in and out. A broad and a detail
 * warp bend the straight cell borders into irregular outlines.</p>
 */
public class ContinentGenerator extends AbstractContinent {
    /**
     * Cells whose roll falls below this hold only ocean.
     */
    private static final float OCEAN_CHANCE = 0.25F;
    /**
     * Distances are in cell units, where 1 is continentScale blocks. The coast offset of a cell
     * lies between MIN_OFFSET and MIN_OFFSET + OFFSET_RANGE; e.g. scale 3000 gives 90 to 270 blocks
     * of open ocean on each side of a border.
     */
    private static final float MIN_OFFSET = 0.03F;
    private static final float OFFSET_RANGE = 0.06F;
    private static final float MIN_CROWDED_OFFSET = 0.02F;
    /**
     * A crowded cell keeps at least this much room between its coast offset and its point where it
     * can, so its centre lies on land whatever the shoreline noise does.
     */
    private static final float MIN_LAND_RADIUS = 0.2F;
    /**
     * Past the offset the edge rises by 1 over this distance, e.g. 750 blocks at scale 3000,
     * before the shoreline noise scales it.
     */
    private static final float RAMP = 0.25F;
    /**
     * The shoreline noise scales the edge by 1 - SHORELINE up to 1 + SHORELINE, which moves the
     * coast in and out and cuts bays and headlands. Scaling keeps the edge at 0 wherever it was 0,
     * so neighbouring cells still meet in open ocean.
     */
    private static final float SHORELINE = 0.6F;
    /**
     * continentId starts where the unclamped edge reaches ID_START, behind the coast, and reaches
     * 1 ID_RAMP further in.
     */
    private static final float ID_START = 0.5F;
    private static final float ID_RAMP = 0.6F;
    /**
     * The largest shift of the broad and the detail warp, as shares of a cell.
     */
    private static final float WARP = 0.6F;
    private static final float DETAIL_WARP = 0.1F;
    private static final int SEARCH_RADIUS = 2;
    private static final int CANDIDATES = (SEARCH_RADIUS * 2 + 1) * (SEARCH_RADIUS * 2 + 1);
    /**
     * How many cell rings getNearestCenter searches for land before it gives up.
     */
    private static final int CENTER_SEARCH_RADIUS = 32;
    private static final int WARP_INVERSION_STEPS = 8;

    private final int pointSeed;
    private final int landSeed;
    private final int offsetSeed;
    private final int continentScale;
    private final float frequency;
    private final Domain warp;
    private final Domain detailWarp;
    private final Module shorelineNoise;
    /**
     * Cell centres in blocks, keyed by PosUtil.pack of the cell. A centre depends only on the cell
     * and the seeds, so concurrent callers that both compute one store the same value.
     */
    private final ConcurrentHashMap<Long, Long> centres = new ConcurrentHashMap<>();
    /**
     * sample() fills and returns the thread's own Sample, so its fields must be read before the
     * next sample() on the same thread.
     */
    private final ThreadLocal<Sample> localSample = ThreadLocal.withInitial(Sample::new);

    public ContinentGenerator(Seed seed, GeneratorContext context) {
        super(seed, context);
        WorldSettings.Continent settings = context.settings.world.continent;
        // The order of seed.next() calls fixes every derived seed.
        pointSeed = seed.next();
        landSeed = seed.next();
        offsetSeed = seed.next();
        continentScale = Math.max(100, settings.continentScale);
        frequency = 1F / continentScale;
        // The broad warp bends the cell borders by up to 60% of a cell; the detail warp, a quarter
        // as wide, breaks up what is left of their straight runs.
        warp = Domain.warp(Source.PERLIN, seed.next(), continentScale, 3, continentScale * WARP);
        detailWarp = Domain.warp(Source.PERLIN, seed.next(), Math.max(1, continentScale / 4), 2,
                continentScale * DETAIL_WARP);
        shorelineNoise = Source.build(seed.next(), Math.max(1, continentScale / 3), 4).perlin();
    }

    @Override
    public void apply(Cell cell, float x, float z) {
        Sample sample = sample(x, z, localSample.get());
        cell.continentEdge = sample.edge;
        cell.continentId = sample.id;
        long centre = getCentre(sample.ownerX, sample.ownerZ);
        cell.continentX = PosUtil.unpackLeft(centre);
        cell.continentZ = PosUtil.unpackRight(centre);
    }

    @Override
    public float getEdgeValue(float x, float z) {
        return sample(x, z, localSample.get()).edge;
    }

    @Override
    public long getNearestCenter(float x, float z) {
        Sample sample = sample(x, z, localSample.get());
        int cellX = sample.nearestX, cellZ = sample.nearestZ;
        if (isLand(cellX, cellZ)) return getCentre(cellX, cellZ);
        float qx = sample.qx, qz = sample.qz;
        // Rings are scanned outwards; the nearest land point of the first ring holding land wins,
        // and ties keep the first cell in scan order.
        for (int r = 1; r <= CENTER_SEARCH_RADIUS; r++) {
            float best = Float.MAX_VALUE;
            int bestX = 0, bestZ = 0;
            for (int dz = -r; dz <= r; dz++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    int cx = cellX + dx, cz = cellZ + dz;
                    if (!isLand(cx, cz)) continue;
                    Vec2f offset = NoiseUtil.cell(pointSeed, cx, cz);
                    float distance = NoiseUtil.dist2(qx, qz, cx + offset.x * jitter, cz + offset.y * jitter);
                    if (distance < best) {
                        best = distance;
                        bestX = cx;
                        bestZ = cz;
                    }
                }
            }
            if (best < Float.MAX_VALUE) return getCentre(bestX, bestZ);
        }
        // With a quarter of the cells ocean, 32 rings without land do not happen in practice.
        return getCentre(cellX, cellZ);
    }

    @Override
    public Rivermap getRivermap(int x, int z) {
        return riverCache.getRivers(x, z);
    }

    @Override
    public float getDistanceToOcean(int cx, int cz, float dx, float dz) {
        return distanceAlong(cx, cz, dx, dz, controlPoints.shallowOcean);
    }

    /**
     * The distance to where the continent's shelf ends, the first point along the ray whose edge
     * is 0.
     */
    @Override
    public float getDistanceToEdge(int cx, int cz, float dx, float dz) {
        return distanceAlong(cx, cz, dx, dz, 0F);
    }

    /**
     * Steps out from the centre, each step 1.5 times longer, until the edge is at or below the
     * threshold, then bisects the last step down to 8 blocks. The search stops at four cell widths.
     */
    private float distanceAlong(int cx, int cz, float dx, float dz, float threshold) {
        float near = 0F, far = 64F, max = continentScale * 4F;
        while (far < max && getEdgeValue(cx + dx * far, cz + dz * far) > threshold) {
            near = far;
            far *= 1.5F;
        }
        far = Math.min(far, max);
        for (int i = 0; i < 32 && far - near > 8F; i++) {
            float middle = (near + far) * 0.5F;
            if (getEdgeValue(cx + dx * middle, cz + dz * middle) > threshold) near = middle;
            else far = middle;
        }
        return far;
    }

    private Sample sample(float x, float z, Sample out) {
        // Warping happens in blocks; frequency then maps into cell units.
        float wx = warp.getX(0, x, z), wz = warp.getY(0, x, z);
        float qx = detailWarp.getX(0, wx, wz) * frequency;
        float qz = detailWarp.getY(0, wx, wz) * frequency;
        int centreX = NoiseUtil.floor(qx), centreZ = NoiseUtil.floor(qz);
        out.qx = qx;
        out.qz = qz;

        int nearest = 0;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0, cz = centreZ - SEARCH_RADIUS; cz <= centreZ + SEARCH_RADIUS; cz++) {
            for (int cx = centreX - SEARCH_RADIUS; cx <= centreX + SEARCH_RADIUS; cx++, i++) {
                Vec2f offset = NoiseUtil.cell(pointSeed, cx, cz);
                float px = cx + offset.x * jitter, pz = cz + offset.y * jitter;
                float distance = NoiseUtil.dist2(qx, qz, px, pz);
                out.cellX[i] = cx;
                out.cellZ[i] = cz;
                out.pointX[i] = px;
                out.pointZ[i] = pz;
                out.distances[i] = distance;
                // On equal distances the earlier index stays nearest.
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = i;
                }
            }
        }
        out.nearestX = out.cellX[nearest];
        out.nearestZ = out.cellZ[nearest];

        // The distance to the nearest cell's border is the smallest distance to a bisector between
        // its point and another: (dk^2 - d1^2) / (2 |pk - p1|).
        float border = Float.MAX_VALUE;
        float ax = out.pointX[nearest], az = out.pointZ[nearest];
        for (int i = 0; i < CANDIDATES; i++) {
            if (i == nearest) continue;
            float separation = NoiseUtil.sqrt(NoiseUtil.dist2(ax, az, out.pointX[i], out.pointZ[i]));
            if (separation <= 0F) continue;
            border = Math.min(border, (out.distances[i] - nearestDistance) / (2F * separation));
        }

        if (isLand(out.nearestX, out.nearestZ)) {
            float offset = coastOffset(out.nearestX, out.nearestZ, ax, az);
            // The shoreline noise is 0..1 and is centred on 0 here.
            float shoreline = 1F + (shorelineNoise.getValue(0, x, z) * 2F - 1F) * SHORELINE;
            float inland = (border - offset) / RAMP * shoreline;
            out.edge = NoiseUtil.clamp(inland, 0F, 1F);
            out.id = NoiseUtil.interpHermite(NoiseUtil.clamp((inland - ID_START) / ID_RAMP, 0F, 1F));
            out.ownerX = out.nearestX;
            out.ownerZ = out.nearestZ;
        } else {
            out.edge = 0F;
            out.id = 0F;
            // Open ocean belongs to the nearest continent, so its rivers and centre are shared with
            // that land. Without land among the candidates the ocean cell keys itself.
            int owner = -1;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < CANDIDATES; i++) {
                if (out.distances[i] < best && isLand(out.cellX[i], out.cellZ[i])) {
                    best = out.distances[i];
                    owner = i;
                }
            }
            out.ownerX = owner < 0 ? out.nearestX : out.cellX[owner];
            out.ownerZ = owner < 0 ? out.nearestZ : out.cellZ[owner];
        }
        return out;
    }

    private boolean isLand(int cellX, int cellZ) {
        return NoiseUtil.unitValue(landSeed, cellX, cellZ) >= OCEAN_CHANCE;
    }

    /**
     * A cell crowded by a close neighbour gets a smaller offset, so that at least MIN_LAND_RADIUS
     * of land remains around its point. Half the distance to the nearest neighbouring point stands
     * for the room the cell has.
     */
    private float coastOffset(int cellX, int cellZ, float px, float pz) {
        float offset = MIN_OFFSET + OFFSET_RANGE * NoiseUtil.unitValue(offsetSeed, cellX, cellZ);
        float closest = Float.MAX_VALUE;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dz == 0) continue;
                Vec2f other = NoiseUtil.cell(pointSeed, cellX + dx, cellZ + dz);
                closest = Math.min(closest, NoiseUtil.dist2(px, pz,
                        cellX + dx + other.x * jitter, cellZ + dz + other.y * jitter));
            }
        }
        float room = NoiseUtil.sqrt(closest) * 0.5F;
        return Math.min(offset, Math.max(MIN_CROWDED_OFFSET, room - MIN_LAND_RADIUS));
    }

    /**
     * The block position whose warped position is the cell's point, found by fixed-point
     * iteration and rounded. The point lies far from the cell's borders, so for a land cell the
     * centre is on land.
     */
    private long getCentre(int cellX, int cellZ) {
        return centres.computeIfAbsent(PosUtil.pack(cellX, cellZ), key -> {
            Vec2f offset = NoiseUtil.cell(pointSeed, cellX, cellZ);
            float targetX = (cellX + offset.x * jitter) * continentScale;
            float targetZ = (cellZ + offset.y * jitter) * continentScale;
            float bx = targetX, bz = targetZ;
            float bestX = bx, bestZ = bz, bestError = Float.MAX_VALUE;
            for (int i = 0; i < WARP_INVERSION_STEPS; i++) {
                float wx = warp.getX(0, bx, bz), wz = warp.getY(0, bx, bz);
                float errorX = targetX - detailWarp.getX(0, wx, wz);
                float errorZ = targetZ - detailWarp.getY(0, wx, wz);
                float error = errorX * errorX + errorZ * errorZ;
                // The iteration can overshoot where the warp bends sharply, so the closest
                // position seen is kept.
                if (error < bestError) {
                    bestError = error;
                    bestX = bx;
                    bestZ = bz;
                }
                bx += errorX;
                bz += errorZ;
            }
            return PosUtil.pack(Math.round(bestX), Math.round(bestZ));
        });
    }

    private static final class Sample {
        /**
         * The 5x5 candidate cells around the warped position, row by row.
         */
        private final int[] cellX = new int[CANDIDATES];
        private final int[] cellZ = new int[CANDIDATES];
        private final float[] pointX = new float[CANDIDATES];
        private final float[] pointZ = new float[CANDIDATES];
        private final float[] distances = new float[CANDIDATES];
        private float qx, qz;
        private int nearestX, nearestZ;
        private int ownerX, ownerZ;
        private float edge, id;
    }
}
