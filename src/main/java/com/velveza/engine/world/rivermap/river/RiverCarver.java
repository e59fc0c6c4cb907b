package com.velveza.engine.world.rivermap.river;

import com.velveza.engine.world.heightmap.Levels;
import com.velveza.engine.world.rivermap.Carving;
import com.velveza.noise.util.NoiseUtil;

/**
 * Carves one channel into the cells around it. Going out from the middle of the channel a cell
 * meets, in turn:
 * <ul>
 * <li>the bed, a rounded trough under water, deepest in the middle;</li>
 * <li>the banks, which climb from just under the water surface to the bank top;</li>
 * <li>the valley, where the land eases from the bank top back to its own height.</li>
 * </ul>
 * The water surface runs linearly from waterStart at the upstream end to waterEnd at the
 * downstream end. Every height is worked out in block levels from that surface, so the channel
 * holds the same shape at any altitude.
 */
public final class RiverCarver {
    /**
     * The bank top rises by a quarter of the land's height above the water, kept within the
     * profile's bank heights. Channels through high ground get taller banks.
     */
    private static final float BANK_SHARE = 0.25F;
    /**
     * The river mask at the top of the banks; it falls to 0 in the middle of the channel and
     * rises to 1 at the edge of the valley.
     */
    private static final float BANK_MASK = 0.35F;
    /**
     * A channel that reaches the sea widens over its last 15%, up to 1.6 times its width.
     */
    private static final float ESTUARY_START = 0.85F;
    private static final float ESTUARY_FLARE = 0.6F;
    /**
     * Sources start this wide, as a share of the full bank width: 5 blocks for natural
     * headwaters and 1.25 otherwise, never more than the full width.
     */
    private static final float NATURAL_HEADWATER_WIDTH = 5.0F;
    private static final float NARROW_HEADWATER_WIDTH = 1.25F;
    /**
     * A narrowed source keeps at least this share of its bed depth.
     */
    private static final float MINIMUM_DEPTH_SHARE = 0.35F;
    /**
     * The valley of a narrowed source shrinks with it, but never below half.
     */
    private static final float MINIMUM_VALLEY_SHARE = 0.5F;
    private static final int BOUNDS_SAMPLES = 32;

    public final River river;
    private final RiverWarp warp;
    private final RiverConfig config;
    private final Settings settings;
    private final Levels levels;
    private final float waterStart;
    private final float waterEnd;
    private final float headwaterShare;

    /**
     * The box, in river space, outside which this channel changes nothing.
     */
    final float minX;
    final float minZ;
    final float maxX;
    final float maxZ;

    public RiverCarver(River river, RiverWarp warp, RiverConfig config, Settings settings, Levels levels) {
        this.river = river;
        this.warp = warp;
        this.config = config;
        this.settings = settings;
        this.levels = levels;
        // A water height below 0, or none at all, stands for the sea surface.
        this.waterStart = settings.waterStart >= 0.0F ? settings.waterStart : levels.water;
        this.waterEnd = settings.waterEnd >= 0.0F ? settings.waterEnd : levels.water;
        float headwater = settings.naturalHeadwaters ? NATURAL_HEADWATER_WIDTH : NARROW_HEADWATER_WIDTH;
        this.headwaterShare = Math.min(1.0F, headwater / Math.max(1.0F, config.bankWidth));

        // The box covers the bent path, the widest banks with their valley, and the warp.
        float reach = config.bankWidth * (1.0F + ESTUARY_FLARE) + Math.max(0.0F, settings.valleySize)
                + warp.strength * 1.5F + 1.0F;
        float lowX = Float.POSITIVE_INFINITY;
        float lowZ = Float.POSITIVE_INFINITY;
        float highX = Float.NEGATIVE_INFINITY;
        float highZ = Float.NEGATIVE_INFINITY;
        for (int i = 0; i <= BOUNDS_SAMPLES; i++) {
            float t = i / (float) BOUNDS_SAMPLES;
            float x = river.positionX(t);
            float z = river.positionZ(t);
            lowX = Math.min(lowX, x);
            lowZ = Math.min(lowZ, z);
            highX = Math.max(highX, x);
            highZ = Math.max(highZ, z);
        }
        this.minX = lowX - reach;
        this.minZ = lowZ - reach;
        this.maxX = highX + reach;
        this.maxZ = highZ + reach;
    }

    /**
     * The normalised water surface at t.
     */
    public float waterAt(float t) {
        return NoiseUtil.lerp(waterStart, waterEnd, NoiseUtil.clamp(t, 0.0F, 1.0F));
    }

    /**
     * Whether the river-space point lies in this channel's box.
     */
    private boolean contains(float x, float z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /**
     * Carves this channel into the cell at river-space position x, z.
     */
    public void carve(Carving carving, float x, float z) {
        if (!contains(x, z)) {
            return;
        }

        // With a warp the point is moved by the warp at its first t, and then located again.
        float t = river.nearestT(x, z);
        if (warp != RiverWarp.NONE) {
            float warpedX = warp.getX(x, z, t);
            z = warp.getZ(x, z, t);
            x = warpedX;
            t = river.nearestT(x, z);
        }
        t = NoiseUtil.clamp(t, 0.0F, 1.0F);
        float distance = NoiseUtil.sqrt(NoiseUtil.dist2(x, z, river.positionX(t), river.positionZ(t)));

        float scale = widthScale(t);
        float bank = Math.max(1.5F, config.bankWidth * scale);
        float bed = NoiseUtil.clamp(config.bedWidth * scale, 0.75F, bank - 0.5F);
        float valley = Math.max(1.0F, settings.valleySize * NoiseUtil.clamp(scale, MINIMUM_VALLEY_SHARE, 1.0F));
        if (distance >= bank + valley) {
            return;
        }

        int level = levels.scale(waterAt(t));
        float surface = levels.scale(level);
        float unit = levels.unit;
        float originalLevel = carving.original / unit;
        // The half level keeps each target inside the level it is meant for.
        float top = level + 0.5F;
        float bankHeight = Math.max(1.0F, NoiseUtil.clamp((originalLevel - level) * BANK_SHARE,
                config.minBankHeight, config.maxBankHeight));

        float target;
        if (distance < bed) {
            float across = distance / bed;
            float depth = config.bedHeight * NoiseUtil.clamp(scale, MINIMUM_DEPTH_SHARE, 1.0F);
            target = top - Math.max(1.0F, depth * (1.0F - across * across));
            carving.river(distance / bank, level, surface);
            carving.mask(BANK_MASK * distance / bank);
        } else if (distance < bank) {
            float up = (distance - bed) / (bank - bed);
            target = top + NoiseUtil.lerp(-1.0F, bankHeight, up);
            // Above the sea, the outer half of the banks is raised where the land lies lower than
            // the water, so the channel cannot spill. At sea level the water may spread instead.
            if (up >= 0.5F && level > levels.waterLevel) {
                carving.levee((level + 1.5F) * unit);
            } else {
                carving.river(distance / bank, level, surface);
            }
            carving.mask(BANK_MASK * distance / bank);
        } else {
            float out = (distance - bank) / valley;
            target = NoiseUtil.lerp(top + bankHeight, originalLevel, NoiseUtil.interpHermite(out));
            carving.mask(BANK_MASK + (1.0F - BANK_MASK) * out);
        }
        carving.lower(target * unit);
    }

    /**
     * Offers this channel to the probe if it passes nearer than anything the probe holds.
     * {@code downstream} is the channel length between this channel's lower end and the mouth.
     */
    void nearest(Network.Probe probe, float x, float z, float downstream) {
        // Located the same way as in carve.
        float t = river.nearestT(x, z);
        float px = x;
        float pz = z;
        if (warp != RiverWarp.NONE) {
            px = warp.getX(x, z, t);
            pz = warp.getZ(x, z, t);
            t = river.nearestT(px, pz);
        }
        t = NoiseUtil.clamp(t, 0.0F, 1.0F);
        float offsetX = px - river.positionX(t);
        float offsetZ = pz - river.positionZ(t);
        float distanceSquared = offsetX * offsetX + offsetZ * offsetZ;
        if (distanceSquared >= probe.distanceSquared) {
            return;
        }

        probe.found = true;
        probe.distanceSquared = distanceSquared;
        probe.offsetX = offsetX;
        probe.offsetZ = offsetZ;
        probe.flowX = river.tangentX(t);
        probe.flowZ = river.tangentZ(t);
        probe.along = downstream + (1.0F - t) * river.length();
    }

    /**
     * The channel width at t as a share of the profile's. A source channel (one without a
     * constant profile) widens over its first fadeIn: the interpolation runs on the width
     * squared, so the width grows like a square root, quickly at first. A channel that ends at
     * the sea rather than in another channel flares at its mouth.
     */
    private float widthScale(float t) {
        float scale = 1.0F;
        if (!settings.constantProfile && settings.fadeIn > 0.0F && t < settings.fadeIn) {
            float along = t / settings.fadeIn;
            scale = NoiseUtil.sqrt(NoiseUtil.lerp(headwaterShare * headwaterShare, 1.0F, along));
        }
        if (!settings.connecting && t > ESTUARY_START) {
            float along = (t - ESTUARY_START) / (1.0F - ESTUARY_START);
            scale *= 1.0F + ESTUARY_FLARE * along * along;
        }
        return scale;
    }

    /**
     * How one channel is carved beyond its profile. A fresh Settings describes a channel at sea
     * level with no valley.
     */
    public static final class Settings {
        /**
         * The channel ends in another channel rather than at the sea, so its mouth does not
         * widen.
         */
        public boolean connecting;
        /**
         * The channel keeps its full width from end to end instead of widening from a source.
         */
        public boolean constantProfile;
        /**
         * A source starts 5 blocks wide instead of 1.25.
         */
        public boolean naturalHeadwaters;
        /**
         * The normalised water surface at the upstream and downstream ends; below 0 stands for
         * the sea surface.
         */
        public float waterStart = -1.0F;
        public float waterEnd = -1.0F;
        /**
         * How far beyond the banks, in blocks, the valley eases back to the land's own height.
         */
        public float valleySize;
        /**
         * The share of the channel's length over which a source widens to its full size.
         */
        public float fadeIn;
    }
}
