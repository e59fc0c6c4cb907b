/*
 * Provides an editor for world-generation presets whose settings are one JSON object, edited one
 * section at a time in a text editor, with a background-rendered map preview beside it. Paging
 * commits the editor text back into the shared settings object before switching, and saving,
 * previewing, opening the biome compatibility screen and finishing all go through that same commit
 * step first. Presets are listed, loaded, saved, deleted and imported through a PresetRepository.
 * Static helpers turn a seed and settings into colour pixel arrays, both for the small preview and
 * for a zoomable world overview tracked by a viewport, a navigation history and a frame record.
 */
package com.velveza.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velveza.Velveza;
import com.velveza.engine.cell.Cell;
import com.velveza.preset.PresetRepository;
import com.velveza.preset.VelvezaPreset;
import com.velveza.worldgen.VelvezaBiomeCompatibilitySettings;
import com.velveza.worldgen.VelvezaSettings;
import com.velveza.worldgen.VelvezaWorldContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5253;
import net.minecraft.class_7529;
import net.minecraft.class_7919;

public final class PresetEditorScreen extends class_437 {
    /**
     * HTML escaping is disabled, so characters such as <, > and = appear literally in the editor
     * text instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
    /**
     * Side length of the preview image; uploadPreview reads exactly PREVIEW_SIZE * PREVIEW_SIZE
     * pixels, and the render method draws the same square.
     */
    private static final int PREVIEW_SIZE = 144;
    /**
     * Evaluates to 98,304, the WORLD zoom diameter.
     */
    static final int WORLD_OVERVIEW_DIAMETER = WorldOverviewZoom.WORLD.diameter();
    /**
     * The list order is the page cycle order. A non-null section is a top-level key of settings;
     * the null section marks the page that edits the whole settings object. The "features" page
     * edits the "miscellaneous" key.
     */
    private static final List<Page> PAGES = List.of(
            new Page("world", "world"),
            new Page("terrain", "terrain"),
            new Page("climate", "climate"),
            new Page("rivers", "rivers"),
            new Page("filters", "filters"),
            new Page("features", "miscellaneous"),
            new Page("json", null));

    private final class_437 parent;
    private final PresetRepository repository;
    private final Consumer<VelvezaPreset> applyHandler;
    private final List<VelvezaBiomeCompatibilitySettings.Entry> externalBiomes;
    /**
     * Insertion order is kept, so presetIds lists ids in the order loadAll returned them, and
     * selectedPreset indexes into that list.
     */
    private final Map<String, VelvezaPreset> presets = new LinkedHashMap<>();
    private final List<String> presetIds = new ArrayList<>();

    /**
     * Index into presetIds; reloadPresets clamps it to the list after every reload.
     */
    private int selectedPreset;
    private int selectedPage;
    /**
     * Root settings object shared by all pages; each section page reads and writes one child of
     * it.
     */
    private JsonObject settings = new JsonObject();
    private String displayName = "My preset";
    private String description = "";
    /**
     * Kept as text and parsed only when a preview is requested.
     */
    private String previewSeed = "0";

    private class_342 nameBox;
    private class_342 descriptionBox;
    private class_342 seedBox;
    private class_7529 jsonEditor;
    private class_2561 status = class_2561.method_43473();
    private class_2960 previewTexture;
    /**
     * Latest background preview job, cancelled whenever a newer one starts or the screen is torn
     * down.
     */
    private CompletableFuture<?> previewTask;
    private long previewGeneration;

    /**
     * With no apply handler, finish simply closes the screen without committing the editor.
     */
    PresetEditorScreen(class_437 parent) {
        this(parent, null, null, List.of());
    }

    PresetEditorScreen(class_437 parent, VelvezaPreset initialPreset, Consumer<VelvezaPreset> applyHandler) {
        this(parent, initialPreset, applyHandler, List.of());
    }

    /**
     * An initial preset takes precedence; otherwise the first stored preset is loaded, because
     * selectedPreset is still 0 here. reloadPresets runs first so the preset list exists even when
     * an initial preset is given.
     */
    PresetEditorScreen(
            class_437 parent,
            VelvezaPreset initialPreset,
            Consumer<VelvezaPreset> applyHandler,
            List<VelvezaBiomeCompatibilitySettings.Entry> externalBiomes) {
        super(class_2561.method_43471("screen.velveza.editor"));
        this.parent = parent;
        this.applyHandler = applyHandler;
        this.externalBiomes = List.copyOf(externalBiomes);
        repository = Velveza.presets();
        reloadPresets();
        if (initialPreset != null) {
            applyPreset(initialPreset);
        } else if (!presetIds.isEmpty()) {
            applySelectedPreset();
        }
    }

    /**
     * Both here and in the render method, editorWidth is at least 230 and the preview column
     * starts 18 pixels to its right. For example, with field_22789 of 640, editorWidth = max(230,
     * 640 - 144 - 72) = 424 and right = 18 + 424 + 18 = 460. The render method recomputes these
     * values, so both must change together.
     */
    @Override
    protected void method_25426() {
        int left = 18;
        int editorWidth = Math.max(230, field_22789 - PREVIEW_SIZE - 72);
        int right = left + editorWidth + 18;

        nameBox = new class_342(field_22793, left, 42, editorWidth - 142, 20,
                class_2561.method_43471("screen.velveza.name"));
        nameBox.method_1852(displayName);
        nameBox.method_47404(class_2561.method_43471("screen.velveza.name"));
        method_37063(nameBox);
        descriptionBox = new class_342(field_22793, left + editorWidth - 136, 42, 136, 20,
                class_2561.method_43471("screen.velveza.description"));
        descriptionBox.method_1852(description);
        descriptionBox.method_47404(class_2561.method_43471("screen.velveza.description"));
        method_37063(descriptionBox);
        seedBox = new class_342(field_22793, right, 42, PREVIEW_SIZE, 20,
                class_2561.method_43471("screen.velveza.seed"));
        seedBox.method_1852(previewSeed);
        seedBox.method_47404(class_2561.method_43471("screen.velveza.seed"));
        // Accepts blank input or an optional minus followed by up to 19 digits. Nineteen digits
        // can still exceed the long range (e.g. 9999999999999999999), which renderPreview reports
        // as an invalid seed.
        seedBox.method_1890(value -> value.isBlank() || value.matches("-?[0-9]{0,19}"));
        method_37063(seedBox);

        method_37063(button("<", left, 70, 24, ignored -> previousPage(), "tooltip.velveza.previous_page"));
        method_37063(button("screen.velveza.page", left + 28, 70, editorWidth - 56,
                ignored -> nextPage(), "tooltip.velveza.page"));
        method_37063(button(">", left + editorWidth - 24, 70, 24,
                ignored -> nextPage(), "tooltip.velveza.next_page"));

        jsonEditor = new class_7529(field_22793, left, 96, editorWidth, Math.max(90, field_22790 - 164),
                class_2561.method_43471("screen.velveza.settings"),
                class_2561.method_43471("screen.velveza.settings.hint"));
        jsonEditor.method_44402(250000);
        method_37063(jsonEditor);
        // Must follow the jsonEditor assignment, since it writes the current page text into that
        // editor.
        showPage();

        method_37063(button("screen.velveza.preview", right, 70, PREVIEW_SIZE,
                ignored -> renderPreview(), "tooltip.velveza.preview"));
        class_4185 compatibility = button("screen.velveza.biome_compatibility", right, 246, PREVIEW_SIZE,
                ignored -> openBiomeCompatibility(),
                externalBiomes.isEmpty() ? "tooltip.velveza.no_external_biomes"
                        : "tooltip.velveza.biome_compatibility");
        // Set to false when there are no external biomes; openBiomeCompatibility also returns
        // early in that case.
        compatibility.field_22763 = !externalBiomes.isEmpty();
        method_37063(compatibility);

        int bottom = field_22790 - 58;
        method_37063(button("<", left, bottom, 24, ignored -> previousPreset(),
                "tooltip.velveza.previous_preset"));
        method_37063(button("screen.velveza.load", left + 28, bottom, 58,
                ignored -> loadSelected(), "tooltip.velveza.load"));
        method_37063(button("screen.velveza.new", left + 90, bottom, 52,
                ignored -> createNew(), "tooltip.velveza.new"));
        method_37063(button("screen.velveza.save", left + 146, bottom, 58,
                ignored -> savePreset(), "tooltip.velveza.save"));
        method_37063(button("screen.velveza.delete", left + 208, bottom, 58,
                ignored -> deletePreset(), "tooltip.velveza.delete"));
        method_37063(button("screen.velveza.import", left + 270, bottom, 58,
                ignored -> importPreset(), "tooltip.velveza.import"));
        method_37063(button(">", left + 332, bottom, 24, ignored -> nextPreset(),
                "tooltip.velveza.next_preset"));
        String doneKey = applyHandler == null ? "gui.done" : "screen.velveza.use_settings";
        method_37063(button(doneKey, right, bottom, PREVIEW_SIZE,
                ignored -> finish(), "tooltip.velveza.done"));
        // Runs every time this method runs; any older job in flight is cancelled and its result
        // ignored through the generation counter.
        renderPreview();
    }

    /**
     * Commits the current page first so the compatibility screen receives the latest edits. Its
     * callback replaces the whole settings object, and the next showPage then displays sections
     * from that new object.
     */
    private void openBiomeCompatibility() {
        if (externalBiomes.isEmpty() || !commitPage()) return;
        captureHeader();
        field_22787.method_1507(new VelvezaBiomeCompatibilityScreen(
                this,
                externalBiomes,
                settings,
                updated -> {
                    settings = updated;
                    status = class_2561.method_43471("screen.velveza.biome_rules_updated");
                }));
    }

    /**
     * One-character keys such as "<" and ">" are shown as literal text, while longer keys are
     * looked up as translations.
     */
    private class_4185 button(String key, int x, int y, int buttonWidth, class_4185.class_4241 press, String tooltip) {
        class_2561 label = key.length() == 1 ? class_2561.method_43470(key) : class_2561.method_43471(key);
        return class_4185.method_46430(label, press)
                .method_46434(x, y, buttonWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471(tooltip)))
                .method_46431();
    }

    /**
     * When the editor holds invalid JSON, the page does not change and the parse error stays in
     * status, so the text is not lost. floorMod wraps backwards, e.g. from page 0: floorMod(-1, 7)
     * = 6, the whole-settings page.
     */
    private void previousPage() {
        if (!commitPage()) return;
        captureHeader();
        selectedPage = Math.floorMod(selectedPage - 1, PAGES.size());
        method_41843();
    }

    /**
     * Wraps forward, so page 6 goes back to page 0.
     */
    private void nextPage() {
        if (!commitPage()) return;
        captureHeader();
        selectedPage = (selectedPage + 1) % PAGES.size();
        method_41843();
    }

    /**
     * A missing or JSON-null section is shown as an empty object; the whole-settings page shows
     * the root object.
     */
    private void showPage() {
        Page page = PAGES.get(selectedPage);
        JsonElement value = page.section() == null ? settings : settings.get(page.section());
        if (value == null || value.isJsonNull()) value = new JsonObject();
        jsonEditor.method_44400(GSON.toJson(value));
    }

    /**
     * Returns true before the editor exists, as during construction. Text that parses to something
     * other than an object, such as an array or a number, is rejected. Gson parse errors are
     * RuntimeExceptions, so they land in the same catch and their message becomes the status. On a
     * section page, add replaces that key's whole value.
     */
    private boolean commitPage() {
        if (jsonEditor == null) return true;
        try {
            JsonElement parsed = JsonParser.parseString(jsonEditor.method_44405());
            if (!parsed.isJsonObject()) {
                throw new IllegalArgumentException("Expected a JSON object");
            }
            Page page = PAGES.get(selectedPage);
            if (page.section() == null) settings = parsed.getAsJsonObject();
            else settings.add(page.section(), parsed.getAsJsonObject());
            status = class_2561.method_43471("screen.velveza.valid");
            return true;
        } catch (RuntimeException error) {
            status = class_2561.method_43470("JSON: " + error.getMessage());
            return false;
        }
    }

    /**
     * Both collections are cleared first, so a failed load leaves an empty list rather than stale
     * ids. The clamp keeps the index valid: with selectedPreset 5 and 3 presets it becomes 2, and
     * with none it becomes 0.
     */
    private void reloadPresets() {
        presets.clear();
        presetIds.clear();
        if (repository == null) {
            status = class_2561.method_43471("screen.velveza.repository_unavailable");
            return;
        }
        try {
            presets.putAll(repository.loadAll());
            presetIds.addAll(presets.keySet());
            selectedPreset = Math.min(selectedPreset, Math.max(0, presetIds.size() - 1));
        } catch (IOException error) {
            status = class_2561.method_43470(error.getMessage());
        }
    }

    private void loadSelected() {
        if (presetIds.isEmpty()) return;
        applySelectedPreset();
        method_41843();
    }

    /**
     * Callers must ensure presetIds is non-empty. The status shows the preset id, followed by "
     * [read-only]" for read-only presets.
     */
    private void applySelectedPreset() {
        applyPreset(presets.get(presetIds.get(selectedPreset)));
        VelvezaPreset preset = presets.get(presetIds.get(selectedPreset));
        status = class_2561.method_43470(presetIds.get(selectedPreset) + (preset.readOnly() ? " [read-only]" : ""));
    }

    /**
     * Only the in-memory fields change; the text boxes and editor are filled from these fields the
     * next time they are built.
     */
    private void applyPreset(VelvezaPreset preset) {
        settings = preset.settings();
        displayName = preset.displayName();
        description = preset.description();
    }

    /**
     * Wraps from the first preset to the last and loads it immediately; unsaved editor changes are
     * not committed.
     */
    private void previousPreset() {
        if (!presetIds.isEmpty()) {
            selectedPreset = Math.floorMod(selectedPreset - 1, presetIds.size());
            loadSelected();
        }
    }

    private void nextPreset() {
        if (!presetIds.isEmpty()) {
            selectedPreset = (selectedPreset + 1) % presetIds.size();
            loadSelected();
        }
    }

    /**
     * Discards the current settings and header without committing the editor; selectedPreset is
     * left unchanged.
     */
    private void createNew() {
        settings = new JsonObject();
        displayName = "My preset";
        description = "";
        status = class_2561.method_43471("screen.velveza.new_ready");
        method_41843();
    }

    /**
     * Commits the page and reads the header boxes before building the preset, so unsaved typing is
     * included. It is saved as version 1 and not read-only. After the reload the saved id is
     * selected again; if the id is not found, indexOf gives -1 and the selection falls back to 0.
     */
    private void savePreset() {
        if (repository == null || !commitPage()) return;
        try {
            captureHeader();
            String id = repository.save(displayName,
                    new VelvezaPreset(1, displayName, description, settings, false));
            reloadPresets();
            selectedPreset = Math.max(0, presetIds.indexOf(id));
            status = class_2561.method_43469("screen.velveza.saved", id);
        } catch (IOException | RuntimeException error) {
            status = class_2561.method_43470("Save: " + error.getMessage());
        }
    }

    /**
     * The list is reloaded only when delete reports success. The clamp inside reloadPresets then
     * points at whichever preset now holds the index (or the new last one), and that preset is
     * loaded.
     */
    private void deletePreset() {
        if (repository == null || presetIds.isEmpty()) return;
        String id = presetIds.get(selectedPreset);
        try {
            if (repository.delete(id)) {
                status = class_2561.method_43469("screen.velveza.deleted", id);
                reloadPresets();
                if (!presetIds.isEmpty()) loadSelected();
            }
        } catch (IOException | RuntimeException error) {
            status = class_2561.method_43470("Delete: " + error.getMessage());
        }
    }

    /**
     * Looks for import.json in the parent of the presets directory and shows its expected path
     * when it is absent. After the reload the last id in repository order is selected; the final
     * status line replaces the one set by loadSelected.
     */
    private void importPreset() {
        if (repository == null) return;
        Path importFile = repository.presetsDirectory().getParent().resolve("import.json");
        if (!Files.isRegularFile(importFile)) {
            status = class_2561.method_43469("screen.velveza.import_hint", importFile.toString());
            return;
        }
        try {
            repository.importPreset(importFile, null);
            reloadPresets();
            selectedPreset = presetIds.size() - 1;
            loadSelected();
            status = class_2561.method_43469("screen.velveza.imported", importFile.toString());
        } catch (IOException | RuntimeException error) {
            status = class_2561.method_43470("Import: " + error.getMessage());
        }
    }

    /**
     * A blank seed means 0. The settings are deep-copied so the background job never sees later
     * edits to the shared object. Pixels are computed off the calling thread and handed back
     * through field_22787.execute, so the upload and status change happen there.
     */
    private void renderPreview() {
        if (!commitPage()) return;
        captureHeader();
        long seed;
        try {
            seed = previewSeed.isBlank() ? 0 : Long.parseLong(previewSeed);
        } catch (NumberFormatException error) {
            status = class_2561.method_43471("screen.velveza.invalid_seed");
            return;
        }
        JsonObject snapshot = settings.deepCopy();
        status = class_2561.method_43471("screen.velveza.preview_working");
        // Cancelling only completes the last stage, so each request takes a generation number and
        // its callbacks act only while it is still current, after a newer request or a close too.
        long request = ++previewGeneration;
        // Cancelling alone is not enough to drop a stale result, which is why the generation check
        // below exists.
        if (previewTask != null) previewTask.cancel(true);
        previewTask = CompletableFuture
                .supplyAsync(() -> previewPixels(seed, snapshot))
                .thenAccept(pixels -> field_22787.execute(() -> {
                    if (request == previewGeneration) uploadPreview(pixels);
                }))
                .exceptionally(error -> {
                    field_22787.execute(() -> {
                        if (request == previewGeneration) status = class_2561.method_43470("Preview: " + error.getMessage());
                    });
                    return null;
                });
    }

    /**
     * Skips boxes that have not been created yet. A blank name becomes "My preset", so a saved
     * preset never has an empty display name.
     */
    private void captureHeader() {
        if (nameBox != null) displayName = nameBox.method_1882().isBlank() ? "My preset" : nameBox.method_1882();
        if (descriptionBox != null) description = descriptionBox.method_1882();
        if (seedBox != null) previewSeed = seedBox.method_1882();
    }

    /**
     * Without an apply handler the screen closes without committing. With one, invalid JSON blocks
     * finishing, and the handler receives a version-1, non-read-only preset built from the
     * committed settings.
     */
    private void finish() {
        if (applyHandler == null) {
            method_25419();
            return;
        }
        if (!commitPage()) return;
        captureHeader();
        applyHandler.accept(new VelvezaPreset(
                1,
                displayName,
                description,
                settings,
                false));
        field_22787.method_1507(parent);
    }

    static int[] previewPixels(long seed, JsonObject settings) {
        return previewPixels(seed, settings, PREVIEW_SIZE);
    }

    /**
     * The size is clamped to 80..256, and scale is about 1728 / size, so the sampled span stays
     * near 1728 units: 144 gives scale 12, 256 gives round(6.75) = 7 and 80 gives round(21.6) =
     * 22. On the last column and row the east or south neighbour is the cell itself, so no slope
     * shading applies there. Cells are read row-major as x + z * size.
     */
    static int[] previewPixels(long seed, JsonObject settings, int requestedSize) {
        int size = Math.max(80, Math.min(256, requestedSize));
        VelvezaWorldContext context = new VelvezaWorldContext(seed, new VelvezaSettings(settings));
        int[] pixels = new int[size * size];
        int scale = Math.max(1, (int) Math.round(1728.0 / size));
        Cell[] cells = context.samplePreview(size, scale);
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                int index = x + z * size;
                Cell cell = cells[index];
                int height = context.surfaceHeight(cell);
                int east = context.surfaceHeight(cells[Math.min(size - 1, x + 1) + z * size]);
                int south = context.surfaceHeight(cells[x + Math.min(size - 1, z + 1) * size]);
                pixels[index] = previewColor(cell, height, east, south);
            }
        }
        return pixels;
    }

    /**
     * Builds a full root-viewport frame and returns only its SIMPLE layer.
     */
    static int[] worldOverviewPixels(long seed, JsonObject settings, int requestedSize) {
        return worldOverview(seed, settings, requestedSize).pixels(WorldOverviewMode.SIMPLE);
    }

    static WorldOverviewFrame worldOverview(long seed, JsonObject settings, int requestedSize) {
        return worldOverview(seed, settings, requestedSize, WorldOverviewViewport.root());
    }

    static WorldOverviewFrame worldOverview(long seed, JsonObject settings, int requestedSize, WorldOverviewViewport viewport) {
        return worldOverview(new VelvezaWorldContext(seed, new VelvezaSettings(settings)), requestedSize, viewport);
    }

    /**
     * Filtered zooms sample through samplePreview and are capped at 256 pixels; the others use
     * sampleMacroOverview and are capped at 512. scale rounds up, so size * scale covers at least
     * the zoom diameter: WORLD at 512 gives ceil(98304 / 512) = 192. multiplyExact throws rather
     * than overflowing. Surface heights are computed once per cell and then reused as neighbours
     * by all three colour layers.
     */
    static WorldOverviewFrame worldOverview(VelvezaWorldContext context, int requestedSize, WorldOverviewViewport viewport) {
        int maximumSize = viewport.zoom().filtered() ? 256 : 512;
        int size = Math.max(80, Math.min(maximumSize, requestedSize));
        int scale = Math.max(1, (int) Math.ceil((double) viewport.zoom().diameter() / size));
        Cell[] cells = viewport.zoom().filtered()
                ? context.samplePreview(viewport.centerX(), viewport.centerZ(), size, scale)
                : context.sampleMacroOverview(viewport.centerX(), viewport.centerZ(), size, scale);
        int[] heights = new int[cells.length];
        for (int index = 0; index < cells.length; index++) heights[index] = context.surfaceHeight(cells[index]);
        int[] simple = new int[cells.length];
        int[] height = new int[cells.length];
        int[] climate = new int[cells.length];
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                int index = x + z * size;
                int east = heights[Math.min(size - 1, x + 1) + z * size];
                int south = heights[x + Math.min(size - 1, z + 1) * size];
                simple[index] = overviewSimpleColor(cells[index], heights[index], east, south);
                height[index] = heightColor(heights[index], east, south);
                climate[index] = climateColor(cells[index], heights[index], east, south);
            }
        }
        return new WorldOverviewFrame(size, simple, height, climate, heights,
                viewport.centerX(), viewport.centerZ(), Math.multiplyExact(size, scale), viewport.zoom());
    }

    /**
     * The checks run in order, so underwater cells ignore terrain type. Depth reaches its maximum
     * 48 below sea level; 24 below gives depth 0.5 and colour (19, 88, 206). Mountains and
     * volcanoes brighten with height: at height 200 the shade is 105 + 100 = 205, with 20 more
     * blue when temperature is below 0.3. Other land truncates rather than rounds: temperature 0.5
     * and moisture 0.5 give (117, 157, 70). A riverMask below 0.35 overrides every earlier choice.
     */
    private static int previewColor(Cell cell, int height, int east, int south) {
        int red;
        int green;
        int blue;
        if (height < VelvezaWorldContext.SEA_LEVEL) {
            double depth = Math.min(1.0, (VelvezaWorldContext.SEA_LEVEL - height) / 48.0);
            red = (int) Math.round(24.0 - depth * 10.0);
            green = (int) Math.round(112.0 - depth * 48.0);
            blue = (int) Math.round(190.0 + depth * 32.0);
        } else if (cell.terrain.isCoast()) {
            red = 194;
            green = 178;
            blue = 116;
        } else if (cell.terrain.isMountain() || cell.terrain.isVolcano()) {
            int shade = Math.min(235, 105 + height / 2);
            red = shade;
            green = shade;
            blue = Math.min(255, shade + (cell.temperature < 0.3f ? 20 : 0));
        } else {
            red = (int) (65.0f + cell.temperature * 105.0f);
            green = (int) (105.0f + cell.moisture * 105.0f);
            blue = (int) (45.0f + cell.moisture * 50.0f);
        }
        if (cell.riverMask < 0.35f) {
            red = 35;
            green = 110;
            blue = 205;
        }
        return shadedColor(red, green, blue, height, east, south);
    }

    /**
     * The order of checks decides the colour. Rivers and lakes come first, then the shoreline (a
     * cell whose water state differs from its east or south neighbour), then any height below 35
     * or 55 regardless of sea level, then remaining water. Land then runs through fixed height
     * bands (66 or lower, 224 or higher, 164 or higher) before the temperature and moisture
     * classes.
     */
    private static int overviewSimpleColor(Cell cell, int height, int east, int south) {
        boolean water = height < VelvezaWorldContext.SEA_LEVEL;
        boolean shoreline = water != east < VelvezaWorldContext.SEA_LEVEL
                || water != south < VelvezaWorldContext.SEA_LEVEL;
        int red;
        int green;
        int blue;
        if (cell.terrain.isRiver()) {
            red = 31; green = 112; blue = 205;
        } else if (cell.terrain.isLake()) {
            red = 38; green = 126; blue = 199;
        } else if (shoreline) {
            red = 221; green = 201; blue = 132;
        } else if (height < 35) {
            red = 17; green = 58; blue = 137;
        } else if (height < 55) {
            red = 25; green = 91; blue = 177;
        } else if (water) {
            red = 42; green = 133; blue = 207;
        } else if (height <= 66) {
            red = 211; green = 191; blue = 122;
        } else if (height >= 224) {
            red = 238; green = 242; blue = 244;
        } else if (height >= 164) {
            red = 151; green = 145; blue = 139;
        } else if (cell.temperature < 0.28f) {
            red = 105; green = 143; blue = 126;
        } else if (cell.temperature > 0.72f && cell.moisture < 0.36f) {
            red = 190; green = 163; blue = 82;
        } else if (cell.moisture > 0.68f) {
            red = 55; green = 137; blue = 68;
        } else if (cell.moisture < 0.32f) {
            red = 151; green = 157; blue = 81;
        } else {
            red = 86; green = 145; blue = 73;
        }
        return quantizedShadedColor(red, green, blue, height, east, south);
    }

    /**
     * Water darkens over 80 units of depth. Land is split into bands at 96, 160 and 224, with each
     * channel interpolated inside a band. For example, height 128 gives alpha (128 - 96) / 64 =
     * 0.5 and colour (154, 152, 87), since round(151.5) = 152. The top band reaches white-grey at
     * height 304 and stays there above it.
     */
    private static int heightColor(int height, int east, int south) {
        int red;
        int green;
        int blue;
        if (height < VelvezaWorldContext.SEA_LEVEL) {
            double depth = Math.min(1.0, (VelvezaWorldContext.SEA_LEVEL - height) / 80.0);
            red = (int) Math.round(38.0 - depth * 24.0);
            green = (int) Math.round(128.0 - depth * 78.0);
            blue = (int) Math.round(210.0 - depth * 62.0);
        } else if (height < 96) {
            double alpha = (height - VelvezaWorldContext.SEA_LEVEL) / 33.0;
            red = lerpChannel(76, 132, alpha);
            green = lerpChannel(151, 171, alpha);
            blue = lerpChannel(70, 82, alpha);
        } else if (height < 160) {
            double alpha = (height - 96) / 64.0;
            red = lerpChannel(132, 176, alpha);
            green = lerpChannel(171, 132, alpha);
            blue = lerpChannel(82, 91, alpha);
        } else if (height < 224) {
            double alpha = (height - 160) / 64.0;
            red = lerpChannel(176, 191, alpha);
            green = lerpChannel(132, 188, alpha);
            blue = lerpChannel(91, 184, alpha);
        } else {
            double alpha = Math.min(1.0, (height - 224) / 80.0);
            red = lerpChannel(191, 244, alpha);
            green = lerpChannel(188, 246, alpha);
            blue = lerpChannel(184, 250, alpha);
        }
        return shadedColor(red, green, blue, height, east, south);
    }

    /**
     * Water, rivers and lakes all share one flat blue. Temperature drives red up and blue down,
     * and moisture drives green; temperature 1 and moisture 0 give (230, 58, 85). Both inputs are
     * clamped to 0..1 first.
     */
    private static int climateColor(Cell cell, int height, int east, int south) {
        if (height < VelvezaWorldContext.SEA_LEVEL || cell.terrain.isRiver() || cell.terrain.isLake()) {
            return shadedColor(24, 78, 148, height, east, south);
        }
        double temperature = Math.max(0.0, Math.min(1.0, cell.temperature));
        double moisture = Math.max(0.0, Math.min(1.0, cell.moisture));
        int red = (int) Math.round(45.0 + temperature * 185.0);
        int green = (int) Math.round(58.0 + moisture * 170.0);
        int blue = (int) Math.round(210.0 - temperature * 125.0 + moisture * 24.0);
        return shadedColor(red, green, blue, height, east, south);
    }

    /**
     * Cells higher than their east and south neighbours are lit more, with the east difference
     * weighted 0.018 and the south 0.013, and the factor is clamped to 0.72..1.24. For example,
     * height 100 with east 90 and south 95 gives 1 + 0.18 + 0.065 = 1.245, clamped to 1.24.
     * Channels are clamped to 0..255 after scaling.
     */
    private static int shadedColor(int red, int green, int blue, int height, int east, int south) {
        double light = Math.max(0.72, Math.min(1.24, 1.0 + (height - east) * 0.018 + (height - south) * 0.013));
        red = (int) Math.round(red * light);
        green = (int) Math.round(green * light);
        blue = (int) Math.round(blue * light);
        int argb = 0xff000000 | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
        return class_5253.class_8045.method_60675(argb);
    }

    /**
     * Uses three fixed light levels instead of a continuous factor, so the simple overview keeps
     * flat colour classes. A combined drop of 5 or more brightens by 1.12, a rise of 5 or more
     * darkens by 0.86, and anything in between is left unchanged.
     */
    private static int quantizedShadedColor(int red, int green, int blue, int height, int east, int south) {
        int slope = height - east + height - south;
        double light = slope >= 5 ? 1.12 : slope <= -5 ? 0.86 : 1.0;
        int argb = 0xff000000
                | (clamp((int) Math.round(red * light)) << 16)
                | (clamp((int) Math.round(green * light)) << 8)
                | clamp((int) Math.round(blue * light));
        return class_5253.class_8045.method_60675(argb);
    }

    /**
     * alpha is clamped, so heights outside a band never extrapolate past its end colours.
     */
    private static int lerpChannel(int lower, int upper, double alpha) {
        return (int) Math.round(lower + (upper - lower) * Math.max(0.0, Math.min(1.0, alpha)));
    }

    /**
     * The same array is returned when the sizes already match. Source coordinates are computed in
     * long to avoid int overflow and are truncated. For example, 144 up to 288 maps target rows 0
     * and 1 to source row 0, and 512 down to 256 keeps every second pixel.
     */
    static int[] nearestScalePixels(int[] source, int sourceSize, int targetSize) {
        if (sourceSize < 1 || targetSize < 1 || source.length != Math.multiplyExact(sourceSize, sourceSize)) {
            throw new IllegalArgumentException("Pixel source must be a non-empty square");
        }
        if (sourceSize == targetSize) return source;
        int[] result = new int[Math.multiplyExact(targetSize, targetSize)];
        for (int y = 0; y < targetSize; y++) {
            int sourceY = (int) ((long) y * sourceSize / targetSize);
            int sourceRow = sourceY * sourceSize;
            int targetRow = y * targetSize;
            for (int x = 0; x < targetSize; x++) {
                int sourceX = (int) ((long) x * sourceSize / targetSize);
                result[targetRow + x] = source[sourceRow + sourceX];
            }
        }
        return result;
    }

    /**
     * Any earlier texture is passed to method_4615 before the new one is registered under the same
     * "velveza_preview" name. The pixel array must hold PREVIEW_SIZE squared entries, which
     * renderPreview's call to previewPixels guarantees, since 144 lies inside that method's clamp.
     */
    private void uploadPreview(int[] pixels) {
        if (previewTexture != null) field_22787.method_1531().method_4615(previewTexture);
        class_1011 image = new class_1011(PREVIEW_SIZE, PREVIEW_SIZE, false);
        for (int z = 0; z < PREVIEW_SIZE; z++) {
            for (int x = 0; x < PREVIEW_SIZE; x++) {
                image.method_4305(x, z, pixels[x + z * PREVIEW_SIZE]);
            }
        }
        class_1043 texture = new class_1043(image);
        previewTexture = field_22787.method_1531().method_4617("velveza_preview", texture);
        status = class_2561.method_43471("screen.velveza.preview_ready");
        // Logs a line only when the velveza.clientSmoke system property is true.
        if (Boolean.getBoolean("velveza.clientSmoke")) {
            Velveza.LOGGER.info("Velveza preset editor preview ready");
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Recomputes the same layout as method_25426 and draws the page title, the selected preset id
     * (or a dash when there are none), the status line and a frame around the preview square. The
     * placeholder text is shown until the first upload.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 16, 0xffffff);
        int editorWidth = Math.max(230, field_22789 - PREVIEW_SIZE - 72);
        int right = 18 + editorWidth + 18;
        Page page = PAGES.get(selectedPage);
        graphics.method_27535(field_22793, class_2561.method_43471("screen.velveza.page." + page.id()),
                50, 76, 0xd8e8ff);
        String selected = presetIds.isEmpty() ? "—" : presetIds.get(selectedPreset);
        graphics.method_25303(field_22793, selected, 18, field_22790 - 72, 0xb6c9df);
        graphics.method_27535(field_22793, status, 18, field_22790 - 28, 0xe7e7e7);
        graphics.method_25294(right - 1, 95, right + PREVIEW_SIZE + 1, 96 + PREVIEW_SIZE + 1, 0xff203040);
        if (previewTexture != null) {
            graphics.method_25290(previewTexture, right, 96, 0, 0, PREVIEW_SIZE, PREVIEW_SIZE, PREVIEW_SIZE, PREVIEW_SIZE);
        } else {
            graphics.method_27534(field_22793, class_2561.method_43471("screen.velveza.no_preview"),
                    right + PREVIEW_SIZE / 2, 168, 0x9aa9b5);
        }
    }

    /**
     * Returns to the parent screen without committing edits, the same screen change finish makes
     * after applying.
     */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25432() {
        // The texture field is nulled after release so it cannot be released twice. The generation
        // bump keeps a result arriving after close from registering a texture.
        previewGeneration++;
        if (previewTask != null) previewTask.cancel(true);
        if (previewTexture != null) {
            field_22787.method_1531().method_4615(previewTexture);
            previewTexture = null;
        }
    }

    /**
     * id is the suffix of the page's translation key; section is the settings key it edits, or
     * null for the whole object.
     */
    private record Page(String id, String section) {}

    /**
     * next cycles SIMPLE to HEIGHT to CLIMATE and back to SIMPLE.
     */
    enum WorldOverviewMode {
        SIMPLE("simple"),
        HEIGHT("height"),
        CLIMATE("climate");

        private final String translationSuffix;

        WorldOverviewMode(String translationSuffix) {
            this.translationSuffix = translationSuffix;
        }

        class_2561 label() {
            return class_2561.method_43471("screen.velveza.world_overview_mode." + translationSuffix);
        }

        WorldOverviewMode next() {
            WorldOverviewMode[] modes = values();
            return modes[(ordinal() + 1) % modes.length];
        }
    }

    /**
     * Diameters shrink from 98,304 to 512. Filtered levels take the samplePreview path in
     * worldOverview with a 256-pixel cap. level is 1-based, and next stays at BLOCK because BLOCK
     * cannot zoom in further.
     */
    enum WorldOverviewZoom {
        WORLD(98_304, false),
        CONTINENT(32_768, false),
        REGION(8_192, true),
        LOCAL(2_048, true),
        BLOCK(512, true);

        private final int diameter;
        private final boolean filtered;

        WorldOverviewZoom(int diameter, boolean filtered) {
            this.diameter = diameter;
            this.filtered = filtered;
        }

        int diameter() {
            return diameter;
        }

        boolean filtered() {
            return filtered;
        }

        int level() {
            return ordinal() + 1;
        }

        static int levelCount() {
            return values().length;
        }

        boolean canZoomIn() {
            return ordinal() + 1 < values().length;
        }

        WorldOverviewZoom next() {
            return canZoomIn() ? values()[ordinal() + 1] : this;
        }
    }

    /**
     * zoomIn moves the centre toward the clicked point: fractions are clamped to 0..1 and measured
     * from the middle, so fraction 0.75 over a visible diameter of 98,304 shifts the centre by
     * +24,576. At the last level it returns this same instance unchanged.
     */
    record WorldOverviewViewport(int centerX, int centerZ, WorldOverviewZoom zoom) {
        static WorldOverviewViewport root() {
            return new WorldOverviewViewport(0, 0, WorldOverviewZoom.WORLD);
        }

        WorldOverviewViewport zoomIn(double fractionX, double fractionZ, int visibleDiameter) {
            if (!zoom.canZoomIn()) return this;
            double x = Math.max(0.0, Math.min(1.0, fractionX));
            double z = Math.max(0.0, Math.min(1.0, fractionZ));
            int nextCenterX = centerX + (int) Math.round((x - 0.5) * visibleDiameter);
            int nextCenterZ = centerZ + (int) Math.round((z - 0.5) * visibleDiameter);
            return new WorldOverviewViewport(nextCenterX, nextCenterZ, zoom.next());
        }
    }

    /**
     * history is a stack of earlier viewports. zoomIn pushes only when the viewport actually
     * changed, which it detects through the identity check against the unchanged instance, and
     * goBack pops back one level at a time.
     */
    static final class WorldOverviewNavigation {
        private final Deque<WorldOverviewViewport> history = new ArrayDeque<>();
        private WorldOverviewViewport current = WorldOverviewViewport.root();

        WorldOverviewViewport current() {
            return current;
        }

        int historyDepth() {
            return history.size();
        }

        boolean zoomIn(double fractionX, double fractionZ, int visibleDiameter) {
            WorldOverviewViewport next = current.zoomIn(fractionX, fractionZ, visibleDiameter);
            if (next == current) return false;
            history.push(current);
            current = next;
            return true;
        }

        boolean goBack() {
            if (history.isEmpty()) return false;
            current = history.pop();
            return true;
        }

        void reset() {
            history.clear();
            current = WorldOverviewViewport.root();
        }
    }

    /**
     * Each colour array and surfaceHeights hold size squared entries in row-major x + z * size
     * order. diameter is size times scale, so it can exceed the zoom's nominal diameter.
     */
    record WorldOverviewFrame(
            int size,
            int[] simple,
            int[] height,
            int[] climate,
            int[] surfaceHeights,
            int centerX,
            int centerZ,
            int diameter,
            WorldOverviewZoom zoom) {
        int[] pixels(WorldOverviewMode mode) {
            return switch (mode) {
                case SIMPLE -> simple;
                case HEIGHT -> height;
                case CLIMATE -> climate;
            };
        }

        int[] displayPixels(WorldOverviewMode mode, int displaySize) {
            return nearestScalePixels(pixels(mode), size, displaySize);
        }

        /**
         * Compares only the centre and zoom; frames with different pixel sizes still match the
         * same viewport.
         */
        boolean matches(WorldOverviewViewport viewport) {
            return centerX == viewport.centerX()
                    && centerZ == viewport.centerZ()
                    && zoom == viewport.zoom();
        }
    }
}
