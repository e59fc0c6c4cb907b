package com.velveza.engine.world.rivermap.river;

import com.velveza.engine.settings.RiverSettings;

/**
 * The cross-section of one kind of river channel. Widths are distances in blocks from the middle
 * of the channel to its edge, so a bank width of 16 gives a channel 32 blocks across. Heights are
 * in block levels relative to the water surface.
 */
public final class RiverConfig {
    /**
     * Whether the channel belongs to a main river rather than a branch.
     */
    public final boolean main;
    /**
     * 0 for main rivers, 1 for branches.
     */
    public final int order;
    /**
     * Distance from the middle to the edge of the bed, which always lies under water.
     */
    public final int bedWidth;
    /**
     * Distance from the middle to the top of the banks.
     */
    public final int bankWidth;
    /**
     * Depth of the bed below the water surface in the middle of the channel.
     */
    public final float bedHeight;
    /**
     * The range the bank tops lie in above the water surface.
     */
    public final float minBankHeight;
    public final float maxBankHeight;
    /**
     * The channel length in blocks and its square.
     */
    public final int length;
    public final int length2;
    /**
     * The share of a source channel's length over which it widens to its full size.
     */
    public final float fade;

    public RiverConfig(boolean main, int order, int bedWidth, int bankWidth, float bedHeight,
                       float minBankHeight, float maxBankHeight, int length, int length2, float fade) {
        this.main = main;
        this.order = order;
        this.bedWidth = bedWidth;
        this.bankWidth = bankWidth;
        this.bedHeight = bedHeight;
        this.minBankHeight = minBankHeight;
        // The banks never top out below their own minimum, even when a preset swaps the two.
        this.maxBankHeight = Math.max(minBankHeight, maxBankHeight);
        this.length = length;
        this.length2 = length2;
        this.fade = fade;
    }

    /**
     * The profile one settings section describes, for a channel of the given length. The bank is
     * kept at least one wider than the bed.
     */
    public static RiverConfig of(RiverSettings.Channel channel, boolean main, int length) {
        int bed = Math.max(1, channel.bedWidth);
        int bank = Math.max(bed + 1, channel.bankWidth);
        return new RiverConfig(main, main ? 0 : 1, bed, bank, Math.max(1, channel.bedDepth),
                Math.max(0, channel.minBankHeight), Math.max(0, channel.maxBankHeight),
                length, length * length, channel.fade);
    }
}
