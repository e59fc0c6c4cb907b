/*
 * Client entry point that offers AdvancedPresetEditorScreen as the mod's configuration screen
 * through Architectury's Platform. When the velveza.clientSmoke system property is set, it also
 * ticks a smoke runner at the end of every client tick.
 */
package com.velveza.fabric;

import com.velveza.Velveza;
import com.velveza.client.AdvancedPresetEditorScreen;
import com.velveza.client.VelvezaClientSmokeRunner;

import dev.architectury.platform.Platform;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class VelvezaFabricClient implements ClientModInitializer {
    /**
     * Built eagerly even when the smoke hook stays off; it is only ticked if the property is set.
     */
    private final VelvezaClientSmokeRunner smokeRunner =
            new VelvezaClientSmokeRunner("velveza-fabric-client-smoke.png", "Fabric");

    @Override
    public void onInitializeClient() {
        // The config screen is attached only if the platform finds a mod with id "velveza".
        Platform.getOptionalMod(Velveza.MODID).ifPresent(mod ->
                mod.registerConfigurationScreen(AdvancedPresetEditorScreen::new));
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("velveza.clientSmoke")) {
            ClientTickEvents.END_CLIENT_TICK.register(smokeRunner::tick);
            Velveza.LOGGER.info("Velveza Fabric client smoke hook armed");
        }
    }
}
