/*
 * Builds continents from a jittered grid of feature points, each carrying a blended two-octave
 * Perlin value; points at or above the land threshold count as land. sample warps a block position
 * into cell space, finds the nearest point and blends its 5x5 neighbourhood into a plate value and
 * a land fraction. apply and getNearestCenter then pick an owning point, either a point chosen
 * from the connected land plate by breadth-first search or a hill-climbed basin peak, and convert
 * it back to block coordinates. Points, peaks and plate owners are cached in maps shared across
 * threads, while each thread reuses its own Sample.
 */
package com.velveza.engine.world.continent.cellular;

import com.velveza.Velveza;
import com.velveza.engine.Seed;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.concurrent.cache.map.StampedBoundLongMap;
import com.velveza.engine.settings.WorldSettings;
import com.velveza.engine.util.pos.PosUtil;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.continent.advanced.AbstractContinent;
import com.velveza.engine.world.rivermap.Rivermap;
import com.velveza.noise.Source;
import com.velveza.noise.domain.Domain;
import com.velveza.noise.func.Interpolation;
import com.velveza.noise.source.Builder;
import com.velveza.noise.util.Noise;
import com.velveza.noise.util.NoiseUtil;
import com.velveza.noise.util.Vec2f;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CellularContinentGenerator extends AbstractContinent {
    /**
     * SHAPE_RADIUS 2 gives the 5x5 neighbourhood that fills the 25 slots of Sample.
     */
    private static final int SAMPLE_SEED_OFFSET = 6569, CELL_CACHE_SIZE = 8192, SHAPE_RADIUS = 2, SPAWN_RADIUS = 3;
    private static final int SPAWN_SEARCH_RADIUS = 256, PLATE_SEARCH_RADIUS = 12, MAX_PLATE_CELLS = 4096;
    /**
     * Static, so the oversized-plate warning is logged at most once per JVM across all generators.
     */
    private static final AtomicBoolean REPORTED_OVERSIZED_PLATE = new AtomicBoolean();
    private static final int[][] CARDINAL_NEIGHBOURS = {{1,0},{-1,0},{0,1},{0,-1}};

    private final int shapeSeed, sampleSeed, cellScale;
    private final float frequency, threshold, falloff;
    private final boolean plateLocalNetwork;
    private final Domain warp;
    private final StampedBoundLongMap<CellPoint> cells = new StampedBoundLongMap<>(CELL_CACHE_SIZE);
    private final StampedBoundLongMap<CellPoint> basins = new StampedBoundLongMap<>(CELL_CACHE_SIZE);
    /**
     * Unbounded map from a land cell's packed key to its plate owner, filled by findPlateOwner.
     */
    private final ConcurrentHashMap<Long, CellPoint> plateOwners = new ConcurrentHashMap<>();
    /**
     * Each thread reuses one Sample whose arrays are overwritten on every call, so a returned
     * Sample is only valid until that thread samples again.
     */
    private final ThreadLocal<Sample> localSample = ThreadLocal.withInitial(Sample::new);
    private final float offsetX, offsetZ;

    public CellularContinentGenerator(Seed seed, GeneratorContext context) {
        super(seed, context);
        WorldSettings.Continent cfg = context.settings.world.continent;
        // The order of the seed.next() calls fixes which value each noise source receives, so
        // reordering them changes every generated world.
        shapeSeed = seed.next();
        sampleSeed = seed.next() + SAMPLE_SEED_OFFSET;
        // Clamped to 1 so frequency never divides by zero.
        cellScale = Math.max(1, cfg.continentCellScale);
        frequency = 1f / cellScale;
        threshold = cfg.continentLandThreshold;
        falloff = cfg.continentCellFalloff;
        plateLocalNetwork = context.settings.rivers.plateLocalNetwork;
        Builder warpBuilder = Source.builder().octaves(3).lacunarity(2.2).frequency(3.0).gain(0.3);
        warp = Domain.warp(warpBuilder.seed(seed.next()).perlin2(), warpBuilder.seed(seed.next()).perlin2(), Source.constant(0.2));
        // computeWorldOffset goes through getCell, which reads shapeSeed, sampleSeed and
        // threshold, so it must run after they are assigned; offsetX and offsetZ are not read
        // there.
        Vec2f offset = computeWorldOffset();
        offsetX = offset.x;
        offsetZ = offset.y;
    }

    @Override
    public void apply(Cell cell, float x, float z) {
        Sample sample = sample(x, z, localSample.get());
        cell.continentEdge = sample.edge;
        // NoiseUtil.map rescales the plate value using a band just above the land threshold.
        float min = threshold + .01f, max = threshold + .25f;
        cell.continentId = NoiseUtil.map(sample.base, min, max, max - min);
        // The owner is chosen from the nearest cell index, not from the warped position itself.
        CellPoint owner = plateLocalNetwork
                ? findPlateOwner(sample.nearestX, sample.nearestZ)
                : findBasinPeak(sample.nearestX, sample.nearestZ);
        cell.continentX = toBlockX(owner.px);
        cell.continentZ = toBlockZ(owner.pz);
    }

    @Override
    public float getEdgeValue(float x, float z) {
        return sample(x, z, localSample.get()).edge;
    }

    @Override
    public long getNearestCenter(float x, float z) {
        Sample sample = sample(x, z, localSample.get());
        CellPoint owner;
        if (plateLocalNetwork) {
            owner = findPlateOwner(sample.nearestX, sample.nearestZ);
        } else {
            owner = findBasinPeak(sample.nearestX, sample.nearestZ);
            // The hill climb can end on an ocean cell; unlike apply, this path then looks outward
            // for the nearest land cell and takes that cell's peak.
            if (owner.noise < threshold) {
                owner = findNearestLandPeak(sample.nearestX, sample.nearestZ, owner);
            }
        }
        return PosUtil.pack(toBlockX(owner.px), toBlockZ(owner.pz));
    }

    @Override
    public Rivermap getRivermap(int x, int z) {
        return riverCache.getRivers(x, z);
    }

    @Override
    public float getDistanceToOcean(int cx, int cz, float dx, float dz) {
        // The ray starts at least 400 blocks out and is capped at 32 cells; with cellScale 1000 it
        // probes 500, 875, 1531 and so on up to 32000.
        float seaLevel = controlPoints.shallowOcean, near = 0f, far = Math.max(400f, cellScale * .5f);
        float max = cellScale * 32f;
        // grow the step until the ray leaves land, then bisect the crossing
        while (far < max && getEdgeValue(cx + dx * far, cz + dz * far) > seaLevel) {
            near = far;
            far *= 1.75f;
        }
        far = Math.min(far, max);
        // Each pass halves the bracket, stopping after 36 passes or once it is under 8 blocks.
        for (int i = 0; i < 36 && far - near > 8f; i++) {
            float m = (near + far) * .5f;
            if (getEdgeValue(cx + dx * m, cz + dz * m) > seaLevel) near = m; else far = m;
        }
        // If the starting probe is already over sea, far keeps its initial value; the result is
        // never below 400.
        return Math.max(400f, far);
    }

    @Override
    public float getDistanceToEdge(int cx, int cz, float dx, float dz) {
        // Edge distance is measured exactly like ocean distance.
        return getDistanceToOcean(cx, cz, dx, dz);
    }

    private Sample sample(float x, float z, Sample out) {
        // Multiplying by frequency turns block units into cell units, so one unit here is one grid
        // cell.
        float wx = x * frequency, wz = z * frequency;
        // The offset shifts cell space so that block origin falls on the point chosen by
        // computeWorldOffset.
        float warpedX = warp.getX(0, wx, wz) + offsetX;
        float warpedZ = warp.getY(0, wx, wz) + offsetZ;
        long centerCell = getNearestCell(warpedX, warpedZ);
        int cx = PosUtil.unpackLeft(centerCell), cz = PosUtil.unpackRight(centerCell);
        out.nearestX = cx;
        out.nearestZ = cz;
        float px = warpedX, pz = warpedZ, nearest = Float.MAX_VALUE, secondNearest = Float.MAX_VALUE;
        // i walks the 25 slots row by row, z outer and x inner.
        for (int i = 0, z0 = cz - SHAPE_RADIUS; z0 <= cz + SHAPE_RADIUS; z0++) {
            for (int x0 = cx - SHAPE_RADIUS; x0 <= cx + SHAPE_RADIUS; x0++, i++) {
                CellPoint point = getCell(x0, z0);
                float distance = NoiseUtil.sqrt(NoiseUtil.dist2(px, pz, point.px, point.pz));
                out.points[i] = point;
                out.distances[i] = distance;
                // Both the nearest and the second-nearest distance are kept, for scaling the blend
                // bands.
                if (distance < nearest) { secondNearest = nearest; nearest = distance; }
                else if (distance < secondNearest) secondNearest = distance;
            }
        }
        // The band scale is the mean of the two nearest distances, e.g. 0.3 and 0.5 give 0.4, a
        // plate band of 0.6 and a continent band of 0.4 times falloff; the floor keeps bands from
        // collapsing to zero.
        float scale = Math.max(.0001f, (nearest + secondNearest) * .5f);
        float plateBand = scale * 1.5f, continentBand = scale * falloff;
        float base = 0f, land = 0f, plateWeight = 0f, continentWeight = 0f;
        for (int i = 0; i < out.points.length; i++) {
            CellPoint point = out.points[i];
            float distance = out.distances[i];
            float wPlate = weight(distance, nearest, plateBand), wContinent = weight(distance, nearest, continentBand);
            // Plate value blends raw noise, while land blends a 0 or 1 flag, so edge reads as the
            // weighted share of land points.
            base += point.noise * wPlate; land += (point.noise < threshold ? 0f : 1f) * wContinent;
            plateWeight += wPlate; continentWeight += wContinent;
        }
        // The nearest point always has weight 1, so both sums include at least that point.
        out.base = plateWeight == 0f ? 0f : base / plateWeight;
        out.edge = continentWeight == 0f ? 0f : NoiseUtil.clamp(land / continentWeight, 0f, 1f);
        return out;
    }

    private long getNearestCell(float px, float pz) {
        // Jitter moves points out of their own grid square, so the 3x3 block around the containing
        // square is searched; on a tie the first in row order is kept.
        int cx = NoiseUtil.floor(px), cz = NoiseUtil.floor(pz), bestX = cx, bestZ = cz; float best = Float.MAX_VALUE;
        for (int z = cz - 1; z <= cz + 1; z++)
            for (int x = cx - 1; x <= cx + 1; x++) {
                CellPoint point = getCell(x, z);
                float distance = NoiseUtil.dist2(px, pz, point.px, point.pz);
                if (distance < best) { best = distance; bestX = x; bestZ = z; }
            }
        return PosUtil.pack(bestX, bestZ);
    }

    private CellPoint getCell(int x, int z) {
        long key = PosUtil.pack(x, z);
        // Points are computed once per key and cached.
        return cells.computeIfAbsent(key, ignored -> computeCell(x, z));
    }

    private CellPoint computeCell(int cellX, int cellZ) {
        Vec2f offset = NoiseUtil.cell(shapeSeed, cellX, cellZ);
        // The point lies at its grid corner plus a per-cell offset scaled by the inherited jitter.
        float px = cellX + offset.x * jitter, pz = cellZ + offset.y * jitter;
        float sampleX = px * .1f, sampleZ = pz * .1f;
        float largeScale = unitPerlin(sampleSeed, sampleX, sampleZ);
        float smallScale = unitPerlin(sampleSeed + 1, sampleX * 2.75f, sampleZ * 2.75f);
        // The small octave is weighted 0.3 and the sum divided by 1.3, e.g. 0.6 and 0.2 give 0.66
        // / 1.3, about 0.508.
        float noise = (largeScale + smallScale * .3f) / 1.3f;
        return new CellPoint(cellX, cellZ, px, pz, noise);
    }

    private CellPoint findBasinPeak(int cx, int cz) {
        long key = PosUtil.pack(cx, cz);
        return basins.computeIfAbsent(key, ignored -> computeBasinPeak(cx, cz));
    }

    private CellPoint findPlateOwner(int cx, int cz) {
        CellPoint start = getCell(cx, cz);
        // An ocean start looks up to 12 rings out for land; if none is found the ocean cell is its
        // own owner.
        if (start.noise < threshold) start = findNearestLandCell(cx, cz, start);
        if (start.noise < threshold) return start;
        long startKey = PosUtil.pack(start.cx, start.cz);
        CellPoint cached = plateOwners.get(startKey);
        if (cached != null) return cached;
        ArrayDeque<Long> queue = new ArrayDeque<>();
        HashSet<Long> visited = new HashSet<>();
        List<CellPoint> component = new ArrayList<>();
        queue.add(startKey);
        visited.add(startKey);
        // Breadth-first search over the four cardinal neighbours; ocean cells are marked visited
        // but neither added nor expanded, and the search stops after 4096 land cells.
        while (!queue.isEmpty() && component.size() < MAX_PLATE_CELLS) {
            long key = queue.removeFirst();
            int x = PosUtil.unpackLeft(key), z = PosUtil.unpackRight(key);
            CellPoint current = getCell(x, z);
            if (current.noise < threshold) continue;
            component.add(current);
            for (int[] step : CARDINAL_NEIGHBOURS) {
                long neighbour = PosUtil.pack(x + step[0], z + step[1]);
                if (visited.add(neighbour)) queue.addLast(neighbour);
            }
        }
        // search hit the cell limit: fall back to the local basin peak
        if (!queue.isEmpty()) {
            CellPoint fallback = findBasinPeak(start.cx, start.cz);
            if (REPORTED_OVERSIZED_PLATE.compareAndSet(false, true)) {
                Velveza.LOGGER.warn("A cellular land plate exceeded {} raw cells; Velveza bounded its ownership search and used a local deterministic river plate for this exceptional continent",
                        MAX_PLATE_CELLS);
            }
            // Only the starting key stores the fallback, so other cells of the same oversized
            // plate run their own bounded search when first asked.
            plateOwners.putIfAbsent(startKey, fallback);
            return fallback;
        }

        CellPoint owner = componentOwner(component, start);
        // putIfAbsent keeps whatever owner another thread stored first for a cell.
        for (CellPoint point : component) plateOwners.putIfAbsent(PosUtil.pack(point.cx, point.cz), owner);
        return owner;
    }

    /**
     * The owner is the plate cell whose point lies nearest the mean point position, e.g. points at
     * x 0, 1 and 2 give centroid 1 and pick the middle cell; equal distances go to the smaller
     * packed key.
     */
    private CellPoint componentOwner(List<CellPoint> component, CellPoint fallback) {
        if (component.isEmpty()) return fallback;
        float sumX = 0, sumZ = 0;
        for (CellPoint cell : component) { sumX += cell.px; sumZ += cell.pz; }
        float centroidX = sumX / component.size(), centroidZ = sumZ / component.size();
        CellPoint best = component.getFirst();
        float bestDist = NoiseUtil.dist2(centroidX, centroidZ, best.px, best.pz);
        for (int i = 1; i < component.size(); i++) {
            CellPoint candidate = component.get(i);
            float distance = NoiseUtil.dist2(centroidX, centroidZ, candidate.px, candidate.pz);
            if (distance < bestDist || (distance == bestDist
                    && PosUtil.pack(candidate.cx, candidate.cz) < PosUtil.pack(best.cx, best.cz))) {
                best = candidate;
                bestDist = distance;
            }
        }
        return best;
    }

    /**
     * Climbs up to 48 steps through the eight neighbours, moving only to noise higher by more than
     * 1e-6 or to equal noise with a smaller packed key, and returns the first cell with no such
     * neighbour or the cell reached after 48 steps.
     */
    private CellPoint computeBasinPeak(int cx, int cz) {
        CellPoint current = getCell(cx, cz);
        for (int i = 0; i < 48; i++) {
            CellPoint best = current;
            for (int z = -1; z <= 1; z++)
                for (int x = -1; x <= 1; x++) {
                    if (x == 0 && z == 0) continue;
                    CellPoint candidate = getCell(current.cx + x, current.cz + z);
                    if (candidate.noise > best.noise + 1e-6f || (candidate.noise == best.noise
                            && PosUtil.pack(candidate.cx, candidate.cz) < PosUtil.pack(best.cx, best.cz))) best = candidate;
                }
            if (best == current) return current;
            current = best;
        }
        return current;
    }

    private CellPoint findNearestLandCell(int cx, int cz, CellPoint fallback) {
        CellPoint best = fallback; float bestScore = Float.MAX_VALUE;
        for (int r = 1; r <= PLATE_SEARCH_RADIUS; r++) {
            for (int z = -r; z <= r; z++) {
                for (int x = -r; x <= r; x++) {
                    // Only the border of each square ring is scanned, since inner rings were
                    // already checked.
                    if (Math.abs(x) != r && Math.abs(z) != r) continue;
                    CellPoint candidate = getCell(cx + x, cz + z);
                    if (candidate.noise < threshold) continue;
                    // Within a ring the squared offset picks the closest cell, e.g. on ring 1 an
                    // edge neighbour scores 1 and beats a corner at 2.
                    float score = x * x + z * z;
                    if (score < bestScore) { bestScore = score; best = candidate; }
                }
            }
            if (bestScore < Float.MAX_VALUE) return best;
        }
        return best;
    }

    private CellPoint findNearestLandPeak(int cx, int cz, CellPoint fallback) {
        CellPoint best = fallback; float bestScore = Float.MAX_VALUE;
        for (int r = 1; r <= PLATE_SEARCH_RADIUS; r++) {
            for (int z = -r; z <= r; z++) {
                for (int x = -r; x <= r; x++) {
                    if (Math.abs(x) != r && Math.abs(z) != r) continue;
                    CellPoint candidate = getCell(cx + x, cz + z);
                    if (candidate.noise < threshold) continue;
                    float score = x * x + z * z;
                    // Distance is judged on the land cell, but the answer is that cell's basin
                    // peak.
                    if (score < bestScore) { bestScore = score; best = findBasinPeak(candidate.cx, candidate.cz); }
                }
            }
            if (bestScore < Float.MAX_VALUE) return best;
        }
        return best;
    }

    // picks the first land cell, in rings around the origin, that is surrounded by land
    private Vec2f computeWorldOffset() {
        // The highest-noise cell seen so far is kept in case no spawn cell turns up within 256
        // rings.
        CellPoint best = getCell(0, 0);
        for (int radius = 0; radius <= SPAWN_SEARCH_RADIUS; radius++)
            for (int z = -radius; z <= radius; z++)
                for (int x = -radius; x <= radius; x++) {
                    // Ring 0 holds only the origin; larger rings skip their interior.
                    if (radius != 0 && Math.abs(x) != radius && Math.abs(z) != radius) continue;
                    CellPoint point = getCell(x, z);
                    if (point.noise >= threshold && isValidSpawnCell(x, z)) return new Vec2f(point.px, point.pz);
                    if (point.noise > best.noise) best = point;
                }
        return new Vec2f(best.px, best.pz);
    }

    private boolean isValidSpawnCell(int cx, int cz) {
        int radiusSquared = SPAWN_RADIUS * SPAWN_RADIUS;
        for (int z = -SPAWN_RADIUS; z <= SPAWN_RADIUS; z++)
            for (int x = -SPAWN_RADIUS; x <= SPAWN_RADIUS; x++) {
                // The strict test keeps offsets with squared length under 9, so (2,2) at 8 is
                // checked and (3,0) at 9 is not.
                if (x * x + z * z >= radiusSquared) continue;
                if (getCell(cx + x, cz + z).noise < threshold) return false;
            }
        return true;
    }

    /**
     * Undoes the offset and frequency from sample but not the warp, e.g. frequency 1/1000, offsetX
     * 5 and worldX 5.5 give block 500.
     */
    private int toBlockX(float worldX) { return Math.round((worldX - offsetX) / frequency); }
    private int toBlockZ(float worldZ) { return Math.round((worldZ - offsetZ) / frequency); }

    private static float unitPerlin(int seed, float x, float z) {
        // Adding 1 and halving turns a value in -1 to 1 into 0 to 1.
        return (1f + Noise.singlePerlin2(x, z, seed, Interpolation.CURVE3)) * .5f;
    }

    /**
     * Linear falloff from 1 at the nearest distance to 0 at band past it, e.g. minimum 0.3, band
     * 0.6 and distance 0.6 give 0.5.
     */
    private static float weight(float distance, float minimum, float band) {
        float delta = distance - minimum;
        if (delta <= 0f) return 1f;
        if (delta >= band || band <= 0f) return 0f;
        return 1f - delta / band;
    }

    private record CellPoint(int cx, int cz, float px, float pz, float noise) {}
    private static final class Sample {
        /**
         * 25 slots hold the (2 * SHAPE_RADIUS + 1) squared points that sample visits.
         */
        private final CellPoint[] points = new CellPoint[25];
        private final float[] distances = new float[25];
        private int nearestX, nearestZ;
        private float base, edge;
    }
}
