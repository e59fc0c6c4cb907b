package com.velveza.engine.util.fastpoisson;

import java.util.Arrays;
import java.util.Random;

/**
 * Poisson-disc sampling one chunk at a time. No two points are ever closer than the radius, also
 * across chunk borders, and a chunk's points depend only on the seed, the chunk and the context,
 * apart from the density test which draws from the caller's random.
 *
 * <p>The plane is cut into square cells radius blocks wide, each holding one candidate at a
 * hashed, jittered block inside it and a hashed priority. Candidates are settled in rounds: in
 * each round every open candidate that outranks all open candidates closer than the radius is
 * accepted, and the open candidates closer than the radius to an accepted one are dropped. Two
 * accepted candidates can therefore never be closer than the radius, and since everything is
 * hashed from world positions, each chunk settles its candidates exactly as its neighbours do.
 * Each round looks two cells further out, so a chunk works on its own cells plus a margin of two
 * cells per round.</p>
 */
public final class FastPoisson {
    /**
     * Each thread keeps one sampler and reuses its buffers.
     */
    public static final ThreadLocal<FastPoisson> LOCAL_POISSON = ThreadLocal.withInitial(FastPoisson::new);

    /**
     * Three rounds fill most of the gaps the first round leaves; later rounds add little.
     */
    private static final int ROUNDS = 3;
    private static final int MARGIN = 2 * ROUNDS;

    private static final byte OPEN = 0;
    /**
     * Accepted during the current round; still counts as open until the round's acceptances are
     * all decided, so the order of the scan does not matter.
     */
    private static final byte ACCEPTING = 1;
    private static final byte ACCEPTED = 2;
    private static final byte DROPPED = 3;

    private int[] pointX = new int[0];
    private int[] pointZ = new int[0];
    private int[] priority = new int[0];
    private byte[] state = new byte[0];

    /**
     * Receives the points one at a time.
     */
    @FunctionalInterface
    public interface Visitor<T> {
        void visit(int x, int z, T output);
    }

    /**
     * Visits the points inside chunk chunkX, chunkZ, in rows of cells from north to south.
     *
     * @param seed the sampling seed; the same seed gives the same points
     * @param random decides the density test for points where the density is between 0 and 1
     * @param output passed on to the visitor
     */
    public <T> void visit(int seed, int chunkX, int chunkZ, Random random, FastPoissonContext context, T output,
                          Visitor<T> visitor) {
        int radius = context.radius;
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        // The cells the chunk's 16 blocks fall in, plus the margin on each side.
        int cellX0 = Math.floorDiv(minX, radius) - MARGIN;
        int cellZ0 = Math.floorDiv(minZ, radius) - MARGIN;
        int width = Math.floorDiv(minX + 15, radius) + MARGIN - cellX0 + 1;
        int depth = Math.floorDiv(minZ + 15, radius) + MARGIN - cellZ0 + 1;
        ensure(width * depth);

        for (int j = 0; j < depth; j++) {
            for (int i = 0; i < width; i++) {
                int index = i + j * width;
                long hash = hash(seed, cellX0 + i, cellZ0 + j);
                pointX[index] = (cellX0 + i) * radius + offset((int) hash & 0xFFFF, radius, context.jitter);
                pointZ[index] = (cellZ0 + j) * radius + offset((int) (hash >>> 16) & 0xFFFF, radius, context.jitter);
                priority[index] = (int) (hash >>> 32);
            }
        }
        Arrays.fill(state, 0, width * depth, OPEN);

        int radiusSquared = radius * radius;
        for (int round = 0; round < ROUNDS; round++) {
            for (int index = 0; index < width * depth; index++) {
                if (state[index] == OPEN && outranksNeighbours(index, width, depth, radiusSquared)) {
                    state[index] = ACCEPTING;
                }
            }
            for (int index = 0; index < width * depth; index++) {
                if (state[index] == ACCEPTING) state[index] = ACCEPTED;
            }
            for (int index = 0; index < width * depth; index++) {
                if (state[index] == OPEN && nearAccepted(index, width, depth, radiusSquared)) {
                    state[index] = DROPPED;
                }
            }
        }

        for (int j = MARGIN; j < depth - MARGIN; j++) {
            for (int i = MARGIN; i < width - MARGIN; i++) {
                int index = i + j * width;
                if (state[index] != ACCEPTED) continue;
                int x = pointX[index];
                int z = pointZ[index];
                // The edge cells reach past the chunk; their points belong to the neighbours.
                if (x < minX || x >= minX + 16 || z < minZ || z >= minZ + 16) continue;
                if (!keep(seed, x, z, random, context)) continue;
                visitor.visit(x, z, output);
            }
        }
    }

    /**
     * True when no open candidate closer than the radius outranks this one.
     */
    private boolean outranksNeighbours(int index, int width, int depth, int radiusSquared) {
        return !hasNeighbour(index, width, depth, radiusSquared, false);
    }

    private boolean nearAccepted(int index, int width, int depth, int radiusSquared) {
        return hasNeighbour(index, width, depth, radiusSquared, true);
    }

    /**
     * With accepted, true when an accepted candidate lies closer than the radius; without, true
     * when an open candidate closer than the radius outranks this one. Candidates closer than the
     * radius always lie in the 3 × 3 cells around it, because cells are radius wide.
     */
    private boolean hasNeighbour(int index, int width, int depth, int radiusSquared, boolean accepted) {
        int i = index % width;
        int j = index / width;
        for (int dj = -1; dj <= 1; dj++) {
            int nj = j + dj;
            if (nj < 0 || nj >= depth) continue;
            for (int di = -1; di <= 1; di++) {
                int ni = i + di;
                if (ni < 0 || ni >= width || (di == 0 && dj == 0)) continue;
                int other = ni + nj * width;
                if (distanceSquared(index, other) >= radiusSquared) continue;
                if (accepted ? state[other] == ACCEPTED : outranks(other, index)) return true;
            }
        }
        return false;
    }

    private boolean outranks(int other, int index) {
        byte otherState = state[other];
        if (otherState != OPEN && otherState != ACCEPTING) return false;
        // Equal priorities go to the later cell in row order, the same in every chunk.
        return priority[other] > priority[index] || (priority[other] == priority[index] && other > index);
    }

    private int distanceSquared(int first, int second) {
        int dx = pointX[first] - pointX[second];
        int dz = pointZ[first] - pointZ[second];
        return dx * dx + dz * dz;
    }

    /**
     * The density test. A density of 1 or more keeps the point and 0 or less drops it, neither
     * drawing from the random; in between the random decides.
     */
    private static boolean keep(int seed, int x, int z, Random random, FastPoissonContext context) {
        float density = context.density.getValue(seed, x * context.scale, z * context.scale);
        if (density >= 1F) return true;
        if (density <= 0F) return false;
        return random.nextFloat() < density;
    }

    /**
     * The block offset of a candidate inside its cell, from 16 hashed bits. With jitter 0 every
     * candidate sits in the middle of its cell, so the candidates form a grid exactly radius apart.
     */
    private static int offset(int bits, int radius, float jitter) {
        float unit = bits / 65536F;
        int offset = (int) Math.floor(radius * (0.5F + (unit - 0.5F) * jitter));
        return Math.max(0, Math.min(radius - 1, offset));
    }

    /**
     * A well-mixed 64-bit hash of the seed and a cell: the low 32 bits give the offsets, the high
     * 32 the priority.
     */
    private static long hash(int seed, int cellX, int cellZ) {
        long h = seed * 0x9E3779B97F4A7C15L;
        h ^= cellX * 0xC2B2AE3D27D4EB4FL;
        h ^= cellZ * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    private void ensure(int count) {
        if (state.length >= count) return;
        pointX = new int[count];
        pointZ = new int[count];
        priority = new int[count];
        state = new byte[count];
    }
}
