/*
 * Builds a drainage tree over the land cells of one plate grid and chooses river sources. route
 * seeds low coastal outlets, then floods outward in order of filled height, so each reached land
 * cell gets one parent toward an outlet and pits are raised above their parent's filled height. It
 * then memoizes each reached cell's step count to an outlet, ranks land cells from highest down,
 * and accepts spaced sources whose paths add new edges. It traces each source to its outlet to
 * mark edges, flow counts and upstream distances. Grid copies its input arrays; Result keeps the
 * working arrays.
 */
package com.velveza.engine.world.rivermap.plate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Given a plate-local land mask and its heightmap, this class creates a plate-local flow graph
 * and selects river-bearing downstream edges.
 */
public final class PlateLocalRouter {
    /**
     * Marks cells the flood has not reached; outlets use -1, so a parent of 0 or more names a real
     * downstream cell.
     */
    private static final int UNASSIGNED = -2;
    /**
     * Floor on how far a cell's filled height sits above its parent's, times about 1.414 for
     * diagonal steps, so depressions are filled instead of left as sinks.
     */
    private static final float MIN_DROP = 1.0e-6F;

    private PlateLocalRouter() {
    }

    /**
     * Outlet count is max(1, requestedSources / 3) and outlet spacing max(2, minimumSourceSpacing
     * / 2). With 10 sources and spacing 8 that gives up to 3 outlets at least 4 cells apart, while
     * sources need at least 8 downstream steps and 8 cells of separation. A non-positive
     * requestedSources yields no sources but still seeds one outlet.
     */
    public static Result route(Grid grid, int requestedSources,
                               int minimumSourceSpacing, float minimumSourceHeight, long seed) {
        int pixels = grid.size();
        int[] parents = new int[pixels];
        int[] parentDistance = new int[pixels];
        float[] filledHeight = new float[pixels];
        boolean[] edgeUsed = new boolean[pixels];
        boolean[] sourceUsed = new boolean[pixels];
        int[] riverFlow = new int[pixels];
        int[] sourceDistance = new int[pixels];
        // The -1 fills mean "not computed yet" for parentDistance, which countDownstreamSteps uses
        // as its memo, and "no river passes here" for sourceDistance.
        Arrays.fill(parents, UNASSIGNED);
        Arrays.fill(parentDistance, -1);
        Arrays.fill(filledHeight, Float.POSITIVE_INFINITY);
        Arrays.fill(sourceDistance, -1);
        // Lowest filled height is expanded first; equal heights fall back to cell index, so runs
        // are reproducible.
        PriorityQueue<FloodEntry> queue = new PriorityQueue<>(Comparator
                .comparingDouble(FloodEntry::height)
                .thenComparingInt(FloodEntry::node));
        seedOutlets(grid, parents, filledHeight, queue,
                Math.max(1, requestedSources / 3),
                Math.max(2, minimumSourceSpacing / 2), seed);
        flood(grid, parents, filledHeight, queue);
        // Only reached land gets a step count; water and cells with no land path to an outlet keep
        // -1.
        for (int pixel = 0; pixel < pixels; pixel++) {
            if (grid.land(pixel) && parents[pixel] != UNASSIGNED) {
                parentDistance[pixel] = countDownstreamSteps(pixel, parents, parentDistance);
            }
        }
        List<Candidate> candidates = new ArrayList<>();
        // Outlets (parent -1) and unreached cells are excluded. Written as a negated less-than,
        // the height test also admits NaN heights, and every cell when minimumSourceHeight is NaN.
        for (int pixel = 0; pixel < pixels; pixel++) {
            if (grid.land(pixel) && parents[pixel] >= 0
                    && !(grid.height(pixel) < minimumSourceHeight)) {
                candidates.add(new Candidate(pixel,
                        mix64(seed ^ pixel)));
            }
        }
        // Highest cells come first; equal heights are ordered by the seeded hash read as unsigned,
        // so the seed reshuffles ties reproducibly.
        candidates.sort((left, right) -> {
            int heightOrder = Float.compare(grid.height(right.node()), grid.height(left.node()));
            return heightOrder != 0 ? heightOrder :
                    Long.compareUnsigned(left.tieBreaker(), right.tieBreaker());
        });
        // With spacing 0 or less the distance floor is 1 and the downstream floor 3; with spacing
        // 8 both are 8, squared distance 64.
        int minimumDistance = Math.max(1, minimumSourceSpacing);
        int minimumDistanceSq = minimumDistance * minimumDistance;
        int minimumDownstreamSteps = Math.max(3, minimumDistance);
        int targetSources = Math.max(0, requestedSources);
        List<Integer> chosenSources = new ArrayList<>(targetSources);
        for (Candidate candidate : candidates) {
            int source = candidate.node();
            if (chosenSources.size() >= targetSources) {
                break;
            }
            // edgeUsed[source] means this cell already lies on a chosen river; the step and
            // spacing tests reject short rivers and crowded sources.
            if (edgeUsed[source]
                    || parentDistance[source] < minimumDownstreamSteps
                    || tooCloseToSource(source, chosenSources, grid.width(),
                    minimumDistanceSq)) {
                continue;
            }
            // Fewer than two fresh edges means the new river would reach an existing river or its
            // outlet almost at once.
            int newEdgeCount = countNewEdges(source, parents, edgeUsed);
            if (newEdgeCount < 2) {
                continue;
            }
            chosenSources.add(source);
            sourceUsed[source] = true;
            // Walks to the outlet, marking each cell's edge to its parent. flow counts how many
            // sources drain through that edge, and sourceDistance keeps the longest path from any
            // source. The outlet itself is never marked, so its flow stays 0 and its distance -1.
            int distanceFromSource = 0;
            int cursor = source;
            while (parents[cursor] >= 0) {
                edgeUsed[cursor] = true;
                riverFlow[cursor]++;
                sourceDistance[cursor] = Math.max(sourceDistance[cursor], distanceFromSource++);
                cursor = parents[cursor];
            }
        }
        int maxFlow = 0;
        for (int flow : riverFlow) {
            maxFlow = Math.max(maxFlow, flow);
        }
        // The working arrays go to Result without copying.
        return new Result(
                grid,
                parents,
                parentDistance,
                filledHeight,
                edgeUsed,
                sourceUsed,
                riverFlow,
                sourceDistance,
                chosenSources.stream().mapToInt(Integer::intValue).toArray(),
                maxFlow
        );
    }

    /**
     * Outlet candidates are land cells with a water neighbor in any of eight directions, taken
     * lowest first and kept greedily when at least minimumSpacing from earlier picks. Each outlet
     * gets parent -1 and its own height as filled height before being queued. Without coastal land
     * the queue stays empty, so flood reaches nothing and route picks no sources.
     */
    private static void seedOutlets(Grid grid, int[] parents, float[] filledHeight,
                                    PriorityQueue<FloodEntry> queue,
                                    int requestedOutlets, int minimumSpacing, long seed) {
        List<Candidate> candidates = new ArrayList<>();
        for (int pixel = 0; pixel < grid.size(); pixel++) {
            if (!grid.land(pixel) || !touchesWater(pixel, grid)) {
                continue;
            }
            // XORing in a fixed constant gives outlet ties different tie-break values from source
            // ties for the same seed.
            candidates.add(new Candidate(pixel,
                    mix64(seed ^ 0x6A09E667F3BCC909L ^ pixel)));
        }
        candidates.sort((left, right) -> {
            int heightOrder = Float.compare(grid.height(left.node()), grid.height(right.node()));
            return heightOrder != 0 ? heightOrder :
                    Long.compareUnsigned(left.tieBreaker(), right.tieBreaker());
        });
        List<Integer> selected = new ArrayList<>();
        int minimumDistanceSq = minimumSpacing * minimumSpacing;
        for (Candidate candidate : candidates) {
            if (selected.size() >= requestedOutlets) {
                break;
            }
            if (tooCloseToSource(candidate.node(), selected, grid.width(), minimumDistanceSq)) {
                continue;
            }
            int outlet = candidate.node();
            parents[outlet] = -1;
            filledHeight[outlet] = grid.height(outlet);
            queue.add(new FloodEntry(outlet, filledHeight[outlet]));
            selected.add(outlet);
        }
        if (selected.isEmpty() && !candidates.isEmpty()) {
            int outlet = candidates.getFirst().node();
            parents[outlet] = -1;
            filledHeight[outlet] = grid.height(outlet);
            queue.add(new FloodEntry(outlet, filledHeight[outlet]));
        }
    }

    /**
     * Priority flood: each popped cell claims its unassigned land neighbors that allowsEdge
     * permits as children. A neighbor's filled height is the larger of its own height and the
     * parent's plus the scaled drop: with a parent at 5.0, a neighbor at 3.0 becomes about
     * 5.000001, one at 7.0 stays 7.0. Water is never entered, so land reaches an outlet only
     * through land.
     */
    private static void flood(Grid grid, int[] parents, float[] filledHeight,
                              PriorityQueue<FloodEntry> queue) {
        while (!queue.isEmpty()) {
            FloodEntry current = queue.remove();
            int x = grid.x(current.node());
            int z = grid.z(current.node());
            for (int dz = -1; dz <= 1; dz++) {
                for (int dx = -1; dx <= 1; dx++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    if (!allowsEdge(x, z, dx, dz)) {
                        continue;
                    }
                    int nextX = x + dx;
                    int nextZ = z + dz;
                    if (!grid.contains(nextX, nextZ)) {
                        continue;
                    }
                    int next = grid.index(nextX, nextZ);
                    // A cell is claimed once, by the first neighbor popped next to it, and its
                    // parent is always assigned earlier, so parents form a forest rooted at
                    // outlets with no cycles.
                    if (!grid.land(next) || parents[next] != UNASSIGNED) {
                        continue;
                    }
                    float distanceScale = dx != 0 && dz != 0 ? 1.41421356F : 1.0F;
                    float nextHeight = Math.max(
                            grid.height(next),
                            current.height() + MIN_DROP * distanceScale
                    );
                    parents[next] = current.node();
                    filledHeight[next] = nextHeight;
                    queue.add(new FloodEntry(next, nextHeight));
                }
            }
        }
    }

    /**
     * Straight steps always pass. A diagonal is tied to the 2x2 square it crosses, keyed by that
     * square's lowest x and z: from (0,0) the step (+1,+1) uses square (0,0), whose sum is even,
     * and dx equals dz, so it is allowed; from (1,0) the step (-1,+1) crosses the same square with
     * dx unequal to dz and is refused.
     */
    private static boolean allowsEdge(int x, int z, int dx, int dz) {
        if (dx == 0 || dz == 0) {
            return true;
        }
        // Only one diagonal per 2x2 square is allowed, alternating in a checkerboard pattern,
        // so diagonal edges never cross each other.
        int minimumX = Math.min(x, x + dx);
        int minimumZ = Math.min(z, z + dz);
        boolean orientationA = dx == dz;
        boolean evenCell = ((minimumX + minimumZ) & 1) == 0;
        return orientationA == evenCell;
    }

    /**
     * Cells outside the grid do not count as water, so a land cell on the border is coast only if
     * an in-grid neighbor is water.
     */
    private static boolean touchesWater(int node, Grid grid) {
        int x = grid.x(node);
        int z = grid.z(node);
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                int nextX = x + dx;
                int nextZ = z + dz;
                if (grid.contains(nextX, nextZ) && grid.water(grid.index(nextX, nextZ))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks parents until it passes an outlet or meets a memoized cell, then fills the same path
     * with decreasing counts. For an unmemoized chain A, B, C, outlet O, the walk takes 4 steps
     * and ends at -1, giving A 3, B 2, C 1, O 0; if C were already 5, A would get 7 and B 6. More
     * steps than cells means a cycle and throws.
     */
    private static int countDownstreamSteps(int node, int[] parents, int[] memo) {
        int pathCount = 0;
        int cursor = node;
        while (cursor >= 0 && memo[cursor] < 0) {
            cursor = parents[cursor];
            pathCount++;
            if (pathCount > parents.length) {
                throw new IllegalStateException("Plate-local drainage graph contains a cycle");
            }
        }
        int nextValue = cursor < 0 ? -1 : memo[cursor];
        for (nextValue += pathCount, cursor = node; cursor >= 0 && memo[cursor] < 0;
             cursor = parents[cursor]) {
            memo[cursor] = nextValue--;
        }
        return memo[node];
    }

    /**
     * Counts edges from source downward until an outlet or an already used edge; a path joining a
     * river 3 steps down gives 3.
     */
    private static int countNewEdges(int source, int[] parents, boolean[] edgeUsed) {
        int count = 0;
        int cursor = source;
        while (cursor >= 0 && parents[cursor] >= 0 && !edgeUsed[cursor]) {
            count++;
            cursor = parents[cursor];
        }
        return count;
    }

    /**
     * Squared Euclidean distance in cells with a strict less-than, so a node exactly at the
     * minimum distance is accepted; an empty list never rejects.
     */
    private static boolean tooCloseToSource(int node, List<Integer> sources, int width, int minimumDistanceSq) {
        int x = node % width;
        int z = node / width;
        for (int source : sources) {
            int dx = x - source % width;
            int dz = z - source / width;
            if (dx * dx + dz * dz < minimumDistanceSq) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scrambles the bits so neighboring indices get unrelated tie breakers for the same seed.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    /**
     * Immutable view over one plate grid.
     */
    public static final class Grid {
        private final int width;
        private final int height;
        private final float[] heights;
        private final boolean[] land;
        /**
         * Kept apart from land: with the five-argument constructor a cell may be neither, and is
         * then neither flooded nor counted as coast.
         */
        private final boolean[] water;

        /**
         * Treats every non-land cell as water.
         */
        public Grid(int width, int height, float[] heights, boolean[] land) {
            this(width, height, heights, land, invert(land));
        }

        /**
         * Rejects grids narrower or shorter than 2 and arrays of mismatched length, then clones
         * each array so later changes by the caller do not show here.
         */
        public Grid(int width, int height, float[] heights, boolean[] land, boolean[] water) {
            if (width < 2 || height < 2 || heights.length != width * height
                    || land.length != heights.length || water.length != heights.length) {
                throw new IllegalArgumentException("Invalid plate-local routing grid");
            }
            this.width = width;
            this.height = height;
            this.heights = heights.clone();
            this.land = land.clone();
            this.water = water.clone();
        }

        private static boolean[] invert(boolean[] values) {
            boolean[] result = new boolean[values.length];
            for (int index = 0; index < values.length; index++) {
                result[index] = !values[index];
            }
            return result;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public int size() {
            return heights.length;
        }

        /**
         * Row-major layout, index = z * width + x, which x() and z() undo with % and /.
         */
        public int index(int x, int z) {
            return z * width + x;
        }

        public int x(int index) {
            return index % width;
        }

        public int z(int index) {
            return index / width;
        }

        public boolean contains(int x, int z) {
            return x >= 0 && z >= 0 && x < width && z < height;
        }

        public float height(int index) {
            return heights[index];
        }

        public boolean land(int index) {
            return land[index];
        }

        public boolean water(int index) {
            return water[index];
        }
    }

    /**
     * Wraps route's arrays as left. parent is -1 at outlets and -2 where flood never reached;
     * downstreamSteps and upstreamSteps are -1 where not computed or not on a river; used and flow
     * describe the edge from a cell to its parent.
     */
    public static final class Result {
        private final Grid grid;
        private final int[] parents;
        private final int[] parentDistance;
        private final float[] filledHeight;
        private final boolean[] edgeUsed;
        private final boolean[] sourceUsed;
        private final int[] riverFlow;
        private final int[] sourceDistance;
        private final int[] sources;
        private final int maxRiverFlow;

        private Result(Grid grid, int[] parents, int[] parentDistance, float[] filledHeight,
                       boolean[] edgeUsed, boolean[] sourceUsed, int[] riverFlow,
                       int[] sourceDistance, int[] sources, int maxRiverFlow) {
            this.grid = grid;
            this.parents = parents;
            this.parentDistance = parentDistance;
            this.filledHeight = filledHeight;
            this.edgeUsed = edgeUsed;
            this.sourceUsed = sourceUsed;
            this.riverFlow = riverFlow;
            this.sourceDistance = sourceDistance;
            this.sources = sources;
            this.maxRiverFlow = maxRiverFlow;
        }

        public Grid grid() {
            return grid;
        }

        public int parent(int node) {
            return parents[node];
        }

        public int downstreamSteps(int node) {
            return parentDistance[node];
        }

        public int upstreamSteps(int node) {
            return sourceDistance[node];
        }

        public float filledHeight(int node) {
            return filledHeight[node];
        }

        public boolean used(int node) {
            return edgeUsed[node];
        }

        public boolean source(int node) {
            return sourceUsed[node];
        }

        public int flow(int node) {
            return riverFlow[node];
        }

        /**
         * Returns a copy, so callers cannot alter the stored source list.
         */
        public int[] sourceNodes() {
            return sources.clone();
        }

        public int maximumFlow() {
            return maxRiverFlow;
        }

        public int usedEdgeCount() {
            int count = 0;
            for (boolean used : edgeUsed) {
                if (used) {
                    count++;
                }
            }
            return count;
        }

        /**
         * A cell counts when two or more used edges enter it, for example where two rivers merge
         * or end at the same outlet.
         */
        public int confluenceCount() {
            int[] incoming = new int[grid.size()];
            for (int pixel = 0; pixel < grid.size(); pixel++) {
                if (edgeUsed[pixel] && parents[pixel] >= 0) {
                    incoming[parents[pixel]]++;
                }
            }
            int count = 0;
            for (int value : incoming) {
                if (value > 1) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Marks each distinct outlet that a used edge enters, so several rivers ending at one
         * outlet count once.
         */
        public int outletCount() {
            boolean[] outlets = new boolean[grid.size()];
            for (int pixel = 0; pixel < grid.size(); pixel++) {
                if (!edgeUsed[pixel] || parents[pixel] < 0) {
                    continue;
                }
                int parent = parents[pixel];
                if (parents[parent] < 0) {
                    outlets[parent] = true;
                }
            }
            int count = 0;
            for (boolean used : outlets) {
                if (used) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Pairs a cell index with its seeded hash, used to order equal heights.
     */
    private record Candidate(int node, long tieBreaker) {
    }

    /**
     * Each cell is queued at most once, since its parent is set before it is added, so height is
     * its final filled height.
     */
    private record FloodEntry(int node, float height) {
    }
}
