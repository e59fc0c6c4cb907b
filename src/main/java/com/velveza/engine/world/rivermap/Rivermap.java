package com.velveza.engine.world.rivermap;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.rivermap.gen.GenWarp;
import com.velveza.engine.world.rivermap.river.Network;

/**
 * The rivers, lakes and wetlands of one continent or plate, keyed by its centre. Channels are laid
 * out in river space, so every query first moves the block position by the river warp; lakes use
 * the lake space derived from that. A rivermap is immutable and may be shared between threads.
 */
public class Rivermap {
    private static final ThreadLocal<Carving> CARVING = ThreadLocal.withInitial(Carving::new);

    private final int x;
    private final int z;
    private final Network[] networks;
    private final GenWarp warp;
    /**
     * Whether a generator laid this map out, rather than handing back an empty map because it
     * could not.
     */
    private final boolean generated;

    public Rivermap(int x, int z, Network[] networks, GenWarp warp) {
        this(x, z, networks, warp, false);
    }

    public Rivermap(int x, int z, Network[] networks, GenWarp warp, boolean generated) {
        this.x = x;
        this.z = z;
        this.networks = networks;
        this.warp = warp;
        this.generated = generated;
    }

    /**
     * Carves the rivers, lakes and wetlands into a cell that already holds its base height and
     * terrain. Carved water becomes RIVER or LAKE terrain with riverWaterLevel set to the block
     * level of its surface; marsh becomes WETLAND; the river mask falls from 1 away from rivers to
     * 0 in the middle of a channel. Ocean cells keep their terrain.
     */
    public void apply(Cell cell, float x, float z) {
        if (networks.length == 0) {
            return;
        }

        float riverX = warp.river.getX(0, x, z);
        float riverZ = warp.river.getY(0, x, z);
        float lakeX = warp.lake.getX(0, riverX, riverZ);
        float lakeZ = warp.lake.getY(0, riverX, riverZ);

        Carving carving = CARVING.get();
        carving.begin(cell);
        for (Network network : networks) {
            network.carve(carving, riverX, riverZ, lakeX, lakeZ);
        }
        carving.finish(cell);
    }

    /**
     * The nearest channel to the block, with the unit direction its water flows.
     */
    public Network.FlowSample flowSample(int blockX, int blockZ) {
        Nearest nearest = search(blockX, blockZ);
        if (nearest == null) {
            return Network.FlowSample.NONE;
        }
        return new Network.FlowSample(true, nearest.distanceSquared, nearest.flowX, nearest.flowZ);
    }

    /**
     * A potential that falls toward the sea along the rivers: the channel length from the nearest
     * channel point to the mouth, plus the distance to that point. NaN when the map has no rivers.
     */
    public double flowPotential(int blockX, int blockZ) {
        Nearest nearest = search(blockX, blockZ);
        return nearest == null ? Double.NaN : nearest.along + Math.sqrt(nearest.distanceSquared);
    }

    /**
     * Finds the nearest channel in river space and turns the result back into block space. The
     * river warp stretches and turns space a little, so the offset and the flow direction are
     * mapped back through the inverse of the warp's local derivative, found from two neighbouring
     * points one block away.
     */
    private Nearest search(int blockX, int blockZ) {
        if (networks.length == 0) {
            return null;
        }

        float riverX = warp.river.getX(0, blockX, blockZ);
        float riverZ = warp.river.getY(0, blockX, blockZ);
        Network.Probe probe = new Network.Probe();
        for (Network network : networks) {
            network.nearest(probe, riverX, riverZ);
        }
        if (!probe.found) {
            return null;
        }

        // The columns of the derivative are the river-space steps of one block along x and z.
        double xx = warp.river.getX(0, blockX + 1, blockZ) - riverX;
        double zx = warp.river.getY(0, blockX + 1, blockZ) - riverZ;
        double xz = warp.river.getX(0, blockX, blockZ + 1) - riverX;
        double zz = warp.river.getY(0, blockX, blockZ + 1) - riverZ;
        double determinant = xx * zz - xz * zx;
        Nearest nearest = new Nearest();
        nearest.along = probe.along;
        if (Math.abs(determinant) < 1.0E-6) {
            // A folded warp has no inverse here, so the river-space values are used as they are.
            nearest.distanceSquared = probe.distanceSquared;
            nearest.flowX = probe.flowX;
            nearest.flowZ = probe.flowZ;
            return nearest;
        }

        double offsetX = (zz * probe.offsetX - xz * probe.offsetZ) / determinant;
        double offsetZ = (xx * probe.offsetZ - zx * probe.offsetX) / determinant;
        double flowX = (zz * probe.flowX - xz * probe.flowZ) / determinant;
        double flowZ = (xx * probe.flowZ - zx * probe.flowX) / determinant;
        double length = Math.sqrt(flowX * flowX + flowZ * flowZ);
        nearest.distanceSquared = offsetX * offsetX + offsetZ * offsetZ;
        nearest.flowX = flowX / length;
        nearest.flowZ = flowZ / length;
        return nearest;
    }

    private static final class Nearest {
        private double distanceSquared;
        private double flowX;
        private double flowZ;
        private double along;
    }

    @Override
    public String toString() {
        return "Rivermap{x=" + x + ", z=" + z + ", networks=" + networks.length + ", generated=" + generated + "}";
    }
}
