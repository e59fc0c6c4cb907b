package com.velveza.engine.settings;

import com.velveza.engine.serialization.annotation.Comment;
import com.velveza.engine.serialization.annotation.Range;
import com.velveza.engine.serialization.annotation.Serializable;

/**
 * Settings for rivers and the lakes and wetlands along them.
 *
 * <p>A river's profile runs between the branch settings at its sources and the main settings
 * where it carries the most water.</p>
 */
@Serializable
public class RiverSettings {
    @Range(min = 0, max = 64)
    @Comment("Number of rivers laid out for each continent or land plate, where 0 turns rivers off.")
    public int riverCount = 12;

    @Comment("Gives river sources a gradual natural widening instead of a narrow start.")
    public boolean naturalHeadwaters = true;

    @Comment("Routes rivers downhill over each land plate from its own heightmap.")
    public boolean plateLocalNetwork = true;

    @Range(min = 25, max = 193)
    @Comment("Number of grid points along each side of the grid that plate rivers are routed over.")
    public int plateLocalGridSize = 97;

    @Range(min = 50, max = 4000)
    @Comment("Smallest distance in blocks between two river sources on a plate.")
    public int plateLocalSourceSpacing = 650;

    @Range(min = 0, max = 128)
    @Comment("Number of blocks above sea level that land must reach to hold a river source.")
    public int plateLocalSourceHeight = 12;

    public MainRivers mainRivers = new MainRivers();

    public BranchRivers branchRivers = new BranchRivers();

    public Lakes lakes = new Lakes();

    public Wetlands wetlands = new Wetlands();

    /**
     * The profile of one kind of river channel. All sizes are in blocks. Each kind is its own
     * subclass with its own defaults, because Gson builds a section through its no-argument
     * constructor and keys a preset leaves out keep what that constructor set.
     */
    public abstract static class Channel {
        @Range(min = 1, max = 32)
        @Comment("Depth of the river bed below the water surface.")
        public int bedDepth;

        @Range(min = 0, max = 32)
        @Comment("Lowest height of the river banks above the water surface.")
        public int minBankHeight;

        @Range(min = 0, max = 64)
        @Comment("Highest height of the river banks above the water surface.")
        public int maxBankHeight;

        @Range(min = 1, max = 64)
        @Comment("Width of the river bed.")
        public int bedWidth;

        @Range(min = 2, max = 128)
        @Comment("Width of the river including its banks.")
        public int bankWidth;

        @Range(min = 0.0, max = 1.0)
        @Comment("Share of a source river's length over which it widens to its full size.")
        public float fade;

        protected Channel(int bedDepth, int minBankHeight, int maxBankHeight, int bedWidth, int bankWidth, float fade) {
            this.bedDepth = bedDepth;
            this.minBankHeight = minBankHeight;
            this.maxBankHeight = maxBankHeight;
            this.bedWidth = bedWidth;
            this.bankWidth = bankWidth;
            this.fade = fade;
        }
    }

    /**
     * The profile of rivers where they carry the most water.
     */
    @Serializable
    public static class MainRivers extends Channel {
        public MainRivers() {
            super(5, 1, 8, 5, 16, 0.1F);
        }
    }

    /**
     * The profile of rivers at their sources and of the branches that join a larger river.
     */
    @Serializable
    public static class BranchRivers extends Channel {
        public BranchRivers() {
            super(3, 1, 6, 3, 9, 0.3F);
        }
    }

    /**
     * Lakes placed at river sources. All sizes are in blocks.
     */
    @Serializable
    public static class Lakes {
        @Range(min = 0.0, max = 1.0)
        @Comment("Chance that a river source gets a lake.")
        public float lakeChance = 0.3F;

        @Range(min = 1, max = 64)
        @Comment("Depth of a lake below its water surface.")
        public int lakeDepth = 10;

        @Range(min = 10, max = 500)
        @Comment("Smallest radius of a lake.")
        public int lakeMinSize = 40;

        @Range(min = 10, max = 500)
        @Comment("Largest radius of a lake.")
        public int lakeMaxSize = 90;

        @Range(min = 0, max = 32)
        @Comment("Lowest height of a lake's shore above its water surface.")
        public int lakeMinBankHeight = 2;

        @Range(min = 0, max = 64)
        @Comment("Highest height of a lake's shore above its water surface.")
        public int lakeMaxBankHeight = 10;
    }

    /**
     * Wetlands placed along river networks. All sizes are in blocks.
     */
    @Serializable
    public static class Wetlands {
        @Range(min = 0.0, max = 1.0)
        @Comment("Chance that a river network gets a wetland.")
        public float wetlandChance = 0.5F;

        @Range(min = 20, max = 1000)
        @Comment("Smallest length of a wetland.")
        public int wetlandMinSize = 150;

        @Range(min = 20, max = 1000)
        @Comment("Largest length of a wetland.")
        public int wetlandMaxSize = 350;
    }
}
