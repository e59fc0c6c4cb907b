// Stand-in for Streams Reflowing's RiverFlowField: the flow directions of a region's river cells.
package dev.streamsreflowing.core.river;

/**
 * A region is REGION blocks square, in cells of CELL blocks. A river cell flows towards its lowest
 * neighbour (of eight) on the orientation field when that is lower than itself; direction k means
 * the angle k * 45 degrees from +x towards +z, and -1 no flow.
 */
public final class RiverFlowField {
    public static final int REGION = 64;
    public static final int CELL = 4;
    private static final int SIDE = REGION / CELL;
    private static final int[][] STEPS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};

    private RiverFlowField() {
    }

    /** What water there is at a block: 0 land, 1 river, 2 ocean. */
    public interface BiomeClass {
        int classify(int x, int z);
    }

    /** The flow potential at a block: water runs to lower values. */
    public interface OrientationField {
        double sample(int x, int z);
    }

    /** The directions of the region's cells, row by row, for the region holding block (minX, minZ). */
    public static byte[] compute(BiomeClass classes, OrientationField orientation, int minX, int minZ) {
        double[] potential = new double[(SIDE + 2) * (SIDE + 2)];
        for (int cz = -1; cz <= SIDE; cz++) {
            for (int cx = -1; cx <= SIDE; cx++) {
                potential[cx + 1 + (cz + 1) * (SIDE + 2)] = orientation.sample(minX + cx * CELL + 2, minZ + cz * CELL + 2);
            }
        }
        byte[] directions = new byte[SIDE * SIDE];
        for (int cz = 0; cz < SIDE; cz++) {
            for (int cx = 0; cx < SIDE; cx++) {
                int best = -1;
                double lowest = potential[cx + 1 + (cz + 1) * (SIDE + 2)];
                if (classes.classify(minX + cx * CELL + 2, minZ + cz * CELL + 2) == 1) {
                    for (int k = 0; k < 8; k++) {
                        double value = potential[cx + 1 + STEPS[k][0] + (cz + 1 + STEPS[k][1]) * (SIDE + 2)];
                        if (value < lowest) {
                            lowest = value;
                            best = k;
                        }
                    }
                }
                directions[cx + cz * SIDE] = (byte) best;
            }
        }
        return directions;
    }

    /** The direction stored for the block in its region's directions. */
    public static int at(byte[] directions, int x, int z) {
        return directions[Math.floorMod(x, REGION) / CELL + Math.floorMod(z, REGION) / CELL * SIDE];
    }
}
