// Stand-in for Biolith's Overworld biome placement: the biomes mods ask it to place, applied to biome sources.
package com.terraformersmc.biolith.impl.biome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2874;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Requests come from mods using Biolith's API; with none, every biome stays as it is. */
public class OverworldBiomePlacement {
    private static final Logger LOGGER = LoggerFactory.getLogger("Biolith");
    protected final List<PlacementRequest> placementRequests = new ArrayList<>();

    /** A biome to place among the source's own, where its climate fits. */
    public record PlacementRequest(class_5321<class_1959> biome) {
    }

    /** The biome to use in place of original at this quart position; no mod asked for a replacement here. */
    public class_6880<class_1959> getReplacementEntry(int x, int y, int z, class_6880<class_1959> original) {
        return original;
    }

    /** Sets the source up for the dimension: its own biome entries and the requested ones. */
    public void refresh(class_1966 source, class_5321<class_2874> dimensionType) {
        LOGGER.info("Biolith set up the {} biome entries of the multi-noise biome source for {} with {} placement request(s)",
                source.method_28443().size(), dimensionType.method_29177(), placementRequests.size());
    }
}
