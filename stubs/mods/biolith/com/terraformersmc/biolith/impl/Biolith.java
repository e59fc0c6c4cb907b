// Stand-in for Biolith's initializer: tells its biome coordinator when the server has started.
package com.terraformersmc.biolith.impl;

import com.terraformersmc.biolith.impl.biome.BiomeCoordinator;

import dev.architectury.event.events.common.LifecycleEvent;

import net.fabricmc.api.ModInitializer;

public final class Biolith implements ModInitializer {
    @Override
    public void onInitialize() {
        LifecycleEvent.SERVER_STARTED.register(server -> BiomeCoordinator.setServerStarted(true));
        LifecycleEvent.SERVER_STOPPING.register(server -> BiomeCoordinator.setServerStarted(false));
    }
}
