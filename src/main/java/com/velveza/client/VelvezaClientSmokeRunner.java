/*
 * Drives a scripted client run, ticked once per client tick, that goes from the title screen into
 * world creation, selects the Velveza default preset, and then follows one of three paths. System
 * properties choose the path: a hydrology path that creates a world, teleports and screenshots; a
 * UI-only path that screenshots a fixed chain of screens; or the default path that steps the world
 * overview through a zoom sequence, captures it, and then captures the biome compatibility screen.
 * All progress lives in latch flags and counters on the instance, so one runner must be ticked for
 * the whole run. Failures log an error and call method_1592.
 */
package com.velveza.client;

import com.google.gson.JsonObject;
import com.velveza.Velveza;
import com.velveza.data.VelvezaWorldPresets;

import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraft.class_525;
import net.minecraft.class_7924;
import net.minecraft.class_8100;

public final class VelvezaClientSmokeRunner {
	/**
	 * Number of advanceOverview steps run before the overview capture; stages 0 to 11 each have a
	 * case there, and stage 12 would reach the throwing default.
	 */
	private static final int CAPTURE_STAGE = 12;
	/**
	 * 1200 ticks; the default path compares it with selectionTicks, while the UI path compares it
	 * with uiTicks, which is reset after each capture, so there it limits each stage.
	 */
	private static final int TIMEOUT_TICKS = 20 * 60;

	private final String screenshotName;
	private final String biomeScreenshotName;
	private final String loaderName;
	/**
	 * Each of these flags latches so its step fires only once even though tick runs every client
	 * tick.
	 */
	private boolean worldCreationOpened;
	private boolean selectionOpened;
	private boolean overviewOpened;
	private boolean overviewModeChanged;
	private boolean overviewCaptureStarted;
	private boolean biomeCaptureStarted;
	private int zoomStage;
	private int selectionTicks;
	private int biomeScreenTicks;
	private int uiStage;
	private int uiTicks;
	/**
	 * Blocks tickUi while a screenshot callback is outstanding; captureUi sets it and its callback
	 * clears it.
	 */
	private boolean uiCapturePending;
	/**
	 * Kept so later UI stages can still reach the selection screen after another screen has become
	 * current.
	 */
	private VelvezaPresetSelectionScreen uiSelection;
	private int hydrologyTicks;
	private boolean hydrologyCapture;

	public VelvezaClientSmokeRunner(String screenshotName, String loaderName) {
		this.screenshotName = screenshotName;
		// For example "smoke.png" becomes "smoke-biomes.png"; a name without ".png" is left
		// unchanged.
		this.biomeScreenshotName = screenshotName.replace(".png", "-biomes.png");
		this.loaderName = loaderName;
	}

	/**
	 * The first two branches run in every mode; each step returns, so at most one step happens per
	 * tick.
	 */
	public void tick(class_310 minecraft) {
		if (!worldCreationOpened && minecraft.field_1755 instanceof class_442 title) {
			worldCreationOpened = true;
			class_525.method_31130(minecraft, title);
			return;
		}
		if (!selectionOpened && minecraft.field_1755 instanceof class_525 createWorld) {
			selectionOpened = true;
			var presets = createWorld.method_48657().method_48728().method_45689()
				.method_30530(class_7924.field_41250);
			// Looks up VelvezaWorldPresets.DEFAULT in the field_41250 registry taken from the
			// create-world state and sets it as the preset before either mode continues.
			var velvezaPreset = presets.method_40290(VelvezaWorldPresets.DEFAULT);
			createWorld.method_48657().method_48705(new class_8100.class_8101(velvezaPreset));
			if (Boolean.getBoolean("velveza.clientSmoke.hydrology")) {
				var state = createWorld.method_48657();
				state.method_48710("Velveza hydrology smoke");
				// The seed comes from a system property, with a fixed fallback string.
				state.method_48716(System.getProperty("velveza.clientSmoke.seed", "-7560683318698122733"));
				state.method_48704(class_8100.class_4539.field_20626);
				state.method_48713(true);
				state.method_48717(false);
				minecraft.field_1690.field_1837 = false;
				var create = class_2561.method_43471("selectWorld.create").getString();
				// Presses the first child that is a button with field_22763 set whose label equals
				// the translated "selectWorld.create" text.
				for (var child : createWorld.method_25396()) {
					if (child instanceof class_4185 button && button.field_22763
						&& button.method_25369().getString().equals(create)) {
						button.method_25306();
						return;
					}
				}
				Velveza.LOGGER.error("Hydrology smoke could not find the create-world button");
				minecraft.method_1592();
				return;
			}
			// The non-hydrology path opens the preset's own edit screen; a null editor ends the
			// run.
			var editor = createWorld.method_48657().method_48731();
			if (editor == null) {
				Velveza.LOGGER.error("Velveza {} client smoke found no preset editor", loaderName);
				minecraft.method_1592();
				return;
			}
			minecraft.method_1507(editor.createEditScreen(createWorld, createWorld.method_48657().method_48728()));
			return;
		}
		// Re-read every tick, so once world creation is handled, hydrology and UI modes take over
		// every later tick.
		if (Boolean.getBoolean("velveza.clientSmoke.hydrology")) {
			tickHydrology(minecraft);
			return;
		}
		if (Boolean.getBoolean("velveza.clientSmoke.uiOnly")) {
			tickUi(minecraft);
			return;
		}
		if (minecraft.field_1755 instanceof VelvezaBiomeCompatibilityScreen) {
			captureBiomeScreen(minecraft);
			return;
		}
		// The default path counts ticks only while the preset selection screen is current.
		if (!(minecraft.field_1755 instanceof VelvezaPresetSelectionScreen selection)) return;
		selectionTicks++;
		if (!overviewOpened && selectionTicks == 9) {
			overviewOpened = true;
			selection.showWorldOverviewForSmoke();
		}
		// The first tick the overview reports ready cycles its mode once and returns, so zoom
		// steps start on a later ready tick.
		if (!overviewModeChanged && selection.isWorldOverviewReadyForSmoke()) {
			overviewModeChanged = true;
			selection.cycleWorldOverviewModeForSmoke();
			return;
		}
		// One stage per ready tick, so the 12 stages take at least 12 ticks.
		if (overviewModeChanged && zoomStage < CAPTURE_STAGE && selection.isWorldOverviewReadyForSmoke()) {
			advanceOverview(selection);
			zoomStage++;
			return;
		}
		// Capture also requires zoom level 1, which the stage 8 to 11 returns are meant to reach.
		if (!overviewCaptureStarted && zoomStage == CAPTURE_STAGE
			&& selection.worldOverviewZoomLevelForSmoke() == 1 && selection.isWorldOverviewReadyForSmoke()) {
			overviewCaptureStarted = true;
			// The callback logs, then schedules the switch to the biome screen on the client; if
			// that screen cannot be shown the run ends, otherwise captureBiomeScreen takes over on
			// later ticks.
			class_318.method_22690(minecraft.field_1697, screenshotName, minecraft.method_1522(), message -> {
				Velveza.LOGGER.info("Velveza {} client smoke captured: {}", loaderName, message.getString());
				minecraft.execute(() -> {
					if (!selection.showBiomeCompatibilityForSmoke()) {
						Velveza.LOGGER.error("Velveza {} client smoke found no biome compatibility catalog",
							loaderName);
						minecraft.method_1592();
					}
				});
			});
		} else if (!overviewCaptureStarted && selectionTicks >= TIMEOUT_TICKS) {
			Velveza.LOGGER.error("Velveza {} client smoke timed out waiting for the world overview", loaderName);
			minecraft.method_1592();
		}
	}

	private void tickHydrology(class_310 minecraft) {
		// Counting starts only once field_1724 and method_1562 are non-null, and stops once the
		// capture is requested.
		if (minecraft.field_1724 == null || minecraft.method_1562() == null || hydrologyCapture) return;
		hydrologyTicks++;
		// Fixed schedule: setup and first teleport at tick 20, second teleport at 800,
		// configurable view at 1600, terrain-aware camera at 2600, capture at 3600.
		if (hydrologyTicks == 20) {
			minecraft.field_1690.field_1842 = true;
			minecraft.method_1562().method_45730("gamemode spectator");
			minecraft.method_1562().method_45730("time set day");
			minecraft.method_1562().method_45730("weather clear");
			minecraft.method_1562().method_45730("tp @s -472 125 47 0 50");
		} else if (hydrologyTicks == 800) {
			minecraft.method_1562().method_45730("tp @s -800 145 -384 0 50");
		} else if (hydrologyTicks == 1600) {
			// View coordinates default to 124 and 781 unless the properties are set.
			var x = Integer.getInteger("velveza.clientSmoke.viewX", 124);
			var z = Integer.getInteger("velveza.clientSmoke.viewZ", 781);
			minecraft.method_1562().method_45730("tp @s " + x + " 260 " + z + " 90 65");
		} else if (hydrologyTicks == 2600 && minecraft.field_1687 != null) {
			var x = minecraft.field_1724.method_31477();
			var z = minecraft.field_1724.method_31479();
			// 63 is the floor when every sample is lower.
			var highest = 63;
			// Sample a grid around the player so the camera clears the tallest loaded terrain
			for (var dz = -48; dz <= 48; dz += 16) {
				for (var dx = -48; dx <= 48; dx += 16) {
					// Samples a 7 by 7 grid at 16-block spacing, 49 points over a 96-block square
					// centred on the player.
					highest = Math.max(highest, minecraft.field_1687.method_8624(
						class_2902.class_2903.field_13197, x + dx, z + dz));
				}
			}
			// Camera sits 28 above the tallest sample; for example, a tallest sample of 140 puts
			// it at 168.
			minecraft.method_1562().method_45730("tp @s " + x + " " + (highest + 28) + " " + z + " 90 65");
			Velveza.LOGGER.info("Velveza hydrology smoke camera above loaded terrain: {},{},{}",
				x, highest + 28, z);
		} else if (hydrologyTicks >= 3600) {
			hydrologyCapture = true;
			class_318.method_22690(minecraft.field_1697, "velveza-hydrology-smoke.png",
				minecraft.method_1522(), message -> {
					Velveza.LOGGER.info("Velveza hydrology smoke completed after {} client ticks: {}",
						hydrologyTicks, message.getString());
					minecraft.execute(minecraft::method_1592);
				});
		}
	}

	/**
	 * uiTicks counts ticks within the current stage, since captureUi resets it.
	 */
	private void tickUi(class_310 minecraft) {
		uiTicks++;
		if (uiTicks >= TIMEOUT_TICKS) {
			Velveza.LOGGER.error("Velveza {} UI smoke timed out at stage {}", loaderName, uiStage);
			minecraft.method_1592();
			return;
		}
		// Each stage waits at least 12 ticks and never overlaps a pending capture.
		if (uiCapturePending || uiTicks < 12) return;
		// Stages run presets, designer, search, biomes, json; each needs its expected screen to be
		// current and ready, captures, and then its follow-up action moves to the next screen.
		if (uiStage == 0 && minecraft.field_1755 instanceof VelvezaPresetSelectionScreen selection
			&& selection.isPresetPreviewReadyForSmoke()) {
			uiSelection = selection;
			captureUi(minecraft, "presets", () -> {
				selection.showAdvancedEditorForSmoke();
				if (minecraft.field_1755 instanceof AdvancedPresetEditorScreen advancedEditor) {
					advancedEditor.showCategoryForSmoke(VelvezaSettingDefinition.Category.TERRAIN);
				}
			});
		} else if (uiStage == 1 && minecraft.field_1755 instanceof AdvancedPresetEditorScreen editor
			&& editor.isPreviewReadyForSmoke()) {
			captureUi(minecraft, "designer", () -> editor.searchForSmoke("mountains"));
		} else if (uiStage == 2
			&& minecraft.field_1755 instanceof AdvancedPresetEditorScreen editor
			&& editor.isPreviewReadyForSmoke()) {
			// Uses the stored selection because the editor is the current screen at this stage.
			captureUi(minecraft, "search", () -> uiSelection.showBiomeCompatibilityForSmoke());
		} else if (uiStage == 3 && minecraft.field_1755 instanceof VelvezaBiomeCompatibilityScreen) {
			// Opens the raw settings screen over an empty object with a handler that ignores the
			// result, purely for the capture.
			captureUi(minecraft, "biomes", () -> minecraft.method_1507(
				new VelvezaRawSettingsScreen(uiSelection, new JsonObject(), ignored -> {})));
		} else if (uiStage == 4 && minecraft.field_1755 instanceof VelvezaRawSettingsScreen) {
			captureUi(minecraft, "json", minecraft::method_1592);
		}
	}

	/**
	 * Writes prefix-name.png, for example "velveza-ui-presets.png" with the default prefix. The
	 * callback advances the stage before running next, so the next screen is checked against the
	 * new stage.
	 */
	private void captureUi(class_310 minecraft, String name, Runnable next) {
		uiCapturePending = true;
		var prefix = System.getProperty("velveza.clientSmoke.prefix", "velveza-ui");
		class_318.method_22690(minecraft.field_1697, prefix + "-" + name + ".png",
			minecraft.method_1522(), message -> minecraft.execute(() -> {
				Velveza.LOGGER.info("Velveza {} UI smoke captured {}: {}", loaderName, name, message.getString());
				uiStage++;
				uiTicks = 0;
				uiCapturePending = false;
				next.run();
			}));
	}

	/**
	 * Waits 3 ticks on the biome screen, captures once, then calls method_1592 from the callback.
	 */
	private void captureBiomeScreen(class_310 minecraft) {
		biomeScreenTicks++;
		if (biomeCaptureStarted || biomeScreenTicks < 3) return;
		biomeCaptureStarted = true;
		class_318.method_22690(minecraft.field_1697, biomeScreenshotName, minecraft.method_1522(), message -> {
			Velveza.LOGGER.info("Velveza {} biome compatibility smoke captured: {}", loaderName, message.getString());
			minecraft.execute(minecraft::method_1592);
		});
	}

	/**
	 * Maps each zoom stage to one overview action; tick only calls this while zoomStage is below
	 * CAPTURE_STAGE.
	 */
	private void advanceOverview(VelvezaPresetSelectionScreen selection) {
		switch (zoomStage) {
			case 0, 1 -> selection.zoomWorldOverviewForSmoke();
			case 2 -> selection.returnFromWorldOverviewZoomForSmoke();
			case 3 -> selection.zoomWorldOverviewForSmoke();
			case 4 -> selection.zoomWorldOverviewLandForSmoke();
			case 5 -> selection.zoomWorldOverviewCenterForSmoke();
			case 6, 7 -> selection.cycleWorldOverviewModeForSmoke();
			case 8, 9, 10, 11 -> selection.returnFromWorldOverviewZoomForSmoke();
			default -> throw new IllegalStateException("Unexpected overview zoom smoke stage");
		}
	}
}
