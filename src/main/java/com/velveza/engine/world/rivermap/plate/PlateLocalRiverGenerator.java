/*
 * Builds a river network for one continental plate by sampling the base heightmap on a square grid
 * around the plate centre, handing that grid to PlateLocalRouter to form a drainage tree, and
 * turning each routed edge into a meandering river carver. generateRivers drives the pipeline:
 * sampleGrid, routing, collectUpstream, createChannels, computeWaterHeights, then a recursive
 * buildSegment from each edge that reaches a root, followed by wetland generation and lake-outlet
 * fitting. Routing-grid node indices are shared across the per-node arrays for channels, water
 * heights, upstream lists and world coordinates. bindHeightmap must be called before
 * generateRivers, otherwise the plate gets an empty map.
 */
package com.velveza.engine.world.rivermap.plate;

import com.velveza.Velveza;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.settings.RiverSettings;
import com.velveza.engine.util.pos.PosUtil;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.continent.SimpleContinent;
import com.velveza.engine.world.continent.simple.SimpleRiverGenerator;
import com.velveza.engine.world.heightmap.Heightmap;
import com.velveza.engine.world.rivermap.Rivermap;
import com.velveza.engine.world.rivermap.gen.GenWarp;
import com.velveza.engine.world.rivermap.lake.Lake;
import com.velveza.engine.world.rivermap.river.MeanderingRiver;
import com.velveza.engine.world.rivermap.river.Network;
import com.velveza.engine.world.rivermap.river.River;
import com.velveza.engine.world.rivermap.river.RiverCarver;
import com.velveza.engine.world.rivermap.river.RiverConfig;
import com.velveza.engine.world.rivermap.river.RiverWarp;
import com.velveza.noise.domain.Domain;
import com.velveza.noise.util.NoiseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Relies on superclass state (levels, fork, main, count, seed, continentScale, naturalHeadwaters,
 * continent) for river profiles, seeding and level conversion.
 */
public final class PlateLocalRiverGenerator extends SimpleRiverGenerator {

    /**
     * Number of evenly spaced compass directions that determineExtent probes when measuring the
     * distance to the ocean.
     */
    private static final int ROUTING_DIRECTIONS = 16;
    /**
     * Upper bound on the grid side length; it is odd, so makeOdd applied to any value clamped to
     * it stays within it.
     */
    private static final int MAX_GRID_SIZE = 193;
    /**
     * Target largest gap between samples; sampleGrid requests enough nodes to keep spacing at or
     * below this unless the size cap is reached.
     */
    private static final float MAX_GRID_SPACING = 128.0F;
    /**
     * Largest rise of the water surface per block of horizontal run upstream: 96 blocks of run
     * allow one block of rise.
     */
    private static final float WATER_RISE_BLOCKS_PER_BLOCK = 1.0F / 96.0F;
    // Levels kept between the sampled terrain height and the target water surface.
    private static final int CHANNEL_HEADROOM = 2;
    /**
     * Distance in blocks between the points along a channel where both banks are sampled.
     */
    private static final float WATER_PROFILE_SAMPLE_SPACING = 8.0F;
    /**
     * Extra blocks beyond the bank width at which bank heights are sampled.
     */
    private static final float BANK_SAMPLE_MARGIN = 2.0F;
    // Levels kept between the lowest sampled bank and the water surface.
    private static final int BANK_WATER_CLEARANCE = 2;
    /**
     * Fixed iteration count for invertWarp; there is no convergence test.
     */
    private static final int WARP_INVERSION_STEPS = 4;
    private static final float TWO_PI = 6.2831855F;

    /**
     * Odd and clamped to 25..193; the smallest side length the sampled grid may have.
     */
    private final int gridSize;
    /**
     * Minimum source separation in blocks; converted to grid cells before routing.
     */
    private final int sourceSpacing;
    private final int sourceHeight;
    /**
     * continentEdge threshold that separates land candidates from sea cells.
     */
    private final float shallowOcean;
    /**
     * Volatile, so a value set by bindHeightmap on one thread is visible to generateRivers on
     * another.
     */
    private volatile Heightmap heightmap;

    public PlateLocalRiverGenerator(SimpleContinent continent, GeneratorContext ctx) {
        super(continent, ctx);

        RiverSettings riverSettings = ctx.settings.rivers;
        // Example: a setting of 40 becomes 41, 300 becomes 193, and 10 becomes 25.
        this.gridSize = makeOdd(Math.max(25, Math.min(MAX_GRID_SIZE, riverSettings.plateLocalGridSize)));
        this.sourceSpacing = Math.max(1, riverSettings.plateLocalSourceSpacing);
        this.sourceHeight = Math.max(0, riverSettings.plateLocalSourceHeight);
        this.shallowOcean = ctx.settings.world.controlPoints.shallowOcean;
    }

    @Override
    public void bindHeightmap(Heightmap heightmap) {
        this.heightmap = heightmap;
    }

    @Override
    public Rivermap generateRivers(int cx, int cz, long mapseed) {
        long startedAt = System.nanoTime();

        if (count == 0) {
            Velveza.LOGGER.info("Velveza plate-local rivers disabled by riverCount=0 for plate ({}, {})", cx, cz);
            return emptyMap(cx, cz, mapseed);
        }

        // Read once into a local so a single call works with one heightmap even if it is rebound
        // meanwhile.
        Heightmap heightmap = this.heightmap;
        if (heightmap == null) {
            Velveza.LOGGER.error("Velveza plate-local river calculation for plate ({}, {}) could not access the base heightmap; "
                            + "the plate will contain no rivers instead of silently changing algorithms",
                    cx, cz);
            return emptyMap(cx, cz, mapseed);
        }

        SampledGrid sampled = sampleGrid(cx, cz, heightmap);
        // Example: a source spacing of 200 blocks at a grid spacing of 75 gives ceil(2.67) = 3
        // cells.
        int sourceClearanceCells = Math.max(1, (int) Math.ceil(sourceSpacing / sampled.spacing));
        // For a positive count the router gets twice as many candidate roots as rivers requested.
        int candidateRoots = Math.max(count, count * 2);
        PlateLocalRouter.Result routed = PlateLocalRouter.route(
                sampled.routingGrid,
                candidateRoots,
                sourceClearanceCells,
                levels.water(sourceHeight),
                mapseed + this.seed
        );

        if (routed.sourceNodes().length == 0 || routed.usedEdgeCount() == 0) {
            Velveza.LOGGER.warn("Velveza plate-local river calculation for plate ({}, {}) found no usable route "
                            + "(grid={}x{}, spacing={} blocks); the plate will contain no fabricated legacy rivers",
                    cx, cz, sampled.routingGrid.width(), sampled.routingGrid.height(), Math.round(sampled.spacing));
            return emptyMap(cx, cz, mapseed);
        }

        // This Random is consumed depth-first by buildSegment, addLake and generateWetland, so the
        // draw order follows traversal order; reordering those loops changes every river for the
        // same seed.
        Random random = new Random(mapseed + seed);
        // warp.river is used to unwarp bank samples and warp.lake to test channel points against
        // lake basins; the same warp is returned in the map.
        GenWarp warp = new GenWarp((int) mapseed, this.continentScale);
        List<List<Integer>> upstreamLists = collectUpstream(routed);
        River[] channels = createChannels(routed, sampled, upstreamLists, mapseed + seed);
        // Must follow createChannels because bank sampling walks the meandering channel curves.
        float[] waterHeights = computeWaterHeights(routed, sampled, upstreamLists, heightmap, warp.river, channels);

        List<Network.Builder> builders = new ArrayList<>();
        // Nodes are scanned in ascending index order, which fixes the order of networks and random
        // draws.
        for (int node = 0; node < sampled.routingGrid.size(); node++) {
            if (!routed.used(node)) {
                continue;
            }

            int parent = routed.parent(node);
            // Only edges whose parent is a root start a network; deeper edges are attached as
            // children by buildSegment.
            if (parent < 0 || routed.parent(parent) >= 0) {
                continue;
            }

            builders.add(buildSegment(node, routed, upstreamLists, waterHeights, channels, random, warp));
        }

        if (builders.isEmpty()) {
            Velveza.LOGGER.warn("Velveza plate-local river calculation for plate ({}, {}) produced no sea-connected roots; "
                            + "the plate will contain no fabricated legacy rivers",
                    cx, cz);
            return emptyMap(cx, cz, mapseed);
        }

        for (Network.Builder builder : builders) {
            generateWetland(builder, random);
            // Runs once per finished builder tree, so lakes added anywhere in that tree are fitted
            // by the recursion.
            fitLakeOutlets(builder, routed, channels, waterHeights, warp);
        }

        Network[] networks = builders.stream()
                .map(Network.Builder::build)
                .toArray(Network[]::new);
        long elapsedMillis = (System.nanoTime() - startedAt) / 1_000_000L;

        Velveza.LOGGER.info("Velveza plate-local river network built for plate ({}, {}): sources={}, confluences={}, "
                        + "segments={}, seaOutlets={}, grid={}x{}, spacing={} blocks, time={} ms",
                cx, cz, routed.sourceNodes().length, routed.confluenceCount(), routed.usedEdgeCount(),
                routed.outletCount(), sampled.routingGrid.width(), sampled.routingGrid.height(),
                Math.round(sampled.spacing), elapsedMillis);
        return new Rivermap(cx, cz, networks, warp, true);
    }

    /**
     * Lowers each lake to the lowest water surface of any channel sample inside its basin, or
     * removes it if it cannot drain there, then recurses into child builders. Channels of every
     * used edge on the plate are scanned, not only those of this network.
     */
    private void fitLakeOutlets(
            Network.Builder network,
            PlateLocalRouter.Result routed,
            River[] channels,
            float[] waterHeights,
            GenWarp warp) {
        lakeLoop:
        for (int i = 0; i < network.lakes.size(); i++) {
            Lake lake = network.lakes.get(i);
            // Stays at Integer.MAX_VALUE when no channel sample falls inside the basin; canDrainAt
            // then decides alone.
            int outletSurface = Integer.MAX_VALUE;

            for (int node = 0; node < channels.length; node++) {
                if (!routed.used(node)) {
                    continue;
                }

                River river = channels[node];
                // Roughly one sample every 4 blocks with at least 2 intervals; a 37-block channel
                // gives ceil(9.25) = 10 intervals and 11 samples.
                int samples = Math.max(2, (int) Math.ceil(river.length() / 4.0F));
                for (int sample = 0; sample <= samples; sample++) {
                    float t = sample / (float) samples;
                    float rx = river.positionX(t);
                    float rz = river.positionZ(t);
                    if (!lake.containsBasin(warp.lake.getX(0, rx, rz), warp.lake.getY(0, rx, rz))) {
                        continue;
                    }

                    // Water is interpolated linearly from the node end (t = 0) to the parent end
                    // (t = 1) and converted to an integer level.
                    float water = NoiseUtil.lerp(waterHeights[node], waterHeights[routed.parent(node)], t);
                    outletSurface = Math.min(outletSurface, levels.scale(water));
                }
            }

            if (!lake.canDrainAt(outletSurface)) {
                // Decrementing i makes the lake shifted into this slot be visited next instead of
                // skipped.
                network.lakes.remove(i--);
                continue lakeLoop;
            }

            network.lakes.set(i, lake.lowerToOutlet(outletSurface));
        }

        for (Network.Builder child : network.children) {
            fitLakeOutlets(child, routed, channels, waterHeights, warp);
        }
    }

    private Rivermap emptyMap(int cx, int cz, long mapseed) {
        // Seeded like a populated map's warp, so empty plates use the same warp.
        return new Rivermap(cx, cz, new Network[0], new GenWarp((int) mapseed, this.continentScale));
    }

    /**
     * Samples a square grid centred on the plate point covering plus and minus the extent radius,
     * recording world position, base height and land/water flags per node. Example: radius 2400
     * gives a 4800-block span; ceil(37.5) + 1 = 39 requested, so with gridSize 65 the size is 65
     * and spacing is 4800 / 64 = 75 blocks.
     */
    private SampledGrid sampleGrid(int cx, int cz, Heightmap heightmap) {
        float radius = determineExtent(cx, cz);
        int requestedSize = makeOdd((int) Math.ceil((radius * 2.0F) / MAX_GRID_SPACING) + 1);
        int size = Math.min(MAX_GRID_SIZE, Math.max(this.gridSize, requestedSize));
        float spacing = (radius * 2.0F) / (size - 1);
        float originX = cx - radius;
        float originZ = cz - radius;

        float[] heights = new float[size * size];
        boolean[] land = new boolean[heights.length];
        boolean[] water = new boolean[heights.length];
        float[] worldX = new float[heights.length];
        float[] worldZ = new float[heights.length];

        Cell cell = new Cell();
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                int index = z * size + x;
                float wx = originX + x * spacing;
                float wz = originZ + z * spacing;
                cell.reset();
                heightmap.applyBase(cell, wx, wz);

                worldX[index] = wx;
                worldZ[index] = wz;
                heights[index] = cell.value;
                // Samples owned by another plate are neither land nor water, which keeps routing
                // inside this plate.
                boolean inPlate = cell.continentX == cx && cell.continentZ == cz;
                // A sample past the shallow-ocean edge but at or below water level is neither land
                // nor water.
                land[index] = inPlate && cell.continentEdge > this.shallowOcean
                        && cell.value > this.levels.water;
                water[index] = inPlate && !land[index] && cell.continentEdge <= this.shallowOcean;
            }
        }

        return new SampledGrid(
                new PlateLocalRouter.Grid(size, size, heights, land, water),
                worldX,
                worldZ,
                spacing
        );
    }

    /**
     * Takes the farthest distance to the ocean over 16 directions, adds 8% plus 192 blocks, and
     * clamps it. Example: 1000 blocks with continentScale 1000 gives 1272, inside the bounds
     * 800..4500.
     */
    private float determineExtent(int cx, int cz) {
        float maxDistance = 0.0F;
        for (int i = 0; i < ROUTING_DIRECTIONS; i++) {
            float angle = TWO_PI * i / ROUTING_DIRECTIONS;
            float dx = NoiseUtil.sin(angle);
            float dz = NoiseUtil.cos(angle);
            maxDistance = Math.max(maxDistance, this.continent.getDistanceToOcean(cx, cz, dx, dz));
        }

        float minimum = Math.max(800.0F, this.continentScale * 0.40F);
        float maximum = Math.max(2400.0F, this.continentScale * 4.50F);
        return NoiseUtil.clamp(maxDistance * 1.08F + 192.0F, minimum, maximum);
    }

    /**
     * Returns channels indexed by upstream node; unused nodes and roots keep null entries. Each
     * channel runs from the node to its parent, or to an outlet target past the parent when the
     * parent is a root.
     */
    private River[] createChannels(
            PlateLocalRouter.Result routed,
            SampledGrid sampled,
            List<List<Integer>> upstreamLists,
            long routeSeed) {
        River[] channels = new River[routed.grid().size()];

        for (int node = 0; node < routed.grid().size(); node++) {
            int parent = routed.parent(node);
            if (!routed.used(node) || parent < 0) {
                continue;
            }

            float x1 = sampled.worldX[node];
            float z1 = sampled.worldZ[node];
            float x2 = sampled.worldX[parent];
            float z2 = sampled.worldZ[parent];
            if (routed.parent(parent) < 0) {
                float[] target = findOutletTarget(node, parent, sampled);
                x2 = target[0];
                z2 = target[1];
            }

            float[] chord = direction(x1, z1, x2, z2);
            float[] start = chord;
            // The start tangent is half the incoming direction from the highest-flow tributary, so
            // consecutive segments join smoothly.
            int preferredUpstream = dominantUpstream(node, upstreamLists, routed);
            if (preferredUpstream >= 0) {
                float[] incoming = direction(sampled.worldX[preferredUpstream], sampled.worldZ[preferredUpstream], x1, z1);
                start = blendDirections(incoming, chord, 0.50F);
            }

            float[] end = chord;
            int downstream = routed.parent(parent);
            if (downstream >= 0) {
                float[] outgoing = direction(sampled.worldX[parent], sampled.worldZ[parent],
                        sampled.worldX[downstream], sampled.worldZ[downstream]);
                // The end tangent leans harder toward the downstream direction when this edge is
                // the parent's main tributary.
                float outgoingWeight = dominantUpstream(parent, upstreamLists, routed) == node ? 0.50F : 0.38F;
                end = blendDirections(chord, outgoing, outgoingWeight);
            }

            float length = NoiseUtil.sqrt(NoiseUtil.dist2(x1, z1, x2, z2));
            float strength = profileStrength(node, routed);
            int upstreamLevel = levels.scale(routed.grid().height(node));
            int parentLevel = levels.scale(routed.grid().height(parent));
            // Level drop per block; steeper edges get smaller meanders.
            float localGrade = Math.max(0, upstreamLevel - parentLevel) / Math.max(1.0F, length);
            float gradeFactor = NoiseUtil.clamp(1.0F - localGrade * 5.0F, 0.32F, 1.0F);
            // Example: length 100, a 4-level drop and strength 0.5 give grade 0.04, factor 0.8 and
            // amplitude 100 * 0.0725 * 0.8 = 5.8, under the cap min(18, 16).
            float amplitude = length * NoiseUtil.lerp(0.035F, 0.110F, strength) * gradeFactor;
            amplitude = Math.min(amplitude, Math.min(18.0F, length * 0.16F));

            // Mixes node and parent indices into the route seed so each edge gets a meander
            // pattern that repeats for the same seed.
            long channelSeed = routeSeed
                    ^ (node * 0x9e3779b97f4a7c15L)
                    ^ (parent * 0xd1b54a32d192ed03L);
            channels[node] = new MeanderingRiver(
                    x1, z1, x2, z2,
                    start[0], start[1], end[0], end[1],
                    channelSeed, amplitude
            );
        }

        return channels;
    }

    /**
     * Returns the tributary with the highest flow, ties going to the lower index, or -1 when the
     * node has no tributaries.
     */
    private static int dominantUpstream(int node, List<List<Integer>> upstreamLists, PlateLocalRouter.Result routed) {
        int preferred = -1;
        int preferredFlow = -1;
        for (int upstream : upstreamLists.get(node)) {
            int flow = routed.flow(upstream);
            if (flow > preferredFlow || (flow == preferredFlow && upstream < preferred)) {
                preferred = upstream;
                preferredFlow = flow;
            }
        }
        return preferred;
    }

    private static float[] direction(float x1, float z1, float x2, float z2) {
        float dx = x2 - x1;
        float dz = z2 - z1;
        float length = NoiseUtil.sqrt(dx * dx + dz * dz);
        // Coincident points fall back to the +X direction.
        if (length < 1.0E-5F) {
            return new float[] { 1.0F, 0.0F };
        }
        return new float[] { dx / length, dz / length };
    }

    private static float[] blendDirections(float[] primary, float[] secondary, float secondaryWeight) {
        float amount = NoiseUtil.clamp(secondaryWeight, 0.0F, 1.0F);
        float x = NoiseUtil.lerp(primary[0], secondary[0], amount);
        float z = NoiseUtil.lerp(primary[1], secondary[1], amount);
        float length = NoiseUtil.sqrt(x * x + z * z);
        // Opposite inputs that cancel out fall back to a copy of the secondary direction.
        if (length < 1.0E-5F) {
            return secondary.clone();
        }
        return new float[] { x / length, z / length };
    }

    /**
     * Recursively builds a carver for the edge from node to parent, adds a lake at sources, then
     * attaches one child builder per tributary; recursion depth equals the longest upstream path.
     */
    private Network.Builder buildSegment(
            int node,
            PlateLocalRouter.Result routed,
            List<List<Integer>> upstreamLists,
            float[] waterHeights,
            River[] channels,
            Random random,
            GenWarp warp) {
        int parent = routed.parent(node);
        float strength = profileStrength(node, routed);
        River river = channels[node];
        RiverConfig config = interpolateConfig(strength, river.x1, river.z1, river.x2, river.z2);

        RiverCarver.Settings settings = this.createRiverSettings(random);
        boolean source = routed.source(node);
        // True when the parent is not a root, meaning the segment ends on another segment rather
        // than at the sea outlet.
        settings.connecting = routed.parent(parent) >= 0;
        settings.constantProfile = !source;
        settings.naturalHeadwaters = source && this.naturalHeadwaters;
        settings.waterStart = waterHeights[node];
        // The parent end is the downstream end, so the carver's water runs from the node's height
        // to the parent's.
        settings.waterEnd = waterHeights[parent];
        settings.fadeIn = config.fade;
        // Two draws per segment in this order; strength 0 uses the fork valley draw, strength 1
        // the main valley draw.
        float minimumValley = River.FORK_VALLEY.next(random);
        float maximumValley = River.MAIN_VALLEY.next(random);
        settings.valleySize = VALLEY_REACH * NoiseUtil.lerp(minimumValley, maximumValley, strength);

        Network.Builder builder = Network.builder(new RiverCarver(river, RiverWarp.NONE, config, settings, this.levels));

        if (source) {
            this.addLake(builder, random, warp, waterHeights[node]);
        }

        for (int upstream : upstreamLists.get(node)) {
            builder.children.add(buildSegment(upstream, routed, upstreamLists, waterHeights, channels, random, warp));
        }

        return builder;
    }

    /**
     * Three passes: a per-node target below terrain and never below sea level, then a cap by the
     * sampled bank ceiling per edge, then heights assigned outward from each sea root. Nodes not
     * reached from a root keep -1.
     */
    private float[] computeWaterHeights(
            PlateLocalRouter.Result routed,
            SampledGrid sampled,
            List<List<Integer>> upstreamLists,
            Heightmap baseHeightmap,
            Domain riverWarp,
            River[] channels) {
        int size = routed.grid().size();
        float[] target = new float[size];
        float[] subtreeMinimum = new float[size];
        float[] water = new float[size];
        Arrays.fill(subtreeMinimum, Float.NaN);
        Arrays.fill(water, -1.0F);

        float outletSurface = this.levels.scale(this.levels.waterLevel);
        float clearance = levels.scale(CHANNEL_HEADROOM);
        for (int node = 0; node < size; node++) {
            // Keeps the surface CHANNEL_HEADROOM levels under the sampled terrain without going
            // below sea level.
            target[node] = Math.max(outletSurface, routed.grid().height(node) - clearance);
        }

        for (int node = 0; node < size; node++) {
            int parent = routed.parent(node);
            if (!routed.used(node) || parent < 0) {
                continue;
            }

            float bankCeiling = sampleBankCeiling(node, routed, baseHeightmap, riverWarp, channels, outletSurface);
            target[node] = Math.min(target[node], bankCeiling);
        }

        for (int root = 0; root < size; root++) {
            // Only roots (no parent) that have at least one tributary seed a tree.
            if (routed.parent(root) >= 0 || upstreamLists.get(root).isEmpty()) {
                continue;
            }

            // The root is the sea outlet, so its water is pinned to the sea surface.
            target[root] = outletSurface;
            computeSubtreeMinimum(root, upstreamLists, target, subtreeMinimum);
            water[root] = outletSurface;
            assignWaterHeights(root, upstreamLists, subtreeMinimum, water, sampled);
        }

        return water;
    }

    /**
     * Walks the channel every WATER_PROFILE_SAMPLE_SPACING blocks, samples unwarped base height on
     * both sides just past the bank edge, and returns the lowest bank minus BANK_WATER_CLEARANCE
     * levels, never below sea level. A near-zero-length channel uses the node's own height
     * instead.
     */
    private float sampleBankCeiling(
            int node,
            PlateLocalRouter.Result routed,
            Heightmap baseHeightmap,
            Domain riverWarp,
            River[] channels,
            float outletSurface) {
        River river = channels[node];
        float length = river.length();
        if (length < 1.0E-3F) {
            return Math.max(outletSurface, routed.grid().height(node));
        }

        float strength = profileStrength(node, routed);
        float fullBankWidth = Math.max(2.0F, NoiseUtil.lerp(this.fork.bankWidth, this.main.bankWidth, strength));
        boolean start = routed.source(node);
        int samples = Math.max(1, (int) Math.ceil(length / WATER_PROFILE_SAMPLE_SPACING));
        float minimumBank = Float.POSITIVE_INFINITY;
        Cell cell = new Cell();

        for (int sample = 0; sample <= samples; sample++) {
            float t = sample / (float) samples;
            float rx = river.positionX(t);
            float rz = river.positionZ(t);
            // The tangent rotated a quarter turn gives the bank-normal direction.
            float nx = river.tangentZ(t);
            float nz = -river.tangentX(t);
            float bankWidth = bankWidthAt(t, fullBankWidth, start, strength);
            float distance = bankWidth + BANK_SAMPLE_MARGIN;

            minimumBank = Math.min(minimumBank, sampleUnwarpedBase(
                    baseHeightmap, riverWarp, rx + nx * distance, rz + nz * distance, cell));
            minimumBank = Math.min(minimumBank, sampleUnwarpedBase(
                    baseHeightmap, riverWarp, rx - nx * distance, rz - nz * distance, cell));
        }

        float clearanceBlocks = levels.scale(BANK_WATER_CLEARANCE);
        return Math.max(outletSurface, minimumBank - clearanceBlocks);
    }

    /**
     * Non-source segments use the full bank width; sources widen from a minimum so that area grows
     * linearly over the fade fraction. Example: minimum 1.25, full 8, fade 0.4, t 0.2 gives
     * sqrt(lerp(1.5625, 64, 0.5)) = about 5.73.
     */
    private float bankWidthAt(float t, float fullBankWidth, boolean start, float strength) {
        if (!start) {
            return fullBankWidth;
        }

        float minimumBankWidth = Math.min(fullBankWidth, this.naturalHeadwaters ? 5.0F : 1.25F);
        float fade = NoiseUtil.lerp(this.fork.fade, this.main.fade, strength);
        if (fade <= 0.0F || t >= fade) {
            return fullBankWidth;
        }

        float tangentFraction = NoiseUtil.clamp(t / fade, 0.0F, 1.0F);
        float minimumArea = minimumBankWidth * minimumBankWidth;
        float fullArea = fullBankWidth * fullBankWidth;
        return NoiseUtil.sqrt(NoiseUtil.lerp(minimumArea, fullArea, tangentFraction));
    }

    private static float sampleUnwarpedBase(
            Heightmap baseHeightmap,
            Domain riverWarp,
            float riverX,
            float riverZ,
            Cell cell) {
        // Finds the base-space point whose warped position is the requested river point, so the
        // sampled height matches terrain the carver actually sees there.
        long packed = invertWarp(riverWarp, riverX, riverZ);
        int x = Math.round(PosUtil.unpackLeftf(packed));
        int z = Math.round(PosUtil.unpackRightf(packed));

        cell.reset();
        baseHeightmap.applyBase(cell, x, z);
        return cell.value;
    }

    /**
     * Each step moves the estimate by the gap between the target and where the current estimate
     * warps to; the result is only as close as four steps reach for the given warp.
     */
    static long invertWarp(Domain riverWarp, float targetX, float targetZ) {
        float warpedX = targetX;
        float warpedZ = targetZ;

        // Fixed-point iteration starting from the target point itself.
        for (int iteration = 0; iteration < WARP_INVERSION_STEPS; iteration++) {
            float actualX = riverWarp.getX(0, warpedX, warpedZ);
            float actualZ = riverWarp.getY(0, warpedX, warpedZ);
            warpedX += targetX - actualX;
            warpedZ += targetZ - actualZ;
        }
        return PosUtil.packf(warpedX, warpedZ);
    }

    /**
     * Returns the lowest target in the subtree rooted at node, memoised in result with NaN marking
     * unvisited nodes.
     */
    private static float computeSubtreeMinimum(
            int node,
            List<List<Integer>> upstreamLists,
            float[] target,
            float[] result) {
        float existing = result[node];
        if (!Float.isNaN(existing)) {
            return existing;
        }

        float minimum = target[node];
        for (int upstream : upstreamLists.get(node)) {
            minimum = Math.min(minimum, computeSubtreeMinimum(upstream, upstreamLists, target, result));
        }

        result[node] = minimum;
        return minimum;
    }

    /**
     * Gives each tributary a surface no lower than its parent's, no higher than its subtree
     * minimum, and at most the allowed rise above the parent. Example: 192 blocks apart allows 2
     * units; if the subtree minimum is 1 unit above the parent the water rises 1 unit, and if it
     * is below, the water stays level with the parent.
     */
    private void assignWaterHeights(
            int parent,
            List<List<Integer>> upstreamLists,
            float[] subtreeMinimum,
            float[] water,
            SampledGrid sampled) {
        for (int upstream : upstreamLists.get(parent)) {
            float distance = sampled.worldDistance(upstream, parent);
            // Short edges still get a quarter unit of allowed rise.
            float maximumRise = this.levels.unit * Math.max(0.25F, distance * WATER_RISE_BLOCKS_PER_BLOCK);
            water[upstream] = Math.max(water[parent], Math.min(subtreeMinimum[upstream], water[parent] + maximumRise));
            assignWaterHeights(upstream, upstreamLists, subtreeMinimum, water, sampled);
        }
    }

    /**
     * Interpolates every profile value between the fork and main settings by strength; the bank is
     * kept at least one wider than the bed, and a strength of 0.45 or more sets the first argument
     * true and the second 0.
     */
    private RiverConfig interpolateConfig(float strength, float x1, float z1, float x2, float z2) {
        int bed = Math.max(1, Math.round(NoiseUtil.lerp(this.fork.bedWidth, this.main.bedWidth, strength)));
        int bank = Math.max(bed + 1, Math.round(NoiseUtil.lerp(this.fork.bankWidth, this.main.bankWidth, strength)));
        float depth = NoiseUtil.lerp(this.fork.bedHeight, this.main.bedHeight, strength);
        float minBank = NoiseUtil.lerp(this.fork.minBankHeight, this.main.minBankHeight, strength);
        float maxBank = NoiseUtil.lerp(this.fork.maxBankHeight, this.main.maxBankHeight, strength);
        int length = Math.max(1, Math.round(NoiseUtil.sqrt(NoiseUtil.dist2(x1, z1, x2, z2))));
        return new RiverConfig(
                strength >= 0.45F,
                strength >= 0.45F ? 0 : 1,
                bed,
                bank,
                depth,
                minBank,
                maxBank,
                length,
                length * length,
                NoiseUtil.lerp(this.fork.fade, this.main.fade, strength)
        );
    }

    /**
     * Takes the larger of the square-rooted relative flow and 0.85 times the position along the
     * path. Example: flow 5 of max 17 gives sqrt(0.25) = 0.5; 3 steps up and 7 down gives 0.255;
     * the result is 0.5.
     */
    private static float profileStrength(int node, PlateLocalRouter.Result routed) {
        float accumulationStrength = routed.maximumFlow() <= 1
                ? 0.0F
                : (routed.flow(node) - 1) / (float) (routed.maximumFlow() - 1);
        int upstream = Math.max(0, routed.upstreamSteps(node));
        int downstream = Math.max(0, routed.downstreamSteps(node));
        float positionStrength = upstream + downstream == 0 ? 0.0F : upstream / (float) (upstream + downstream);
        return NoiseUtil.clamp(Math.max(NoiseUtil.sqrt(accumulationStrength), positionStrength * 0.85F), 0.0F, 1.0F);
    }

    /**
     * Builds a tributary list per node from used edges; lists are in ascending node index because
     * nodes are scanned in order.
     */
    private static List<List<Integer>> collectUpstream(PlateLocalRouter.Result routed) {
        int size = routed.grid().size();
        List<List<Integer>> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(new ArrayList<>());
        }

        for (int node = 0; node < size; node++) {
            int parent = routed.parent(node);
            if (!routed.used(node) || parent < 0) {
                continue;
            }
            result.get(parent).add(node);
        }
        return result;
    }

    /**
     * Looks at the eight neighbours of the root for the water node best aligned with the flow
     * direction, lightly preferring lower ones, and returns its position. If no in-grid water
     * neighbour is found or an off-grid one scores best, the target is extrapolated one grid
     * spacing past the root along the flow.
     */
    private static float[] findOutletTarget(int source, int root, SampledGrid sampled) {
        PlateLocalRouter.Grid grid = sampled.routingGrid;
        int rootX = grid.x(root);
        int rootZ = grid.z(root);
        float downstreamX = sampled.worldX[root] - sampled.worldX[source];
        float downstreamZ = sampled.worldZ[root] - sampled.worldZ[source];
        float length = Math.max(0.001F, NoiseUtil.sqrt(downstreamX * downstreamX + downstreamZ * downstreamZ));
        downstreamX /= length;
        downstreamZ /= length;

        int bestNode = -1;
        float bestScore = -Float.MAX_VALUE;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }

                int nx = rootX + dx;
                int nz = rootZ + dz;
                // Neighbours outside the grid are scored by alignment alone; choosing one
                // extrapolates past the outlet instead of snapping to a grid node.
                if (!grid.contains(nx, nz)) {
                    // This score is not divided by step length, so an off-grid diagonal can score
                    // up to about 1.41.
                    float alignment = dx * downstreamX + dz * downstreamZ;
                    if (alignment > bestScore) {
                        bestScore = alignment;
                        bestNode = -2;
                    }
                    continue;
                }

                int node = grid.index(nx, nz);
                if (!grid.water(node)) {
                    continue;
                }

                float step = NoiseUtil.sqrt(dx * dx + dz * dz);
                float alignment = (dx * downstreamX + dz * downstreamZ) / step;
                // Height is weighted by 0.01, so alignment dominates unless two candidates align
                // almost equally.
                float score = alignment - grid.height(node) * 0.01F;
                if (!(score > bestScore)) {
                    continue;
                }

                bestScore = score;
                bestNode = node;
            }
        }

        if (bestNode >= 0) {
            return new float[] { sampled.worldX[bestNode], sampled.worldZ[bestNode] };
        }

        return new float[] {
                sampled.worldX[root] + downstreamX * sampled.spacing,
                sampled.worldZ[root] + downstreamZ * sampled.spacing
        };
    }

    private static int makeOdd(int value) {
        // Example: 24 becomes 25 and 25 stays 25.
        return (value & 1) == 0 ? value + 1 : value;
    }

    /**
     * Bundles the routing grid with per-node world coordinates and the block spacing between
     * adjacent nodes.
     */
    private record SampledGrid(
            PlateLocalRouter.Grid routingGrid,
            float[] worldX,
            float[] worldZ,
            float spacing
    ) {
        /**
         * Straight-line distance in blocks between two nodes, used to limit water rise per edge.
         */
        float worldDistance(int firstNode, int secondNode) {
            float dx = worldX[firstNode] - worldX[secondNode];
            float dz = worldZ[firstNode] - worldZ[secondNode];
            return NoiseUtil.sqrt(dx * dx + dz * dz);
        }
    }
}
