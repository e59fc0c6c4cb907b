/*
 * Lets the player pick a Velveza world preset, shows an asynchronous terrain preview of the
 * selection, and writes the chosen settings into the parent screen's state as a replacement
 * overworld generator. The same screen also hosts a zoomable world overview. worldOverviewOpen
 * decides which controls method_25426 builds, what method_25394 draws, and how clicks and closing
 * behave. Both views share one texture slot (previewTexture) and one task slot (previewTask).
 * Every new request bumps previewGeneration, and results arriving on the main thread with an older
 * number are dropped. The ForSmoke methods drive these same paths only when the
 * velveza.clientSmoke system property is true.
 */
package com.velveza.client;

import com.google.gson.JsonObject;
import com.velveza.Velveza;
import com.velveza.preset.PresetRepository;
import com.velveza.preset.VelvezaPreset;
import com.velveza.worldgen.VelvezaBiomeCompatibilitySettings;
import com.velveza.worldgen.VelvezaChunkGenerator;
import com.velveza.worldgen.VelvezaSettings;
import com.velveza.worldgen.VelvezaWorldContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_525;
import net.minecraft.class_7193;
import net.minecraft.class_7919;
import net.minecraft.class_8030;

public final class VelvezaPresetSelectionScreen extends class_437 {
	/**
	 * Side length in pixels of the preset preview texture. method_25394 stretches it to
	 * layout.previewSize().
	 */
	private static final int PREVIEW_SIZE = 144;
	private static final int WORLD_OVERVIEW_MACRO_SAMPLE_SIZE = 256;
	private static final int WORLD_OVERVIEW_FILTERED_SAMPLE_SIZE = 256;
	/**
	 * Upper bound on the overview display texture, whatever the GUI scale.
	 */
	private static final int WORLD_OVERVIEW_MAX_DISPLAY_TEXTURE_SIZE = 2048;
	/**
	 * Top edge of the overview map in GUI coordinates. The map is centred horizontally below the
	 * title.
	 */
	private static final int WORLD_OVERVIEW_MAP_Y = 30;
	private final class_525 parent;
	/**
	 * Read once in the constructor. Every preview and overview render uses it, and the advanced
	 * editor is given it as well.
	 */
	private final long previewSeed;
	private final List<VelvezaBiomeCompatibilitySettings.Entry> biomeCatalog;
	private final List<PresetChoice> builtins = new ArrayList<>();
	/**
	 * Set by loadPresets and replaced by select or by the editor callbacks. openAdvancedEditor and
	 * openBiomeCompatibility fall back to the first builtin when it is null.
	 */
	private PresetChoice selected;
	/**
	 * Non-null only after the current settings matched no builtin, or after an editor returned a
	 * preset. It switches the custom button label from create to edit.
	 */
	private PresetChoice customChoice;
	private class_4185 customButton;
	private class_4185 applyButton;
	private class_2561 status = class_2561.method_43473();
	/** Shown in place of the preview's ready text, so a failed preset load stays visible. */
	private class_2561 loadFailure;
	private class_2960 previewTexture;
	/**
	 * Pixel side of whichever texture previewTexture holds, 144 or an overview display size. It is
	 * 0 after releasePreview.
	 */
	private int previewTextureSize;
	/**
	 * The last stage of the running preview or overview chain, or null when idle. Several
	 * readiness and zoom checks treat null as "nothing in flight".
	 */
	private CompletableFuture<?> previewTask;
	/**
	 * Bumped for each new request and by resetPreviewTask. Callbacks capture it and do nothing
	 * once it has moved on.
	 */
	private long previewGeneration;
	/**
	 * Sampled overview pixels for the current viewport. Cleared whenever the settings or the
	 * viewport change.
	 */
	private PresetEditorScreen.WorldOverviewFrame worldOverviewFrame;
	/**
	 * Cached world context for the selected settings. It is reused across zoom steps so only the
	 * first overview request builds one.
	 */
	private VelvezaWorldContext worldOverviewContext;
	private PresetEditorScreen.WorldOverviewMode worldOverviewMode = PresetEditorScreen.WorldOverviewMode.SIMPLE;
	private final PresetEditorScreen.WorldOverviewNavigation worldOverviewNavigation = new PresetEditorScreen.WorldOverviewNavigation();
	private boolean worldOverviewOpen;
	/**
	 * Becomes true only after a frame has actually been drawn, and is reset on every upload or
	 * release. isWorldOverviewReadyForSmoke waits on it.
	 */
	private boolean worldOverviewRendered;
	private class_4185 worldOverviewModeButton;
	private int controlsX;
	private int controlsWidth;
	private int previewX;
	private int previewY;
	private VelvezaUi.ChooserLayout layout;

	public VelvezaPresetSelectionScreen(class_525 parent, class_7193 context) {
		super(class_2561.method_43471("screen.velveza.preset_selection"));
		this.parent = parent;
		// The seed comes from the context given at construction and stays fixed for the screen's
		// lifetime.
		this.previewSeed = context.comp_616().method_28028();
		var overworld = context.comp_1028().method_45513();
		// An overworld that is not a VelvezaChunkGenerator yields an empty catalog, which disables
		// the biome compatibility button and its smoke hook.
		this.biomeCatalog = overworld instanceof VelvezaChunkGenerator generator
			? generator.velvezaBiomeSource().biomeCatalog()
			: List.of();
		loadPresets(overworld);
	}

	/**
	 * Fills builtins in PresetRepository.BUILTIN_IDS order, then picks the initial selection by
	 * comparing each builtin's snapshot with the generator's current settings.
	 */
	private void loadPresets(class_2794 overworld) {
		VelvezaSettings current = overworld instanceof VelvezaChunkGenerator generator
			? generator.settingsSnapshot()
			: VelvezaSettings.DEFAULT;
		PresetRepository repository = Velveza.presets();
		if (repository != null) {
			try {
				Map<String, VelvezaPreset> loaded = repository.loadAll();
				for (String id : PresetRepository.BUILTIN_IDS) {
					// Repository keys carry the "velveza:" namespace, so a builtin id "lite" is
					// looked up as "velveza:lite". Ids missing from the map are skipped without an
					// error.
					VelvezaPreset preset = loaded.get("velveza:" + id);
					if (preset != null) {
						builtins.add(PresetChoice.builtin(id, preset));
					}
				}
			} catch (IOException | RuntimeException error) {
				// A failed load keeps any builtins added before the exception, and the fallback
				// below still runs when none were added.
				loadFailure = class_2561.method_43469("screen.velveza.preset_load_failed", error.getMessage());
				status = loadFailure;
			}
		}
		// This keeps builtins non-empty, which the getFirst calls elsewhere rely on. The fallback
		// wraps the current generator settings, or the defaults when the overworld is not a
		// Velveza generator.
		if (builtins.isEmpty()) {
			VelvezaPreset fallback = new VelvezaPreset(1, "Default", "", current.toJson(), true);
			builtins.add(PresetChoice.builtin("default", fallback));
		}
		// Empty current settings select the first builtin directly and never create a custom
		// choice.
		if (current.toJson().isEmpty()) {
			selected = builtins.getFirst();
			return;
		}
		// The first builtin whose snapshot equals the current settings wins. With no match, the
		// current settings become a custom choice that is selected at once, so the custom button
		// shows its edit label.
		selected = builtins.stream()
			.filter(choice -> choice.preset().snapshot().equals(current))
			.findFirst()
			.orElseGet(() -> {
				VelvezaPreset customPreset = new VelvezaPreset(1, class_2561.method_43471("screen.velveza.current_custom").getString(), "", current.toJson(), false);
				customChoice = PresetChoice.custom(customPreset);
				return customChoice;
			});
	}

	@Override
	protected void method_25426() {
		// In overview mode only the overview controls are built, and the chooser layout is left as
		// it was.
		if (worldOverviewOpen) {
			initWorldOverview();
			return;
		}
		// All chooser geometry is derived from the screen size and the builtin count, so it is
		// recomputed on every build.
		layout = VelvezaUi.ChooserLayout.of(field_22789, field_22790, builtins.size());
		controlsWidth = layout.choicesWidth();
		controlsX = layout.left();
		// Centres the preview square in the detail column. For example, a detailWidth of 300 and a
		// previewSize of 144 place it 78 pixels in.
		previewX = layout.detailX() + (layout.detailWidth() - layout.previewSize()) / 2;
		previewY = layout.top();
		// The bottom row holds apply and cancel. The row 28 pixels above holds custom,
		// compatibility and overview.
		int bottom = field_22790 - 26;
		int customY = field_22790 - 54;
		int y = layout.top();
		for (PresetChoice choice : builtins) {
			// Each builtin gets one card. The highlight compares identity with selected, and the
			// cards stack with a 4-pixel gap.
			class_4185 button = VelvezaUi.button(choice.name(), ignored -> select(choice))
				.bounds(controlsX, y, controlsWidth, layout.cardHeight())
				.selected(() -> choice == selected)
				.subtitle(class_2561.method_43471("screen.velveza.preset_hint." + choice.id()))
				.accent(presetAccent(choice.id()))
				.tooltip(class_7919.method_47407(choice.description()))
				.build();
			method_37063(button);
			y += layout.cardHeight() + 4;
		}

		// Splits the detail width into two columns with a 4-pixel gap, and the right column takes
		// the remainder. A width of 301 gives 148 and 149.
		int detailActionWidth = (layout.detailWidth() - 4) / 2;
		class_4185 compatibility = VelvezaUi.button(
				class_2561.method_43471("screen.velveza.biome_compatibility"),
				ignored -> openBiomeCompatibility())
			.bounds(layout.detailX(), customY, detailActionWidth, 20)
			.tooltip(class_7919.method_47407(class_2561.method_43471(
				biomeCatalog.isEmpty() ? "tooltip.velveza.no_biomes" : "tooltip.velveza.all_biomes")))
			.build();
		// The button stays visible but is inactive when the catalog is empty, and
		// openBiomeCompatibility returns early in that case too.
		compatibility.field_22763 = !biomeCatalog.isEmpty();
		method_37063(compatibility);
		customButton = VelvezaUi.button(customButtonLabel(), ignored -> openAdvancedEditor())
			.bounds(controlsX, customY, controlsWidth, 20)
			.selected(() -> customChoice != null && selected == customChoice)
			.tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.create_custom")))
			.build();
		method_37063(customButton);
		applyButton = VelvezaUi.button(class_2561.method_43471("screen.velveza.apply_preset"), ignored -> applySelection())
			.bounds(layout.detailX(), bottom, detailActionWidth, 20)
			.primary()
			.build();
		applyButton.field_22763 = selected != null;
		method_37063(applyButton);
		method_37063(VelvezaUi.button(class_2561.method_43471("gui.cancel"), ignored -> method_25419())
			.bounds(layout.detailX() + detailActionWidth + 4, bottom, layout.detailWidth() - detailActionWidth - 4, 20)
			.build());
		method_37063(VelvezaUi.button(
				class_2561.method_43471("screen.velveza.open_world_overview"),
				ignored -> openWorldOverview())
			.bounds(layout.detailX() + detailActionWidth + 4, customY, layout.detailWidth() - detailActionWidth - 4, 20)
			.tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.world_overview")))
			.build());
		refreshButtonLabels();
		renderPreview();
	}

	/**
	 * Lays out the mode and back buttons centred at the bottom, then either resamples or
	 * re-uploads the cached frame.
	 */
	private void initWorldOverview() {
		// Each button's width is a quarter of the screen width, held between 110 and 160. At width
		// 640 that gives 160, a row of 326, and a start x of 157. At width 320 the width is 110.
		int generatedButtonWidth = Math.max(110, Math.min(160, field_22789 / 4));
		int generatedRowWidth = generatedButtonWidth * 2 + 6;
		int generatedStartX = (field_22789 - generatedRowWidth) / 2;
		worldOverviewModeButton = VelvezaUi.button(worldOverviewMode.label(), ignored -> cycleWorldOverviewMode())
			.bounds(generatedStartX, field_22790 - 26, generatedButtonWidth, 20)
			.build();
		method_37063(worldOverviewModeButton);
		method_37063(VelvezaUi.button(class_2561.method_43471("gui.back"), ignored -> closeWorldOverview())
			.bounds(generatedStartX + generatedButtonWidth + 6, field_22790 - 26, generatedButtonWidth, 20)
			.build());
		int textureSize = worldOverviewSampleSize();
		// Reuse the last frame only if it was sampled at the current size and viewport
		if (worldOverviewFrame == null || worldOverviewFrame.size() != textureSize || !worldOverviewFrame.matches(worldOverviewNavigation.current())) {
			worldOverviewFrame = null;
			renderWorldOverview();
			return;
		}
		// The cached frame is valid, so only the display pixels for the current mode and display
		// size are rebuilt, without resampling.
		uploadWorldOverview();
	}

	private void select(PresetChoice choice) {
		selected = choice;
		// The cached overview frame and context belong to the previous settings, so they are
		// dropped before the new preview starts.
		worldOverviewFrame = null;
		worldOverviewContext = null;
		if (applyButton != null) {
			applyButton.field_22763 = true;
		}
		refreshButtonLabels();
		renderPreview();
	}

	private void refreshButtonLabels() {
		if (customButton != null) {
			customButton.method_25355(customButtonLabel());
		}
	}

	private class_2561 customButtonLabel() {
		return customChoice == null
			? class_2561.method_43471("screen.velveza.create_custom")
			: class_2561.method_43471("screen.velveza.edit_custom");
	}

	private void openAdvancedEditor() {
		// builtins is never empty after loadPresets, so getFirst has an element to return here.
		VelvezaPreset base = selected == null ? builtins.getFirst().preset() : selected.preset();
		// The callback makes the returned preset the selected custom choice and drops the overview
		// caches, so the next overview samples the new settings.
		AdvancedPresetEditorScreen editor = new AdvancedPresetEditorScreen(this, base, preset -> {
			customChoice = PresetChoice.custom(preset);
			selected = customChoice;
			worldOverviewFrame = null;
			worldOverviewContext = null;
		}, biomeCatalog);
		editor.setPreviewSeed(previewSeed);
		field_22787.method_1507(editor);
	}

	private void openBiomeCompatibility() {
		if (biomeCatalog.isEmpty()) return;
		VelvezaPreset base = selected == null ? builtins.getFirst().preset() : selected.preset();
		// The compatibility screen edits base.settings(). Its result becomes a new custom choice,
		// after which the labels and preview are refreshed.
		field_22787.method_1507(new VelvezaBiomeCompatibilityScreen(this, biomeCatalog, base.settings(), updated -> {
			// Keeps the base preset's name and description around the updated settings. Its final
			// false matches the custom preset built in loadPresets, while the builtin fallback
			// passes true.
			VelvezaPreset changed = new VelvezaPreset(
				1,
				base.displayName(),
				base.description(),
				updated,
				false);
			customChoice = PresetChoice.custom(changed);
			selected = customChoice;
			worldOverviewFrame = null;
			worldOverviewContext = null;
			refreshButtonLabels();
			renderPreview();
		}));
	}

	private void applySelection() {
		if (selected == null) return;
		// The overworld is read again from the parent's current state rather than the context
		// passed to the constructor. If it is not a Velveza generator the screen stays open and
		// only the status changes.
		var overworld = parent.method_48657().method_48728().comp_1028().method_45513();
		if (!(overworld instanceof VelvezaChunkGenerator generator)) {
			this.status = class_2561.method_43471("screen.velveza.not_velveza_generator");
			return;
		}
		// The replacement generator is built from the selected preset's snapshot, and withSettings
		// is called on the generator just read.
		VelvezaChunkGenerator replacement = generator.withSettings(selected.preset().snapshot());
		// Swap the overworld generator in the pending world creation state
		parent.method_48657()
			.method_48700(
				(registries, dimensions) -> dimensions.method_45522(registries, replacement));
		field_22787.method_1507(parent);
	}

	/**
	 * Starts a background render of the preset preview for the selected settings. The result is
	 * uploaded on the main thread only if no newer request has started since.
	 */
	private void renderPreview() {
		if (selected == null || field_22787 == null) return;
		long request = ++previewGeneration;
		// Cancelling the last stage of the chain does not stop the supplyAsync work already
		// running. Its callbacks still arrive, and the generation check is what drops them.
		if (previewTask != null) previewTask.cancel(true);
		// The settings JSON is read before going off-thread so the worker never touches screen
		// fields.
		JsonObject snapshot = selected.preset().settings();
		status = class_2561.method_43471("screen.velveza.preview_working");
		// Results from superseded requests are dropped by comparing the generation counter
		previewTask = CompletableFuture
			.supplyAsync(() -> PresetEditorScreen.previewPixels(previewSeed, snapshot))
			.thenAccept(pixels -> field_22787.execute(() -> {
				if (request != previewGeneration) return;
				uploadPreview(pixels);
			}))
			.exceptionally(error -> {
				field_22787.execute(() -> {
					if (request != previewGeneration) return;
					status = class_2561.method_43470("Preview: " + rootMessage(error));
					previewTask = null;
				});
				return null;
			});
	}

	private static String rootMessage(Throwable error) {
		Throwable current = error;
		while (current.getCause() != null) current = current.getCause();
		return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
	}

	private void uploadPreview(int[] pixels) {
		uploadTexture(pixels, PREVIEW_SIZE, "velveza_world_preset_preview");
		previewTask = null;
		// A preset load failure takes priority over the ready text so it stays on screen.
		status = loadFailure != null ? loadFailure : class_2561.method_43471("screen.velveza.preview_ready");
		if (Boolean.getBoolean("velveza.clientSmoke")) Velveza.LOGGER.info("Velveza world preset selection preview ready");
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		if (worldOverviewOpen) {
			renderWorldOverviewScreen(graphics, mouseX, mouseY, partialTick);
			return;
		}
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		graphics.method_27534(field_22793, field_22785, field_22789 / 2, 13, VelvezaUi.TEXT);
		graphics.method_27534(field_22793, class_2561.method_43471("screen.velveza.selection_subtitle"), field_22789 / 2, 29, VelvezaUi.MUTED);
		int size = layout.previewSize();
		if (previewTexture != null) {
			// Draws the full 144-pixel texture region, stretched into the layout's preview square.
			graphics.method_25293(previewTexture, previewX, previewY, size, size, 0.0F, 0.0F, PREVIEW_SIZE, PREVIEW_SIZE, PREVIEW_SIZE, PREVIEW_SIZE);
		} else {
			graphics.method_27534(field_22793, class_2561.method_43471("screen.velveza.no_preview"), previewX + size / 2, previewY + size / 2, VelvezaUi.MUTED);
		}
		int textX = layout.detailX() + 8;
		int textWidth = layout.detailWidth() - 16;
		int textY = previewY + size + 6;
		if (selected != null) {
			VelvezaUi.text(graphics, field_22793, selected.name(), textX, textY, textWidth, VelvezaUi.TEXT);
			// The description paragraph is bounded to end above the seed line at the panel's
			// bottom.
			VelvezaUi.paragraph(graphics, field_22793, selected.description(), textX, textY + 13, textWidth, layout.bottom() - textY - 24, VelvezaUi.MUTED);
		}
		VelvezaUi.text(graphics, field_22793, class_2561.method_43469("screen.velveza.preview_seed_value", previewSeed), textX, layout.bottom() - 9, textWidth, VelvezaUi.MUTED);
		VelvezaUi.text(graphics, field_22793, status, controlsX, field_22790 - 20, controlsWidth, VelvezaUi.MUTED);
		if (previewTask != null) {
			// A 14-pixel strip across the bottom of the preview marks a pending render.
			graphics.method_25294(previewX, previewY + size - 14, previewX + size, previewY + size, 0xD0102329);
			VelvezaUi.text(graphics, field_22793, class_2561.method_43471("screen.velveza.preview_loading"), previewX + 4, previewY + size - 11, size - 8, VelvezaUi.ACCENT);
		}
	}

	@Override
	public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		VelvezaUi.background(graphics, field_22789, field_22790);
		// The detail panel is drawn only in chooser mode and once method_25426 has built a layout.
		if (!worldOverviewOpen && layout != null) {
			VelvezaUi.panel(graphics, layout.detailX(), layout.top() - 4, layout.detailWidth(), layout.bottom() - layout.top() + 8);
		}
	}

	/**
	 * Accent colour per builtin id. Any other id, including "default" and "custom", uses
	 * VelvezaUi.ACCENT.
	 */
	private static int presetAccent(String id) {
		return switch (id) {
			case "lite" -> 0xFFE1C384;
			case "vanilla_ish" -> 0xFFA8C985;
			case "beautiful" -> 0xFFC9B0DE;
			case "huge_biomes" -> 0xFF82BBD0;
			default -> VelvezaUi.ACCENT;
		};
	}

	@Override
	public void method_25419() {
		if (worldOverviewOpen) closeWorldOverview();
		else field_22787.method_1507(parent);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (worldOverviewOpen && isInsideWorldOverviewMap(mouseX, mouseY)) {
			if (button == 0) {
				if (worldOverviewFrame != null && previewTask == null) zoomWorldOverviewAt(mouseX, mouseY);
				return true;
			}
			if (button == 1) {
				returnFromWorldOverviewZoom();
				return true;
			}
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public void method_25432() {
		resetPreviewTask();
		worldOverviewContext = null;
		releasePreview();
	}

	/**
	 * Frees the registered texture only when the client reference exists. The size and the
	 * rendered flag are reset in all cases.
	 */
	private void releasePreview() {
		if (previewTexture != null && field_22787 != null) {
			field_22787.method_1531().method_4615(previewTexture);
			previewTexture = null;
		}
		previewTextureSize = 0;
		worldOverviewRendered = false;
	}

	private void openWorldOverview() {
		// Opening is ignored while already open or with nothing selected, because
		// renderWorldOverview dereferences selected.
		if (worldOverviewOpen || selected == null) return;
		worldOverviewOpen = true;
		worldOverviewRendered = false;
		worldOverviewNavigation.reset();
		worldOverviewFrame = null;
		worldOverviewContext = null;
		releasePreview();
		// The flag is set before method_41843, and method_25426 branches on it to build the
		// overview controls instead of the chooser.
		method_41843();
	}

	/**
	 * Clears all overview state before leaving. resetPreviewTask bumps the generation so a late
	 * overview result cannot reach the chooser.
	 */
	private void closeWorldOverview() {
		worldOverviewOpen = false;
		resetPreviewTask();
		worldOverviewNavigation.reset();
		worldOverviewFrame = null;
		worldOverviewContext = null;
		releasePreview();
		method_41843();
	}

	private void cycleWorldOverviewMode() {
		worldOverviewMode = worldOverviewMode.next();
		if (worldOverviewModeButton != null) worldOverviewModeButton.method_25355(worldOverviewMode.label());
		// Switching modes reuses the sampled frame and only rebuilds its display pixels.
		if (worldOverviewFrame != null) uploadWorldOverview();
	}

	/**
	 * Samples the overview off-thread for the current viewport, reusing the cached context when
	 * there is one. It stores the context and frame, then uploads.
	 */
	private void renderWorldOverview() {
		resetPreviewTask();
		// resetPreviewTask has already bumped the counter, so the current value is fresh.
		// renderPreview instead increments the counter itself.
		long request = previewGeneration;
		JsonObject snapshot = selected.preset().settings();
		int textureSize = worldOverviewSampleSize();
		PresetEditorScreen.WorldOverviewViewport viewport = worldOverviewNavigation.current();
		// Copied to a local so the worker sees a stable value. A null context makes the worker
		// build one from the seed and settings.
		VelvezaWorldContext existingContext = worldOverviewContext;
		status = class_2561.method_43471("screen.velveza.preview_working");
		previewTask = CompletableFuture
			.supplyAsync(() -> {
				VelvezaWorldContext context = existingContext == null
					? new VelvezaWorldContext(previewSeed, new VelvezaSettings(snapshot))
				: existingContext;
				return new WorldOverviewResult(context, PresetEditorScreen.worldOverview(context, textureSize, viewport));
			})
			.thenAccept(result -> field_22787.execute(() -> {
				// Results are also dropped once the overview is closed, so no overview frame is
				// stored after leaving.
				if (request != previewGeneration || !worldOverviewOpen) return;
				worldOverviewContext = result.context();
				worldOverviewFrame = result.frame();
				uploadWorldOverview();
			}))
			.exceptionally(error -> {
				field_22787.execute(() -> {
					if (request != previewGeneration) return;
					status = class_2561.method_43470("Preview: " + rootMessage(error));
					previewTask = null;
				});
				return null;
			});
	}

	private void uploadWorldOverview() {
		// The display texture follows the on-screen map size times the GUI scale, independent of
		// the sample size.
		int displaySize = worldOverviewDisplayTextureSize();
		int[] pixels = worldOverviewFrame.displayPixels(worldOverviewMode, displaySize);
		uploadTexture(pixels, displaySize, "velveza_world_overview_" + worldOverviewMode.name().toLowerCase(Locale.ROOT));
		previewTask = null;
		// An upload resets the drawn flag until renderWorldOverviewScreen draws the new texture.
		worldOverviewRendered = false;
		status = class_2561.method_43471("screen.velveza.world_overview_ready");
	}

	/**
	 * Copies size×size pixels into a new image and registers it as the single shared preview
	 * texture.
	 */
	private void uploadTexture(int[] pixels, int size, String textureName) {
		// The previous texture is released first because previewTexture holds only one
		// registration at a time.
		releasePreview();
		class_1011 image = new class_1011(size, size, false);
		for (int z = 0; z < size; z++) {
			// Pixels are read row-major as x + z·size, so the array must hold at least size²
			// entries.
			for (int x = 0; x < size; x++) image.method_4305(x, z, pixels[x + z * size]);
		}
		class_1043 texture = new class_1043(image);
		previewTexture = field_22787.method_1531().method_4617(textureName, texture);
		previewTextureSize = size;
		texture.method_4527(false, false);
	}

	/**
	 * Draws a 2-pixel border and a dark backing behind the map. When a frame exists, it then draws
	 * the texture, followed by the scope line and the controls hint.
	 */
	private void renderWorldOverviewScreen(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		class_8030 map = worldOverviewBounds();
		int mapSize = map.comp_1196();
		int mapX = map.method_49620();
		int mapY = map.method_49618();
		graphics.method_25294(mapX - 2, mapY - 2, mapX + mapSize + 2, mapY + mapSize + 2, 0xFF5FA9D6);
		graphics.method_25294(mapX, mapY, mapX + mapSize, mapY + mapSize, 0xFF101820);
		if (previewTexture != null && worldOverviewFrame != null) {
			graphics.method_25293(previewTexture, mapX, mapY, mapSize, mapSize, 0.0F, 0.0F, previewTextureSize, previewTextureSize, previewTextureSize, previewTextureSize);
			worldOverviewRendered = true;
		} else graphics.method_27534(field_22793, class_2561.method_43471("screen.velveza.preview_working"), field_22789 / 2, mapY + mapSize / 2, 0xD8E8FF);
		graphics.method_27534(field_22793, class_2561.method_43471("screen.velveza.world_overview"), field_22789 / 2, 10, 0xFFFFFF);
		// Uses the frame's diameter when a frame exists, otherwise the zoom level's nominal
		// diameter. The value is passed twice as two format arguments.
		graphics.method_27534(field_22793, class_2561.method_43469(
			"screen.velveza.world_overview_scope",
			worldOverviewNavigation.current().zoom().level(),
			PresetEditorScreen.WorldOverviewZoom.levelCount(),
			worldOverviewFrame == null ? worldOverviewNavigation.current().zoom().diameter() : worldOverviewFrame.diameter(),
			worldOverviewFrame == null ? worldOverviewNavigation.current().zoom().diameter() : worldOverviewFrame.diameter(),
			worldOverviewNavigation.current().centerX(),
			worldOverviewNavigation.current().centerZ()), field_22789 / 2, field_22790 - 43, 0xB8CADD);
		graphics.method_27534(field_22793, class_2561.method_43471("screen.velveza.world_overview_controls"), field_22789 / 2, field_22790 - 54, 0x91A9BE);
	}

	/**
	 * Fits the map in a square at least 80 wide. Width 640 and height 360 give min(608, 268) =
	 * 268.
	 */
	private int worldOverviewMapSize() {
		return Math.max(80, Math.min(field_22789 - 32, field_22790 - 92));
	}

	private class_8030 worldOverviewBounds() {
		int size = worldOverviewMapSize();
		return new class_8030((field_22789 - size) / 2, WORLD_OVERVIEW_MAP_Y, size, size);
	}

	/**
	 * Filtered zoom levels use the filtered cap and the others the macro cap, both limited by the
	 * display size. A 268 map at scale 2 displays at 536 and samples at 256.
	 */
	private int worldOverviewSampleSize() {
		int maximumSize = worldOverviewNavigation.current().zoom().filtered()
			? WORLD_OVERVIEW_FILTERED_SAMPLE_SIZE
			: WORLD_OVERVIEW_MACRO_SAMPLE_SIZE;
		return Math.max(80, Math.min(maximumSize, worldOverviewDisplayTextureSize()));
	}

	private int worldOverviewDisplayTextureSize() {
		double guiScale = field_22787 == null ? 1.0 : field_22787.method_22683().method_4495();
		// Converts GUI pixels to texture pixels. A missing client counts as scale 1, and the
		// result is held between 80 and 2048.
		return Math.max(80, Math.min(WORLD_OVERVIEW_MAX_DISPLAY_TEXTURE_SIZE, (int) Math.round(worldOverviewMapSize() * guiScale)));
	}

	/**
	 * The bounds are half-open, so the right and bottom edges fall outside the map.
	 */
	private boolean isInsideWorldOverviewMap(double mouseX, double mouseY) {
		class_8030 map = worldOverviewBounds();
		return mouseX >= map.method_49620()
			&& mouseX < map.method_49621()
			&& mouseY >= map.method_49618()
			&& mouseY < map.method_49619();
	}

	private void zoomWorldOverviewAt(double mouseX, double mouseY) {
		class_8030 map = worldOverviewBounds();
		// Turns the click into a fraction of the map. A click 134 pixels into a 268-wide map gives
		// 0.5.
		double fractionX = (mouseX - map.method_49620()) / map.comp_1196();
		double fractionZ = (mouseY - map.method_49618()) / map.comp_1197();
		int visibleDiameter = worldOverviewFrame == null
			? worldOverviewNavigation.current().zoom().diameter()
			: worldOverviewFrame.diameter();
		// zoomIn decides whether the viewport changed, and only a change triggers resampling.
		if (worldOverviewNavigation.zoomIn(fractionX, fractionZ, visibleDiameter)) regenerateWorldOverview();
	}

	private void returnFromWorldOverviewZoom() {
		if (worldOverviewNavigation.goBack()) regenerateWorldOverview();
	}

	/**
	 * Drops the frame and texture before resampling, so the map shows the working text instead of
	 * the old viewport.
	 */
	private void regenerateWorldOverview() {
		worldOverviewFrame = null;
		worldOverviewRendered = false;
		releasePreview();
		renderWorldOverview();
	}

	/**
	 * Bumps the generation even when no task exists, so any callback already queued for the main
	 * thread is ignored.
	 */
	private void resetPreviewTask() {
		previewGeneration++;
		if (previewTask != null) {
			previewTask.cancel(true);
			previewTask = null;
		}
	}

	public void showWorldOverviewForSmoke() {
		// Each smoke hook does nothing unless the velveza.clientSmoke system property is true.
		if (Boolean.getBoolean("velveza.clientSmoke")) openWorldOverview();
	}

	boolean isPresetPreviewReadyForSmoke() {
		return Boolean.getBoolean("velveza.clientSmoke") && !worldOverviewOpen && previewTexture != null && previewTask == null;
	}

	void showAdvancedEditorForSmoke() {
		if (Boolean.getBoolean("velveza.clientSmoke")) openAdvancedEditor();
	}

	public boolean showBiomeCompatibilityForSmoke() {
		if (!Boolean.getBoolean("velveza.clientSmoke") || biomeCatalog.isEmpty()) {
			return false;
		}
		openBiomeCompatibility();
		return true;
	}

	public void cycleWorldOverviewModeForSmoke() {
		if (Boolean.getBoolean("velveza.clientSmoke") && worldOverviewOpen) cycleWorldOverviewMode();
	}

	public void zoomWorldOverviewForSmoke() {
		if (Boolean.getBoolean("velveza.clientSmoke") && worldOverviewOpen && worldOverviewFrame != null && previewTask == null) {
			zoomWorldOverviewAtFraction(0.68, 0.42);
		}
	}

	public void zoomWorldOverviewLandForSmoke() {
		if (Boolean.getBoolean("velveza.clientSmoke") && worldOverviewOpen && worldOverviewFrame != null && previewTask == null) {
			// Scans every sample for one with a surface height of at least 71, keeping the
			// smallest squared distance to the centre. Ties keep the first in row-major order.
			int size = worldOverviewFrame.size();
			int bestIndex = -1;
			int bestDistance = Integer.MAX_VALUE;
			// Find the land sample closest to the map centre
			for (int z = 0; z < size; z++) {
				for (int x = 0; x < size; x++) {
					int index = x + z * size;
					if (worldOverviewFrame.surfaceHeights()[index] >= 71) {
						int dx = x - size / 2;
						int dz = z - size / 2;
						int distance = dx * dx + dz * dz;
						if (distance < bestDistance) {
							bestDistance = distance;
							bestIndex = index;
						}
					}
				}
			}
			// Picks the centre of the chosen sample, and the middle when none qualifies. Index
			// 1030 in a 256 frame gives x 6 and z 4, so fractionX is 6.5/256.
			double fractionX = bestIndex < 0 ? 0.5 : ((bestIndex % size) + 0.5) / size;
			double fractionZ = bestIndex < 0 ? 0.5 : ((bestIndex / size) + 0.5) / size;
			zoomWorldOverviewAtFraction(fractionX, fractionZ);
		}
	}

	public void zoomWorldOverviewCenterForSmoke() {
		if (Boolean.getBoolean("velveza.clientSmoke") && worldOverviewOpen && worldOverviewFrame != null && previewTask == null) {
			zoomWorldOverviewAtFraction(0.5, 0.5);
		}
	}

	public void returnFromWorldOverviewZoomForSmoke() {
		if (Boolean.getBoolean("velveza.clientSmoke") && worldOverviewOpen) returnFromWorldOverviewZoom();
	}

	public int worldOverviewZoomLevelForSmoke() {
		return Boolean.getBoolean("velveza.clientSmoke") ? worldOverviewNavigation.current().zoom().level() : 0;
	}

	/**
	 * Maps a fraction back to screen coordinates so smoke zooms take the same path as clicks. With
	 * a map at x 186 and size 268, 0.68 gives 368.24.
	 */
	private void zoomWorldOverviewAtFraction(double fractionX, double fractionZ) {
		class_8030 map = worldOverviewBounds();
		zoomWorldOverviewAt(
			map.method_49620() + map.comp_1196() * fractionX,
			map.method_49618() + map.comp_1197() * fractionZ);
	}

	/**
	 * Ready means the overview is open, a texture exists, it has been drawn at least once since
	 * upload, and no task is pending.
	 */
	public boolean isWorldOverviewReadyForSmoke() {
		return Boolean.getBoolean("velveza.clientSmoke") && worldOverviewOpen && previewTexture != null && worldOverviewRendered && previewTask == null;
	}

	/**
	 * Pairs a preset with the text shown for it. Builtins use translation keys derived from their
	 * id, while custom choices use the preset's own literal name.
	 */
	private record PresetChoice(
		String id,
		VelvezaPreset preset,
		class_2561 name,
		class_2561 description) {
		private static PresetChoice builtin(String id, VelvezaPreset preset) {
			return new PresetChoice(
				id,
				preset,
				class_2561.method_43471("preset.velveza." + id + ".name"),
				class_2561.method_43471("preset.velveza." + id + ".description"));
		}

		private static PresetChoice custom(VelvezaPreset preset) {
			// A blank custom description falls back to the shared custom description key.
			class_2561 description = preset.description().isBlank()
				? class_2561.method_43471("preset.velveza.custom.description")
				: class_2561.method_43470(preset.description());
			return new PresetChoice(
				"custom",
				preset,
				class_2561.method_43470(preset.displayName()),
				description);
		}
	}

	/**
	 * Carries both values back from the worker so the main thread can store the context and the
	 * frame together.
	 */
	private record WorldOverviewResult(VelvezaWorldContext context, PresetEditorScreen.WorldOverviewFrame frame) {
	}
}
