// Stand-in for Biolith's BiomeCoordinator: the Overworld's biome placement and whether the server has started.
package com.terraformersmc.biolith.impl.biome;

public final class BiomeCoordinator {
    public static final OverworldBiomePlacement OVERWORLD = new OverworldBiomePlacement();
    private static volatile boolean serverStarted;

    private BiomeCoordinator() {
    }

    public static boolean isServerStarted() {
        return serverStarted;
    }

    public static void setServerStarted(boolean started) {
        serverStarted = started;
    }
}
