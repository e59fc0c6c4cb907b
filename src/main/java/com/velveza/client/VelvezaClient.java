/*
 * Client-only mod entry that registers a preset editor screen for the Velveza world preset and a
 * config screen that opens the advanced preset editor. When the velveza.clientSmoke system
 * property is true, it also adds a per-tick listener that moves the UI from the title screen into
 * world creation and then into the preset editor. Each of those two steps is guarded by its own
 * boolean field, so each happens at most once per instance, and they run on separate ticks.
 */
package com.velveza.client;

import com.velveza.Velveza;
import com.velveza.data.VelvezaWorldPresets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterPresetEditorsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "velveza", dist = Dist.CLIENT)
public final class VelvezaClient {
    /**
     * Set on the tick that opens world creation, so a later return to the title screen does not
     * open it again.
     */
    private boolean smokeWorldCreationOpened;
    private boolean smokeEditorOpened;

    public VelvezaClient(IEventBus modBus, ModContainer container) {
        // Preset editors are registered on the mod bus passed in here, while the smoke hook below
        // goes on the game-wide NeoForge bus.
        modBus.addListener(this::registerPresetEditors);
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (ignored, parent) -> new AdvancedPresetEditorScreen(parent)
        );
        // Boolean.getBoolean is false when the property is absent or not "true", so ordinary
        // launches never add the tick listener.
        if (Boolean.getBoolean("velveza.clientSmoke")) {
            NeoForge.EVENT_BUS.addListener(this::openSmokeEditor);
            Velveza.LOGGER.info("Velveza client smoke hook armed");
        }
    }

    private void registerPresetEditors(RegisterPresetEditorsEvent event) {
        event.register(
                VelvezaWorldPresets.DEFAULT,
                VelvezaPresetSelectionScreen::new
        );
    }

    /**
     * Runs after every client tick once armed, but only acts when one of the two target screens is
     * showing and its step has not yet fired.
     */
    private void openSmokeEditor(ClientTickEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        // Returning right after opening world creation leaves step two for a later tick, when
        // minecraft.screen has become the CreateWorldScreen.
        if (!smokeWorldCreationOpened && minecraft.screen instanceof TitleScreen title) {
            smokeWorldCreationOpened = true;
            CreateWorldScreen.openFresh(minecraft, title);
            Velveza.LOGGER.info("Velveza world creation opened for smoke verification");
            return;
        }
        if (!smokeEditorOpened
                && minecraft.screen instanceof CreateWorldScreen createWorld) {
            smokeEditorOpened = true;
            final Registry<WorldPreset> presets =
                    createWorld.getUiState().getSettings().worldgenLoadContext()
                            .registryOrThrow(Registries.WORLD_PRESET);
            // Throws if the Velveza preset is missing from the world-preset registry, which ends
            // the smoke run loudly.
            final var velvezaPreset = presets.getHolderOrThrow(VelvezaWorldPresets.DEFAULT);
            // The Velveza world type must be selected first, because getPresetEditor below
            // resolves the editor from the selected type, using what registerPresetEditors
            // registered.
            createWorld.getUiState().setWorldType(
                    new WorldCreationUiState.WorldTypeEntry(velvezaPreset));
            final PresetEditor editor = createWorld.getUiState().getPresetEditor();
            // The flag is already set, so a missing editor is logged once and never retried.
            if (editor != null) {
                minecraft.setScreen(editor.createEditScreen(
                        createWorld,
                        createWorld.getUiState().getSettings()
                ));
                Velveza.LOGGER.info(
                        "Velveza world preset selection opened for smoke verification"
                );
            } else {
                Velveza.LOGGER.error(
                        "Velveza world preset editor was not registered"
                );
            }
        }
    }
}
