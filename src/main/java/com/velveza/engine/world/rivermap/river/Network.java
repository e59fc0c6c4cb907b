package com.velveza.engine.world.rivermap.river;

import com.velveza.engine.world.rivermap.Carving;
import com.velveza.engine.world.rivermap.lake.Lake;
import com.velveza.engine.world.rivermap.lake.Wetland;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel with everything upstream of it: the channels that flow into its upper end (its
 * children), and the lakes and wetlands placed along it. The network a rivermap holds is the
 * channel at a river mouth, so the whole tree drains through it. Each network keeps boxes around
 * all it carves, in river space for channels and wetlands and in lake space for lakes, so a
 * query far away skips the whole subtree.
 */
public final class Network {
    private final RiverCarver carver;
    private final Network[] children;
    private final Lake[] lakes;
    private final Wetland[] wetlands;
    /**
     * The channel length between this channel's lower end and the mouth.
     */
    private final float downstream;

    private final float minX;
    private final float minZ;
    private final float maxX;
    private final float maxZ;
    private final float lakeMinX;
    private final float lakeMinZ;
    private final float lakeMaxX;
    private final float lakeMaxZ;

    private Network(RiverCarver carver, Network[] children, Lake[] lakes, Wetland[] wetlands, float downstream) {
        this.carver = carver;
        this.children = children;
        this.lakes = lakes;
        this.wetlands = wetlands;
        this.downstream = downstream;

        float lowX = carver.minX;
        float lowZ = carver.minZ;
        float highX = carver.maxX;
        float highZ = carver.maxZ;
        for (Wetland wetland : wetlands) {
            lowX = Math.min(lowX, wetland.minX());
            lowZ = Math.min(lowZ, wetland.minZ());
            highX = Math.max(highX, wetland.maxX());
            highZ = Math.max(highZ, wetland.maxZ());
        }
        // An empty lake box runs from +infinity to -infinity, so nothing lies inside it.
        float lakeLowX = Float.POSITIVE_INFINITY;
        float lakeLowZ = Float.POSITIVE_INFINITY;
        float lakeHighX = Float.NEGATIVE_INFINITY;
        float lakeHighZ = Float.NEGATIVE_INFINITY;
        for (Lake lake : lakes) {
            lakeLowX = Math.min(lakeLowX, lake.minX());
            lakeLowZ = Math.min(lakeLowZ, lake.minZ());
            lakeHighX = Math.max(lakeHighX, lake.maxX());
            lakeHighZ = Math.max(lakeHighZ, lake.maxZ());
        }
        for (Network child : children) {
            lowX = Math.min(lowX, child.minX);
            lowZ = Math.min(lowZ, child.minZ);
            highX = Math.max(highX, child.maxX);
            highZ = Math.max(highZ, child.maxZ);
            lakeLowX = Math.min(lakeLowX, child.lakeMinX);
            lakeLowZ = Math.min(lakeLowZ, child.lakeMinZ);
            lakeHighX = Math.max(lakeHighX, child.lakeMaxX);
            lakeHighZ = Math.max(lakeHighZ, child.lakeMaxZ);
        }
        this.minX = lowX;
        this.minZ = lowZ;
        this.maxX = highX;
        this.maxZ = highZ;
        this.lakeMinX = lakeLowX;
        this.lakeMinZ = lakeLowZ;
        this.lakeMaxX = lakeHighX;
        this.lakeMaxZ = lakeHighZ;
    }

    public static Builder builder(RiverCarver carver) {
        return new Builder(carver);
    }

    /**
     * Carves every channel, lake and wetland of this network into one cell. x, z is the cell in
     * river space and lakeX, lakeZ the same cell in lake space.
     */
    public void carve(Carving carving, float x, float z, float lakeX, float lakeZ) {
        boolean inRivers = x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        boolean inLakes = lakeX >= lakeMinX && lakeX <= lakeMaxX && lakeZ >= lakeMinZ && lakeZ <= lakeMaxZ;
        if (!inRivers && !inLakes) {
            return;
        }

        if (inRivers) {
            carver.carve(carving, x, z);
            for (Wetland wetland : wetlands) {
                wetland.carve(carving, x, z);
            }
        }
        if (inLakes) {
            for (Lake lake : lakes) {
                lake.carve(carving, lakeX, lakeZ);
            }
        }
        for (Network child : children) {
            child.carve(carving, x, z, lakeX, lakeZ);
        }
    }

    /**
     * Offers every channel of this network to the probe, skipping subtrees whose box lies further
     * away than the nearest channel found so far. x, z is in river space.
     */
    public void nearest(Probe probe, float x, float z) {
        float outsideX = Math.max(0.0F, Math.max(minX - x, x - maxX));
        float outsideZ = Math.max(0.0F, Math.max(minZ - z, z - maxZ));
        if (outsideX * outsideX + outsideZ * outsideZ >= probe.distanceSquared) {
            return;
        }

        carver.nearest(probe, x, z, downstream);
        for (Network child : children) {
            child.nearest(probe, x, z);
        }
    }

    /**
     * Collects a network while a generator lays it out. The lists may be changed freely until
     * build is called.
     */
    public static final class Builder {
        public final RiverCarver carver;
        public final List<Builder> children = new ArrayList<>();
        public final List<Lake> lakes = new ArrayList<>();
        public final List<Wetland> wetlands = new ArrayList<>();

        private Builder(RiverCarver carver) {
            this.carver = carver;
        }

        /**
         * Builds this channel as the mouth of its network.
         */
        public Network build() {
            return build(0.0F);
        }

        private Network build(float downstream) {
            // The children's lower ends meet this channel's upper end, so their distance to the
            // mouth is this channel's length further.
            float upstream = downstream + carver.river.length();
            Network[] built = new Network[children.size()];
            for (int i = 0; i < built.length; i++) {
                built[i] = children.get(i).build(upstream);
            }
            return new Network(carver, built, lakes.toArray(new Lake[0]), wetlands.toArray(new Wetland[0]), downstream);
        }
    }

    /**
     * The nearest channel to a point: whether one was found, its squared distance, and the unit
     * direction the water flows there.
     */
    public record FlowSample(boolean found, double distanceSquared, double flowX, double flowZ) {
        public static final FlowSample NONE = new FlowSample(false, Double.POSITIVE_INFINITY, 0.0, 0.0);
    }

    /**
     * The running result of a nearest-channel search, all in river space: the squared distance to
     * the nearest channel point, the offset from that point to the searched point, the unit
     * downstream direction there, and the channel length from there to the mouth.
     */
    public static final class Probe {
        public boolean found;
        public float distanceSquared = Float.POSITIVE_INFINITY;
        public float offsetX;
        public float offsetZ;
        public float flowX;
        public float flowZ;
        public float along;
    }
}
