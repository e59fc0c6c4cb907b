/*
 * Runs one-time mod setup: registers world-generation and feature content, loads the config on
 * Fabric, hooks command registration and server lifecycle events, and migrates presets found in
 * the config folder. initialize may be called repeatedly or from several threads, but only the
 * first call does any work. The preset repository it builds is shared through presets(), which
 * returns null until initialize has run.
 */
package com.velveza;

import com.mojang.logging.LogUtils;
import com.velveza.command.VelvezaCommands;
import com.velveza.compat.VelvezaCompassSearchService;
import com.velveza.compat.VelvezaServerSmoke;
import com.velveza.config.VelvezaConfig;
import com.velveza.feature.VelvezaFeatureRegistries;
import com.velveza.preset.PresetRepository;
import com.velveza.worldgen.VelvezaBiomeCompatibility;
import com.velveza.worldgen.VelvezaTerrainFormulaRegistry;
import com.velveza.worldgen.VelvezaWorldgenRegistries;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.platform.Platform;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public final class Velveza {
    public static final String MODID = "velveza";
    public static final Logger LOGGER = LogUtils.getLogger();
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    private static PresetRepository presets;

    private Velveza() {
    }

    public static void initialize() {
        // compareAndSet makes the guard atomic, so a second or concurrent call sees true and
        // returns, and registries and event listeners are never registered twice.
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }

        VelvezaWorldgenRegistries.register();
        VelvezaFeatureRegistries.register();
        // The config file is loaded here only on Fabric; on other loaders this call is skipped.
        if (Platform.isFabric()) VelvezaConfig.load(Platform.getConfigFolder());
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> VelvezaCommands.register(dispatcher));
        // Before each server start, the terrain formula registry captures the value of
        // server.method_30611(), and biome compatibility is then prepared for that same server.
        LifecycleEvent.SERVER_BEFORE_START.register((MinecraftServer server) -> {
            VelvezaTerrainFormulaRegistry.capture(server.method_30611());
            VelvezaBiomeCompatibility.prepareServer(server);
        });
        LifecycleEvent.SERVER_STOPPING.register(server -> VelvezaCompassSearchService.onServerStopping());
        LifecycleEvent.SERVER_STARTED.register(VelvezaServerSmoke::verifyAndStop);
        // The repository is assigned before its initialize() is attempted, so presets() still
        // returns it even when migration throws IOException.
        presets = new PresetRepository(Platform.getConfigFolder());
        try {
            var report = presets.initialize();
            // Migration is logged only when it did something, meaning at least one preset was
            // converted or failed.
            if (report.converted() > 0 || report.failed() > 0)
                LOGGER.info("TerraForged preset migration complete: {} converted, {} failed", report.converted(), report.failed());
        } catch (IOException e) {
            LOGGER.error("Could not initialize config/velveza", e);
        }

        // The version falls back to "development" when the mod's own metadata is not found, and
        // any loader other than Fabric is reported as NeoForge.
        LOGGER.info("Velveza {} is registering its 1.21.1 world-generation codecs on {}",
                Platform.getOptionalMod(MODID).map(mod -> mod.getVersion()).orElse("development"),
                Platform.isFabric() ? "Fabric" : "NeoForge");
    }

    public static PresetRepository presets() {
        return presets;
    }
}
