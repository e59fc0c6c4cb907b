/*
 * Edits one world-generation preset held as a JsonObject, with named presets loaded from and saved
 * to a PresetRepository and a live preview drawn beside the settings. Each layout pass in
 * method_25426 rebuilds every widget from the screen's fields: VelvezaSettingSearch picks the
 * matching definitions and VelvezaSettingPageLayout cuts them into pages of heading and setting
 * rows. Row controls change the settings in place, then call markChanged, which marks both preview
 * kinds dirty with a debounce deadline that the tick method checks. Each preview runs as a
 * CompletableFuture on a snapshot of the settings, and its result is applied on the client thread
 * only while its request number still equals previewGeneration. VelvezaEditorSession keeps the
 * last saved or loaded state, so confirmDiscard can ask before load, new, import, cancel or
 * leaving throws edits away.
 */
package com.velveza.client;

import com.google.gson.JsonObject;
import com.velveza.Velveza;
import com.velveza.preset.PresetRepository;
import com.velveza.preset.VelvezaPreset;
import com.velveza.worldgen.VelvezaBiomeCompatibilitySettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_7919;
import org.lwjgl.glfw.GLFW;

/** Complete preset editor: categories, separate preview jobs, presets, and an import entry point. */
public final class AdvancedPresetEditorScreen extends class_437 {
    /**
     * Side of the preview column and of the world-map texture: renderPreview asks for PREVIEW_SIZE
     * by PREVIEW_SIZE pixels, and uploadPreview reads them row by row, so the array must hold 168
     * * 168 = 28224 entries.
     */
    private static final int PREVIEW_SIZE = 168;
    /**
     * markPreviewDirty sets previewDue to now plus this delay, and method_25393 renders only after
     * that time has passed, so each seed keystroke or setting change pushes the world-map job back
     * again.
     */
    private static final long PREVIEW_DEBOUNCE_MS = 450;
    /**
     * Shorter wait for the voxel model, measured from the same markPreviewDirty call through
     * voxelPreviewDue.
     */
    private static final long VOXEL_PREVIEW_DEBOUNCE_MS = 120;
    /**
     * Vertical step between heading and setting rows; addSettingRows derives rowsPerPage from it
     * and moves y down by it after each row.
     */
    private static final int SETTING_ROW_HEIGHT = 26;
    /**
     * Upper bound for the expanded description strip: 5 + lines * 9 gives 14 for one line and 23
     * for two, and three lines (32) are cut back to 24.
     */
    private static final int MAX_DESCRIPTION_HEIGHT = 24;
    /**
     * Room kept below the rows for one expanded description; addSettingRows uses it only when the
     * body is tall enough.
     */
    private static final int DESCRIPTION_RESERVE = SETTING_ROW_HEIGHT;
    /**
     * Screen reopened by finish, cancel and the discard path.
     */
    private final class_437 parent;
    /**
     * Taken from Velveza.presets(); every preset action checks it for null, and a null repository
     * leaves the preset list empty.
     */
    private final PresetRepository repository;
    /**
     * Null when opened through the public constructor; then the primary button reads "Done" and
     * finish asks before discarding instead of handing the preset back.
     */
    private final Consumer<VelvezaPreset> applyHandler;
    /**
     * Biome list passed to the biome compatibility sub-editor; its size also fills the BIOMES
     * category description.
     */
    private final List<VelvezaBiomeCompatibilitySettings.Entry> biomeCatalog;
    /**
     * Presets keyed by id in load order; presetIds repeats the keys so selectedPreset can index
     * them.
     */
    private final Map<String, VelvezaPreset> presets = new LinkedHashMap<>();
    private final List<String> presetIds = new ArrayList<>();
    /**
     * Both lists are rebuilt on every layout pass and drive hover, repositioning and the row
     * drawing.
     */
    private final List<SettingRow> visibleSettingRows = new ArrayList<>();
    private final List<RowHeading> visibleHeadings = new ArrayList<>();
    /**
     * Holds the last remembered settings, name and description; hasUnsavedChanges compares the
     * live fields against it.
     */
    private final VelvezaEditorSession session = new VelvezaEditorSession();
    /**
     * Result of the last search, kept so the render pass can show the empty message or the result
     * count without searching again.
     */
    private List<VelvezaSettingDefinition> matchingDefinitions = List.of();

    /**
     * Working settings changed in place by the definitions; presets, new drafts and the two
     * sub-editors swap in a new object.
     */
    private JsonObject settings = new JsonObject();
    private String displayName = "My preset";
    private String description = "";
    /**
     * Kept as text from the seed box and parsed only when a preview starts.
     */
    private String previewSeed = "0";
    private String search = "";
    /**
     * Index into presetIds; reloadPresets clamps it after the list changes.
     */
    private int selectedPreset;
    private VelvezaSettingDefinition.Category category = VelvezaSettingDefinition.Category.WORLD;
    /**
     * First category shown in the sidebar when the categories do not fit in its slots.
     */
    private int categoryOffset;
    /**
     * Asks the next sidebar layout to scroll so that the current category is visible;
     * addCategorySidebar clears it.
     */
    private boolean revealCategory = true;
    /**
     * Clamped to the real page count in addSettingRows, so callers may step it past either end.
     */
    private int settingPage;
    private int rowsPerPage;
    /**
     * Set by the search listener so the search box rebuilt in the next layout takes focus again.
     */
    private boolean refocusSearch;
    private boolean modifiedOnly;
    /**
     * Page count from the last layout; the pager, mouse wheel and result label read it.
     */
    private int pageCount = 1;
    /**
     * Either 0 or DESCRIPTION_RESERVE; 0 turns off description expansion for every row.
     */
    private int descriptionReserve;
    /**
     * Layout coordinates computed in method_25426 and read by input handling and drawing.
     */
    private int sidebarX;
    private int sidebarWidth;
    private int contentX;
    private int contentWidth;
    /**
     * Left edge of the preview column, or -1 when the window is too small to show it.
     */
    private int previewX;
    /**
     * bodyTop and bodyBottom bound the settings area, the sidebar and the preview panel.
     */
    private int bodyTop;
    private int bodyBottom;

    private class_342 nameBox;
    private class_342 descriptionBox;
    private class_342 seedBox;
    private class_342 searchBox;
    /**
     * Message shown on the bottom line; parts of the code also replace it with exception messages.
     */
    private class_2561 status = class_2561.method_43473();
    private class_2561 previewStatus = class_2561.method_43473();
    /**
     * Identifier of the registered preview texture, or null when none is loaded.
     */
    private class_2960 previewTexture;
    /**
     * Side of the current texture: PREVIEW_SIZE for the map, or the voxel frame's own size.
     */
    private int previewTextureSize = PREVIEW_SIZE;
    /**
     * Preview job now running; null once its result or error has been handled.
     */
    private CompletableFuture<?> previewTask;
    /**
     * Raised on every launch and every reset; each job records its own number and drops its result
     * when the number has moved on.
     */
    private long previewGeneration;
    /**
     * Separate dirty flags and deadlines for the map and the voxel model; method_25393 serves
     * whichever one the panel shows.
     */
    private boolean previewDirty;
    private boolean voxelDirty;
    /**
     * Set by the preview toggle to show the world map even when a voxel context exists.
     */
    private boolean forceWorldMap;
    private long previewDue;
    private long voxelPreviewDue;
    private class_4185 previewModeButton;
    /**
     * Model subject for the focused rows; null when the page has no settings, which leaves only
     * the world map.
     */
    private VelvezaVoxelPreview.Context voxelContext;
    /**
     * Non-null only while the texture on show is a voxel frame; the overlay draws its statistics
     * from it.
     */
    private VelvezaVoxelPreview.Frame voxelFrame;
    /**
     * Path of the setting that last focused the preview; addSettingRows keeps it when that row is
     * still on the page.
     */
    private String activePreviewPath;
    /**
     * Time of the last hover update, 0 right after a layout so the first frame uses a fixed step.
     */
    private long layoutAnimationNanos;
    /**
     * Fixed layout point used instead of the mouse during smoke runs.
     */
    private int[] smokeHoverPoint;

    /**
     * Starts with no initial preset and no apply handler, using the biome catalog that
     * VelvezaBiomeCatalog reports as available.
     */
    public AdvancedPresetEditorScreen(class_437 parent) {
        this(parent, null, null, VelvezaBiomeCatalog.available());
    }

    /** Select the deterministic preview key used by client smoke and preset authoring. */
    void setPreviewSeed(long previewSeed) {
        // Stored as text, the same form the seed box writes, and the dirty mark schedules a new
        // preview.
        this.previewSeed = Long.toString(previewSeed);
        markPreviewDirty();
    }

    /** True once the live map proof is visible, or when this environment intentionally hides that panel. */
    boolean isPreviewReadyForSmoke() {
        // Needs the smoke property first; the rest is true when the preview column is hidden, or
        // when a texture exists, no job is running and no voxel render is pending (&& binds
        // tighter than ||).
        return Boolean.getBoolean("velveza.clientSmoke")
                && (previewX < 0 || previewTexture != null && previewTask == null && !voxelDirty);
    }

    /** Exercises the real search field (and the whole settings domain) only inside the acceptance client. */
    void searchForSmoke(String query) {
        if (Boolean.getBoolean("velveza.clientSmoke")) {
            // Setting the box text runs its change listener, so search, page reset and layout
            // follow the same path as typing.
            searchBox.method_1852(query);
        }
    }

    /** Opens a real category page and proves navigation without trusting pixel clicks in the smoke GUI. */
    public void showCategoryForSmoke(VelvezaSettingDefinition.Category target) {
        // Page 0 of the category.
        showCategoryForSmoke(target, 0);
    }

    /** Opens a real paginated category page without invoking production-only widget callbacks. */
    public void showCategoryForSmoke(VelvezaSettingDefinition.Category target, int page) {
        // Mirrors the sidebar click without clearing the search, turning a negative page into 0
        // and leaving the upper bound to addSettingRows.
        if (!Boolean.getBoolean("velveza.clientSmoke")) return;
        category = target;
        revealCategory = true;
        settingPage = Math.max(0, page);
        forceWorldMap = false;
        method_41843();
    }

    /** Moves the smoke cursor onto an already visible row, allowing focus to use the real hover layout path. */
    public void holdSmokeHover(int rowIndex) {
        // Does nothing outside smoke runs or when the page shows no setting rows.
        if (!Boolean.getBoolean("velveza.clientSmoke")
                || visibleSettingRows.isEmpty()) {
            return;
        }
        // Clamps the index to the shown rows: with three rows, -5 picks row 0 and 99 picks row 2.
        SettingRow row = visibleSettingRows.get(Math.max(0,
                Math.min(rowIndex, visibleSettingRows.size() - 1)));
        // Eight pixels inside the row's corner always falls within SettingRow.contains, which
        // covers the full row width and 20 pixels of height.
        smokeHoverPoint = new int[]{row.x() + 8, row.currentY() + 8};
    }

    /**
     * Package-private entry that can start from a given preset and return the result through
     * applyHandler.
     */
    AdvancedPresetEditorScreen(
            class_437 parent,
            VelvezaPreset initialPreset,
            Consumer<VelvezaPreset> applyHandler,
            List<VelvezaBiomeCompatibilitySettings.Entry> biomeCatalog) {
        super(class_2561.method_43471("screen.velveza.advanced_editor"));
        this.parent = parent;
        this.repository = Velveza.presets();
        this.applyHandler = applyHandler;
        // An empty catalog falls back to the native catalog; otherwise the list is copied so later
        // changes by the caller do not reach this screen.
        this.biomeCatalog = biomeCatalog.isEmpty()
                ? VelvezaBiomeCompatibilitySettings.nativeFallbackCatalog()
                : List.copyOf(biomeCatalog);
        // Loads the list before choosing a preset, because the default selection below looks up
        // ids in it.
        reloadPresets();
        if (initialPreset != null) {
            applyPreset(initialPreset);
        } else if (!presetIds.isEmpty()) {
            // Prefers the "velveza:default" id and falls back to the first preset when it is
            // absent.
            int defaultIndex = presetIds.indexOf("velveza:default");
            selectedPreset = defaultIndex < 0 ? 0 : defaultIndex;
            applySelectedPreset();
        }
        // Sets the saved baseline after loading, so a freshly opened screen reports no unsaved
        // changes.
        rememberChanges();
    }

    @Override
    protected void method_25426() {
        visibleSettingRows.clear();
        visibleHeadings.clear();
        voxelContext = null;
        layoutAnimationNanos = 0L;
        // Example at width 800: commonWidth is 780, the name box 218, the description box 296 and
        // the seed box 780 - 218 - 296 - 8 = 258.
        int margin = 10;
        int topY = 32;
        int gap = 4;
        int commonWidth = this.field_22789 - margin * 2;
        int nameWidth = commonWidth * 28 / 100;
        int descriptionWidth = commonWidth * 38 / 100;
        int seedWidth = commonWidth - nameWidth - descriptionWidth - gap * 2;
        this.nameBox = new class_342(
                this.field_22793, margin, topY, nameWidth, 20, class_2561.method_43471("screen.velveza.name"));
        this.nameBox.method_47404(class_2561.method_43471("screen.velveza.name"));
        // Caps the name at 128 characters and, below, the description at 512.
        this.nameBox.method_1880(128);
        this.nameBox.method_1852(displayName);
        // Typing updates displayName and the status line, but not the session baseline, so edits
        // count as unsaved.
        this.nameBox.method_1863(value -> { displayName = value; status = class_2561.method_43471("screen.velveza.unsaved_changes"); });
        this.method_37063(nameBox);
        this.descriptionBox = new class_342(
                this.field_22793, margin + nameWidth + gap, topY, descriptionWidth, 20,
                class_2561.method_43471("screen.velveza.description"));
        this.descriptionBox.method_47404(class_2561.method_43471("screen.velveza.description"));
        this.descriptionBox.method_1880(512);
        this.descriptionBox.method_1852(description);
        this.descriptionBox.method_1863(value -> { description = value; status = class_2561.method_43471("screen.velveza.unsaved_changes"); });
        this.method_37063(descriptionBox);
        this.seedBox = new class_342(
                this.field_22793, margin + nameWidth + descriptionWidth + gap * 2, topY, seedWidth, 20,
                class_2561.method_43471("screen.velveza.seed"));
        this.seedBox.method_47404(class_2561.method_43471("screen.velveza.seed"));
        this.seedBox.method_1852(previewSeed);
        // Accepts blank text or an optional minus sign with at most 19 digits; nineteen digits can
        // still exceed the long range, which the preview code handles as a bad seed.
        this.seedBox.method_1890(value -> value.isBlank() || value.matches("-?[0-9]{0,19}"));
        this.seedBox.method_1863(value -> { previewSeed = value; markPreviewDirty(); });
        this.method_37063(seedBox);
        // The sidebar needs at least 560 by 300 and the preview at least 620 by 310; below that
        // the categories switch to the compact arrow row.
        boolean showSidebar = this.field_22789 >= 560 && this.field_22790 >= 300;
        boolean showPreview = this.field_22789 >= 620 && this.field_22790 >= 310;
        this.sidebarX = margin;
        this.sidebarWidth = showSidebar ? 112 : 0;
        int sidebarGap = showSidebar ? 8 : 0;
        int previewColumnWidth = showPreview ? PREVIEW_SIZE : 0;
        int previewGap = showPreview ? 10 : 0;
        this.contentX = margin + sidebarWidth + sidebarGap;
        // Example at width 800 with both columns shown: contentX is 10 + 112 + 8 = 130,
        // contentWidth 800 - 10 - 130 - 168 - 10 = 482, and previewX 130 + 482 + 10 = 622.
        this.contentWidth = this.field_22789 - margin - contentX - previewColumnWidth - previewGap;
        this.previewX = showPreview ? contentX + contentWidth + previewGap : -1;
        int controlY = 58;
        // The preview button is a third utility button only when the preview is shown.
        int utilityCount = showPreview ? 3 : 2;
        // With contentWidth 482 and three buttons, smallWidth is min(64, 382 / 3) = 64 and the
        // search box gets 482 - 192 - 22 - 16 = 252.
        int smallWidth = Math.min(64, (contentWidth - 100) / utilityCount);
        int searchWidth = contentWidth - smallWidth * utilityCount - 22 - gap * (utilityCount + 1);
        this.searchBox = new class_342(
                this.field_22793, contentX, controlY, searchWidth, 20,
                class_2561.method_43471("screen.velveza.search_settings"));
        this.searchBox.method_47404(class_2561.method_43471("screen.velveza.search"));
        this.searchBox.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.search_all")));
        this.searchBox.method_1852(search);
        // Each search edit starts again at page 0 and asks the next layout to give focus back to
        // the new search box.
        this.searchBox.method_1863(value -> { search = value; settingPage = 0; refocusSearch = true; method_41843(); });
        this.method_37063(searchBox);
        // Focus has to be given back here because the box the user typed into is replaced during
        // the rebuild.
        if (refocusSearch) {
            method_25395(searchBox);
            searchBox.method_25365(true);
            refocusSearch = false;
        }
        int utilityX = contentX + searchWidth + gap;
        // The "*" toggle shows only settings that differ from their defaults, again from page 0.
        this.method_37063(VelvezaUi.button(class_2561.method_43470("*"), ignored -> {
            modifiedOnly = !modifiedOnly;
            settingPage = 0;
            method_41843();
        }).bounds(utilityX, controlY, 22, 20).selected(() -> modifiedOnly)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.modified_only")))
                .build());
        utilityX += 22 + gap;
        this.method_37063(VelvezaUi.button(
                class_2561.method_43471("screen.velveza.biomes"),
                ignored -> openBiomeEditor()).bounds(utilityX, controlY, smallWidth, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.all_biomes")))
                .build());
        utilityX += smallWidth + gap;
        this.method_37063(VelvezaUi.button(
                class_2561.method_43471("screen.velveza.raw_json"),
                ignored -> openRawEditor()).bounds(utilityX, controlY, smallWidth, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.raw_json")))
                .build());
        utilityX += smallWidth + gap;
        // Always built so updatePreviewModeButton can relabel it, but added to the screen only
        // when the preview column exists.
        this.previewModeButton = VelvezaUi.button(
                class_2561.method_43471("screen.velveza.preview_short"),
                ignored -> toggleVisualPreview()).bounds(utilityX, controlY, smallWidth, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.preview")))
                .build();
        if (showPreview) this.method_37063(previewModeButton);

        // The body leaves 76 pixels at the bottom for the preset row, the library line and the
        // done row.
        this.bodyTop = 84;
        this.bodyBottom = this.field_22790 - 76;
        if (!showSidebar) {
            addCompactCategoryNavigation();
            // The compact arrow row takes the top 26 pixels of the body, so the setting rows start
            // below it.
            bodyTop += 26;
        } else {
            addCategorySidebar();
        }
        // Searched before the rows are added, since addSettingRows and the render pass both read
        // this list.
        this.matchingDefinitions = VelvezaSettingSearch.find(category, search, modifiedOnly, settings);
        addSettingRows();
        addBottomButtons();
        updatePreviewModeButton();
        // Shows the voxel model when a context exists; otherwise renders the map only when there
        // is no texture yet or the current one is a voxel frame, keeping an existing map across
        // layouts.
        if (previewX >= 0) {
            if (shouldShowVoxel()) {
                renderVoxelPreview();
            } else if (previewTexture == null || voxelFrame != null) {
                renderPreview();
            }
        }
    }

    /**
     * The wide middle button carrying the category name also moves forward one category.
     */
    private void addCompactCategoryNavigation() {
        int buttonWidth = 26;
        this.method_37063(VelvezaUi.button(class_2561.method_43470("<"),
                ignored -> changeCategory(-1)).bounds(contentX, bodyTop, buttonWidth, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471("screen.velveza.previous_category"))).build());
        this.method_37063(VelvezaUi.button(categoryLabel(category),
                ignored -> changeCategory(1)).bounds(contentX + buttonWidth + 4, bodyTop,
                contentWidth - buttonWidth * 2 - 8, 20).build());
        this.method_37063(VelvezaUi.button(class_2561.method_43470(">"),
                ignored -> changeCategory(1)).bounds(contentX + contentWidth - buttonWidth, bodyTop,
                buttonWidth, 20).tooltip(class_7919.method_47407(
                class_2561.method_43471("screen.velveza.next_category"))).build());
    }

    /**
     * Shows as many categories as fit between the scroll arrows and keeps the selected one in view
     * after keyboard or arrow navigation.
     */
    private void addCategorySidebar() {
        VelvezaSettingDefinition.Category[] categories = VelvezaSettingDefinition.Category.values();
        // Example: at height 480 the body is 404 - 84 = 320 pixels, giving (320 - 44) / 22 = 12
        // slots, never fewer than 2 and never more than there are categories.
        int available = Math.max(66, bodyBottom - bodyTop);
        int slots = Math.max(2, Math.min(categories.length, (available - 44) / 22));
        int selectedIndex = category.ordinal();
        // Scrolls only when revealCategory is set, so the arrow buttons can move the list away
        // from the selected category.
        if (revealCategory && selectedIndex < categoryOffset) {
            categoryOffset = selectedIndex;
        } else if (revealCategory && selectedIndex >= categoryOffset + slots) {
            categoryOffset = selectedIndex - slots + 1;
        }
        revealCategory = false;
        // Clamps the offset so the last slot is never empty when more categories exist than slots.
        categoryOffset = Math.max(0, Math.min(categoryOffset, Math.max(0, categories.length - slots)));
        class_4185 up = this.method_37063(VelvezaUi.button(
                class_2561.method_43470("\u25b2"), ignored -> {
            categoryOffset = Math.max(0, categoryOffset - 1);
            method_41843();
        }).bounds(sidebarX, bodyTop, sidebarWidth, 18).build());
        // The up arrow's field_22763 is set only when categories are hidden above.
        up.field_22763 = categoryOffset > 0;

        int y = bodyTop + 22;
        for (int index = categoryOffset; index < Math.min(categories.length, categoryOffset + slots); index++) {
            VelvezaSettingDefinition.Category candidate = categories[index];
            class_2561 label = categoryLabel(candidate);
            // Picking a category also clears the search, since a search spans every category.
            this.method_37063(VelvezaUi.button(label, ignored -> {
                category = candidate;
                search = "";
                settingPage = 0;
                forceWorldMap = false;
                method_41843();
            }).bounds(sidebarX, y, sidebarWidth, 20)
                    .selected(() -> candidate == category && search.isBlank())
                    .build());
            y += 22;
        }
        class_4185 down = this.method_37063(VelvezaUi.button(
                class_2561.method_43470("\u25bc"), ignored -> {
            // Stops where the last category fills the bottom slot.
            categoryOffset = Math.min(categories.length - slots, categoryOffset + 1);
            method_41843();
        }).bounds(sidebarX, bodyBottom - 18, sidebarWidth, 18).build());
        // The down arrow's field_22763 is set only when categories are hidden below.
        down.field_22763 = categoryOffset + slots < categories.length;
    }

    /**
     * Fills one page of setting rows, plus headings and the pager, and picks the voxel context for
     * that page.
     */
    private void addSettingRows() {
        // With a blank search, BIOMES and ADVANCED show only one button to their sub-editor and
        // return before the pager, so voxelContext stays null there.
        if (search.isBlank() && category == VelvezaSettingDefinition.Category.BIOMES) {
            addSpecialCategoryButton("screen.velveza.open_biome_editor",
                    "tooltip.velveza.all_biomes", ignored -> openBiomeEditor());
            return;
        }
        if (search.isBlank() && category == VelvezaSettingDefinition.Category.ADVANCED) {
            addSpecialCategoryButton("screen.velveza.open_raw_json",
                    "tooltip.velveza.raw_json", ignored -> openRawEditor());
            return;
        }
        List<VelvezaSettingDefinition> definitions = matchingDefinitions;
        // Keep room for one expanded description when the body is tall enough.
        descriptionReserve = bodyBottom - bodyTop >= 104
                ? DESCRIPTION_RESERVE : 0;
        // Example with a 320-pixel body: (320 - 24 - 26) / 26 = 10 rows per page; a very short
        // body still gives 1.
        rowsPerPage = Math.max(1, (bodyBottom - bodyTop - 24 - descriptionReserve) / SETTING_ROW_HEIGHT);
        // A blank search with more than one row per page paginates under the current category;
        // otherwise WORLD is passed.
        List<VelvezaSettingPageLayout.Page> pages = VelvezaSettingPageLayout.paginate(
                search.isBlank() && rowsPerPage > 1 ? category : VelvezaSettingDefinition.Category.WORLD,
                definitions, rowsPerPage);
        pageCount = Math.max(1, pages.size());
        // Clamps a page left over from a larger result onto the last existing page.
        settingPage = Math.max(0, Math.min(settingPage, pageCount - 1));
        List<VelvezaSettingPageLayout.Row> pageRows = pages.isEmpty() ? List.of() : pages.get(settingPage).rows();
        List<VelvezaSettingDefinition> pageDefinitions = pageRows.stream()
                .filter(row -> !row.isHeading())
                .map(VelvezaSettingPageLayout.Row::definition).toList();
        // Keeps the focused setting only if it is still on this page.
        VelvezaSettingDefinition focusedDefinition = pageDefinitions.stream()
                .filter(definition -> definition.path().equals(activePreviewPath))
                .findFirst()
                .orElse(null);
        // The model is built for the category of the first setting on the page, or the current
        // category when the page has none.
        voxelContext = VelvezaVoxelPreview.contextFor(pageDefinitions.isEmpty()
                ? category : pageDefinitions.getFirst().category(), pageDefinitions, focusedDefinition);
        // Without a focus on this page, the first setting becomes the active path, and the next
        // layout keeps it as focus.
        if (focusedDefinition == null && !pageDefinitions.isEmpty()) {
            activePreviewPath = pageDefinitions.getFirst().path();
        }
        int y = bodyTop;
        int resetWidth = 22;
        // Example: contentWidth 482 gives a 221-pixel control at x 130 + 482 - 221 - 22 - 4 = 365,
        // with the reset button at the right edge.
        int controlWidth = Math.max(82, contentWidth * 46 / 100);
        int controlX = contentX + contentWidth - controlWidth - resetWidth - 4;
        for (VelvezaSettingPageLayout.Row layoutRow : pageRows) {
            // A heading takes a full row slot and adds no widget.
            if (layoutRow.isHeading()) {
                visibleHeadings.add(new RowHeading(
                        settingGroupLabel(layoutRow.headingId()), layoutRow.headingId(),
                        contentX, y, contentWidth));
                y += SETTING_ROW_HEIGHT;
                continue;
            }
            VelvezaSettingDefinition definition = layoutRow.definition();
            class_2561 label = class_2561.method_48321(
                    definition.translationKey(), definition.labelFallback());
            class_2561 rowDescription = class_2561.method_48321(
                    definition.translationKey() + ".tooltip",
                    definition.description());
            class_339 control = null;
            // Each setting kind maps to one control type; each handler focuses the preview on its
            // row before changing the value, so the model follows the setting being edited.
            switch (definition.kind()) {
                case BOOLEAN -> {
                    boolean value = definition.value(settings).getAsBoolean();
                    control = VelvezaUi.button(booleanLabel(value), ignored -> {
                        activatePreview(definition);
                        definition.set(settings, !definition.value(settings).getAsBoolean());
                        markChanged();
                        method_41843();
                    }).bounds(controlX, y, controlWidth, 20)
                            .selected(() -> definition.value(settings).getAsBoolean()).build();
                }
                // Steps to the next choice: a value missing from the list has index -1 and becomes
                // the first choice, and the last choice wraps to the first.
                case CHOICE -> control = VelvezaUi.button(
                        choiceLabel(definition.value(settings).getAsString()),
                        ignored -> {
                            activatePreview(definition);
                            List<String> choices = definition.choices();
                            int current = choices.indexOf(definition.value(settings).getAsString());
                            definition.set(settings, choices.get(Math.floorMod(current + 1, choices.size())));
                            markChanged();
                            method_41843();
                        }).bounds(controlX, y, controlWidth, 20).build();
                // Sliders start at the value's position between minimum and maximum.
                case INTEGER, DECIMAL -> control = new SettingSlider(
                        controlX, y, controlWidth, definition,
                        normalized(definition, settings));
            }
            // Catches a setting kind not handled by the switch above.
            if (control == null) {
                throw new IllegalStateException("Unsupported setting kind: " + definition.kind());
            }
            // The tooltip shows the label, the category, the setting path and its description on
            // three lines.
            control.method_47400(class_7919.method_47407(label.method_27661()
                    .method_27693("\n").method_10852(categoryLabel(definition.category()))
                    .method_27693(" \u00b7 " + definition.path())
                    .method_27693("\n").method_10852(rowDescription)));
            this.method_37063(control);
            // Reset restores the default through the definition and then goes through the same
            // change path as an edit.
            class_4185 reset = VelvezaUi.button(
                    class_2561.method_43470("\u21ba"), ignored -> {
                activatePreview(definition);
                definition.reset(settings);
                markChanged();
                method_41843();
            }).bounds(contentX + contentWidth - resetWidth, y, resetWidth, 20)
                    .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.reset_setting")))
                    .build();
            // The reset button's field_22763 is set only when the value differs from the default;
            // updateSettingHoverLayout refreshes it every frame.
            reset.field_22763 = !definition.value(settings).equals(definition.defaultValue());
            this.method_37063(reset);
            // Counts how many lines the description wraps to at the row's inner width, so the
            // expanded strip fits at most MAX_DESCRIPTION_HEIGHT.
            int descriptionWidth = Math.max(80, contentWidth - 16);
            int descriptionLines = Math.max(1, field_22793.method_1728(rowDescription, descriptionWidth).size());
            int descriptionHeight = Math.min(MAX_DESCRIPTION_HEIGHT, 5 + descriptionLines * 9);
            // The label may use the space left of the control minus 10 pixels, but never less than
            // 40.
            visibleSettingRows.add(new SettingRow(
                    definition, label, rowDescription, contentX + 4, y,
                    Math.max(40, controlX - contentX - 10), contentWidth - 8,
                    descriptionHeight, control, reset));
            y += SETTING_ROW_HEIGHT;
        }
        // No pager when nothing matched.
        if (definitions.isEmpty()) return;
        int pagerY = bodyBottom - 20;
        class_4185 previous = VelvezaUi.button(class_2561.method_43470("<"), ignored -> {
            // Only the buttons' field_22763 limits the steps; addSettingRows clamps the page again
            // in the next layout.
            settingPage--;
            forceWorldMap = false;
            method_41843();
        }).bounds(contentX, pagerY, 28, 20).build();
        previous.field_22763 = settingPage > 0;
        method_37063(previous);
        class_4185 next = VelvezaUi.button(class_2561.method_43470(">"), ignored -> {
            settingPage++;
            forceWorldMap = false;
            method_41843();
        }).bounds(contentX + contentWidth - 28, pagerY, 28, 20).build();
        next.field_22763 = settingPage + 1 < pageCount;
        method_37063(next);
    }

    /** Places a styled, bounded entry for a category backed by a complex sub-editor. */
    private void addSpecialCategoryButton(String labelKey, String tooltipKey, class_4185.class_4241 action) {
        // Width is contentWidth minus 24, kept between 120 and 260, and centred; y stays at least
        // 20 pixels above the body bottom.
        int width = Math.max(120, Math.min(260, contentWidth - 24));
        int x = contentX + (contentWidth - width) / 2;
        int y = Math.min(bodyTop + 36, bodyBottom - 20);
        method_37063(VelvezaUi.button(class_2561.method_43471(labelKey), action)
                .bounds(x, y, width, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471(tooltipKey)))
                .build());
    }

    /**
     * Lays out the preset library row (two arrows around five action buttons) and the done and
     * cancel row below it.
     */
    private void addBottomButtons() {
        int margin = 10;
        int presetRowY = this.field_22790 - 50;
        int x = margin;
        int arrow = 22;
        // Example at width 800: 800 - 20 - 44 - 18 = 718 pixels remain, and each of the five
        // buttons gets min(80, 143) = 80.
        int remaining = this.field_22789 - margin * 2 - arrow * 2 - 18;
        int utility = Math.min(80, remaining / 5);
        this.method_37063(VelvezaUi.button(
                class_2561.method_43470("<"), ignored -> previousPreset())
                .bounds(x, presetRowY, arrow, 20).build());
        x += arrow + 3;
        this.method_37063(bottomButton("screen.velveza.load", x, presetRowY, utility, ignored -> loadSelected()));
        x += utility + 3;
        this.method_37063(bottomButton("screen.velveza.new", x, presetRowY, utility, ignored -> createNew()));
        x += utility + 3;
        this.method_37063(bottomButton("screen.velveza.save", x, presetRowY, utility, ignored -> savePreset()));
        x += utility + 3;
        class_4185 delete = bottomButton("screen.velveza.delete", x, presetRowY, utility, ignored -> confirmDeletePreset());
        // Delete's field_22763 is set only for a preset that is not read-only, and never without a
        // repository or presets.
        delete.field_22763 = repository != null && !presetIds.isEmpty()
                && !presets.get(presetIds.get(selectedPreset)).readOnly();
        this.method_37063(delete);
        x += utility + 3;
        this.method_37063(bottomButton("screen.velveza.import", x, presetRowY, utility, ignored -> importPreset()));
        x += utility + 3;
        this.method_37063(VelvezaUi.button(
                class_2561.method_43470(">"), ignored -> nextPreset())
                .bounds(x, presetRowY, arrow, 20).build());

        int commonWidth = Math.max(76, Math.min(120, (this.field_22789 - 30) / 3));
        int doneRowY = this.field_22790 - 26;
        // "Use settings" when a handler will receive the preset, plain "Done" otherwise.
        String primaryLabel = applyHandler == null ? "gui.done" : "screen.velveza.use_settings";
        this.method_37063(VelvezaUi.button(
                class_2561.method_43471(primaryLabel), ignored -> finish())
                .bounds(this.field_22789 - margin - commonWidth * 2 - 4, doneRowY, commonWidth, 20)
                .primary().build());
        this.method_37063(VelvezaUi.button(
                class_2561.method_43471("gui.cancel"), ignored -> method_25419())
                .bounds(this.field_22789 - margin - commonWidth, doneRowY, commonWidth, 20).build());
    }

    private class_4185 bottomButton(String key, int x, int y, int buttonWidth, class_4185.class_4241 action) {
        return VelvezaUi.button(class_2561.method_43471(key), action)
                .bounds(x, y, buttonWidth, 20).build();
    }

    /**
     * Moves one category forward or back with wrap-around, clearing the search and asking the
     * sidebar to reveal it.
     */
    private void changeCategory(int direction) {
        VelvezaSettingDefinition.Category[] categories = VelvezaSettingDefinition.Category.values();
        category = categories[Math.floorMod(category.ordinal() + direction, categories.length)];
        revealCategory = true;
        search = "";
        settingPage = 0;
        forceWorldMap = false;
        method_41843();
    }

    /**
     * The biome screen works on the current settings and hands back a replacement object, which
     * counts as a change.
     */
    private void openBiomeEditor() {
        field_22787.method_1507(new VelvezaBiomeCompatibilityScreen(
                this, biomeCatalog, settings, updated -> {
            settings = updated;
            status = class_2561.method_43471("screen.velveza.biome_rules_updated");
            markChanged();
        }));
    }

    /**
     * Same pattern for raw JSON editing: the returned object replaces the settings and marks them
     * changed.
     */
    private void openRawEditor() {
        field_22787.method_1507(new VelvezaRawSettingsScreen(this, settings, updated -> {
            settings = updated;
            status = class_2561.method_43471("screen.velveza.raw_settings_updated");
            markChanged();
        }));
    }

    /**
     * Clears both lists first, so a missing repository or a failed load leaves them empty, with
     * the error shown in the status line.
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
            // Keeps the selection inside the new list; an empty list gives 0.
            selectedPreset = Math.min(selectedPreset, Math.max(0, presetIds.size() - 1));
        } catch (IOException error) {
            status = class_2561.method_43470(error.getMessage());
        }
    }

    /**
     * Takes the preset's settings, name and description and makes them the new saved baseline,
     * then starts at page 0 and schedules a preview.
     */
    private void applyPreset(VelvezaPreset preset) {
        settings = preset.settings();
        displayName = preset.displayName();
        description = preset.description();
        rememberChanges();
        settingPage = 0;
        markPreviewDirty();
    }

    private void applySelectedPreset() {
        if (presetIds.isEmpty()) return;
        // Callers check for an empty list; selectedPreset must index presetIds here.
        String id = presetIds.get(selectedPreset);
        VelvezaPreset preset = presets.get(id);
        applyPreset(preset);
        // A read-only preset is reported as a copy, since saving writes a new user preset.
        status = class_2561.method_43471(preset.readOnly()
                ? "screen.velveza.builtin_copy" : "screen.velveza.preset_loaded");
    }
    /**
     * Only moves the selection; the preset is applied through Load.
     */
    private void previousPreset() {
        if (!presetIds.isEmpty()) {
            // floorMod makes stepping back from 0 wrap to the last preset.
            selectedPreset = Math.floorMod(selectedPreset - 1, presetIds.size());
            method_41843();
        }
    }

    private void nextPreset() {
        if (!presetIds.isEmpty()) {
            selectedPreset = (selectedPreset + 1) % presetIds.size();
            method_41843();
        }
    }

    /**
     * Loading replaces the working state, so unsaved edits are confirmed first.
     */
    private void loadSelected() {
        confirmDiscard(() -> {
            applySelectedPreset();
            method_41843();
        });
    }

    private void createNew() {
        confirmDiscard(this::createNewDraft);
    }

    /**
     * Resets to empty settings with a translated default name; the baseline is left as it was.
     */
    private void createNewDraft() {
        settings = new JsonObject();
        displayName = class_2561.method_43471("screen.velveza.my_preset").getString();
        description = "";
        status = class_2561.method_43471("screen.velveza.new_ready");
        markChanged();
        method_41843();
    }

    /**
     * A blank name stops the save and focuses the name box.
     */
    private void savePreset() {
        if (repository == null) return;
        if (displayName.isBlank()) {
            status = class_2561.method_43471("screen.velveza.name_required");
            method_25395(nameBox);
            return;
        }
        try {
            // The repository stores the preset under displayName and returns its id, which is then
            // used to find it in the reloaded list.
            String id = repository.save(displayName, new VelvezaPreset(
                    1, displayName, description, settings, false));
            reloadPresets();
            // If the id is not in the reloaded list, indexOf returns -1 and the selection falls
            // back to 0.
            selectedPreset = Math.max(0, presetIds.indexOf(id));
            // A successful save becomes the new baseline; RuntimeException is caught too, so
            // repository failures only change the status.
            rememberChanges();
            status = class_2561.method_43469("screen.velveza.saved", id);
            method_41843();
        } catch (IOException | RuntimeException error) {
            status = class_2561.method_43470("Save: " + error.getMessage());
        }
    }

    /**
     * Checks the guards again, since the delete button state comes from the last layout.
     */
    private void confirmDeletePreset() {
        if (repository == null || presetIds.isEmpty()) return;
        String id = presetIds.get(selectedPreset);
        if (presets.get(id).readOnly()) return;
        // The class_410 callback reopens this screen before deleting, so status changes and the
        // new layout apply to it.
        this.field_22787.method_1507(new class_410(confirmed -> {
            this.field_22787.method_1507(this);
            if (confirmed) {
                try {
                    // Reloads only when the repository reports a deletion.
                    if (repository.delete(id)) {
                        reloadPresets();
                        status = class_2561.method_43469("screen.velveza.deleted", id);
                        method_41843();
                    }
                } catch (IOException | RuntimeException error) {
                    status = class_2561.method_43470(error.getMessage());
                }
            }
        }, class_2561.method_43471("screen.velveza.delete_title"),
                class_2561.method_43469("screen.velveza.delete_confirm", id),
                class_2561.method_43471("screen.velveza.delete"),
                class_2561.method_43471("gui.cancel")));
    }

    private void importPreset() {
        confirmDiscard(this::importSelectedFile);
    }

    /**
     * Reads a file named "import.json" from the parent of the presets directory and shows that
     * path when no such file exists.
     */
    private void importSelectedFile() {
        if (repository == null) return;
        Path importFile = repository.presetsDirectory().getParent().resolve("import.json");
        if (!Files.isRegularFile(importFile)) {
            status = class_2561.method_43469("screen.velveza.import_hint", importFile.toString());
            return;
        }
        try {
            // After the import the last id in the reloaded list is selected and applied, which
            // also resets the baseline.
            repository.importPreset(importFile, null);
            reloadPresets();
            selectedPreset = Math.max(0, presetIds.size() - 1);
            applySelectedPreset();
            status = class_2561.method_43469("screen.velveza.imported", importFile.toString());
            method_41843();
        } catch (IOException | RuntimeException error) {
            status = class_2561.method_43470("Import: " + error.getMessage());
        }
    }

    /**
     * With a handler the preset goes back to the caller, named and unsaved; without one, leaving
     * goes through the discard check.
     */
    private void finish() {
        if (applyHandler != null) {
            if (displayName.isBlank()) {
                status = class_2561.method_43471("screen.velveza.name_required");
                method_25395(nameBox);
                return;
            }
            applyHandler.accept(new VelvezaPreset(1, displayName, description, settings, false));
            field_22787.method_1507(parent);
        } else {
            confirmDiscard(() -> field_22787.method_1507(parent));
        }
    }

    /**
     * Every setting edit goes through here: the status line changes and both previews are
     * scheduled again.
     */
    private void markChanged() {
        status = class_2561.method_43471("screen.velveza.unsaved_changes");
        markPreviewDirty();
    }

    private void rememberChanges() {
        session.remember(settings, displayName, description);
    }

    private boolean hasUnsavedChanges() {
        return session.isChanged(settings, displayName, description);
    }

    /**
     * Runs the action at once when nothing is unsaved; otherwise the class_410 callback reopens
     * this screen and runs the action only if confirmed.
     */
    private void confirmDiscard(Runnable action) {
        if (!hasUnsavedChanges()) {
            action.run();
            return;
        }
        field_22787.method_1507(new class_410(confirmed -> {
            field_22787.method_1507(this);
            if (confirmed) action.run();
        }, class_2561.method_43471("screen.velveza.discard_title"),
                class_2561.method_43471("screen.velveza.discard_confirm"),
                class_2561.method_43471("screen.velveza.discard"),
                class_2561.method_43471("gui.cancel")));
    }

    /**
     * Cancels and invalidates any running job first, then marks both previews dirty with their own
     * deadlines.
     */
    private void markPreviewDirty() {
        resetPreviewTask();
        previewDirty = true;
        voxelDirty = true;
        long now = System.currentTimeMillis();
        previewDue = now + PREVIEW_DEBOUNCE_MS;
        voxelPreviewDue = now + VOXEL_PREVIEW_DEBOUNCE_MS;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (previewX >= 0 && shouldShowVoxel() && voxelDirty
                && System.currentTimeMillis() >= voxelPreviewDue) {
            renderVoxelPreview();
        } else if (previewX >= 0 && !shouldShowVoxel() && previewDirty
                && System.currentTimeMillis() >= previewDue) {
            renderPreview();
        }
    }

    /**
     * The model is shown when the page has a voxel context and the map was not forced.
     */
    private boolean shouldShowVoxel() {
        return voxelContext != null && !forceWorldMap;
    }

    /**
     * Without a voxel context the button only refreshes the map; otherwise it switches between map
     * and model and renders the newly chosen one.
     */
    private void toggleVisualPreview() {
        if (voxelContext == null) {
            renderPreview();
            return;
        }
        forceWorldMap = !forceWorldMap;
        if (forceWorldMap) {
            renderPreview();
        } else {
            renderVoxelPreview();
        }
        updatePreviewModeButton();
    }

    /**
     * The label names what a press would show next: refresh when no model exists, the model while
     * the map is forced, the map otherwise.
     */
    private void updatePreviewModeButton() {
        if (previewModeButton == null) return;
        if (voxelContext == null) {
            previewModeButton.method_25355(class_2561.method_43471("screen.velveza.preview_refresh"));
            previewModeButton.method_47400(class_7919.method_47407(
                    class_2561.method_43471("tooltip.velveza.preview")));
        } else if (forceWorldMap) {
            previewModeButton.method_25355(class_2561.method_43471("screen.velveza.preview_model"));
            previewModeButton.method_47400(class_7919.method_47407(
                    class_2561.method_43471("tooltip.velveza.preview_model")));
        } else {
            previewModeButton.method_25355(class_2561.method_43471("screen.velveza.preview_map"));
            previewModeButton.method_47400(class_7919.method_47407(
                    class_2561.method_43471("tooltip.velveza.preview_map")));
        }
    }

    /**
     * Renders the voxel model for the focused rows off the client thread and keeps only the newest
     * request.
     */
    private void renderVoxelPreview() {
        if (voxelContext == null || field_22787 == null || previewX < 0) return;
        long seed;
        try {
            // A bad seed falls back to 0 here, while renderPreview stops and reports it.
            seed = previewSeed.isBlank() ? 0L : Long.parseLong(previewSeed);
        } catch (NumberFormatException ignored) {
            seed = 0L;
        }
        final long renderSeed = seed;
        voxelDirty = false;
        long request = ++previewGeneration;
        if (previewTask != null) previewTask.cancel(true);
        // Example: a 320-pixel body gives 320 - 76 = 244 pixels, so the model stays at the full
        // 168; it never goes below 80.
        int availableHeight = Math.max(80, bodyBottom - bodyTop - 76);
        int modelSize = Math.min(PREVIEW_SIZE, availableHeight);
        // The job reads a deep copy, so later edits on the client thread cannot change the data
        // mid-render.
        JsonObject snapshot = settings.deepCopy();
        // The context at launch is kept to compare with the current one when the frame arrives.
        VelvezaVoxelPreview.Context context = voxelContext;
        previewStatus = class_2561.method_43471("screen.velveza.preview_working");
        previewTask = CompletableFuture
                .supplyAsync(() -> VelvezaVoxelPreview.render(snapshot, context, renderSeed, modelSize))
                .thenAccept(frame -> field_22787.execute(() -> {
                    // The frame is also dropped when the voxel context changed after launch, so a
                    // model for a row the user has left never replaces the current one. No newer job
                    // was started then, so this one ends here with the map the panel still shows.
                    if (request == previewGeneration && Objects.equals(voxelContext, context)) {
                        uploadVoxelPreview(frame);
                    } else if (request == previewGeneration) {
                        previewTask = null;
                        previewStatus = class_2561.method_43471("screen.velveza.preview_ready");
                    }
                }))
                .exceptionally(error -> {
                    field_22787.execute(() -> {
                        if (request == previewGeneration) {
                            previewStatus = class_2561.method_43470("Preview: " + rootMessage(error));
                            previewTask = null;
                        }
                    });
                    return null;
                });
    }

    /**
     * Replaces the current texture with the frame, whose pixels are stored row by row, size
     * entries per row.
     */
    private void uploadVoxelPreview(VelvezaVoxelPreview.Frame frame) {
        releasePreview();
        class_1011 image = new class_1011(
                frame.size(), frame.size(), false);
        int[] pixels = frame.pixels();
        for (int y = 0; y < frame.size(); y++) {
            for (int x = 0; x < frame.size(); x++) {
                image.method_4305(x, y, pixels[x + y * frame.size()]);
            }
        }
        class_1043 texture =
                new class_1043(image);
        previewTexture = field_22787.method_1531()
                .method_4617("velveza_voxel_preview", texture);
        previewTextureSize = frame.size();
        // Recording the frame makes the overlay show the model's statistics and lets a later map
        // render know that it must drop this texture.
        voxelFrame = frame;
        previewTask = null;
        previewStatus = class_2561.method_43471("screen.velveza.voxel_ready");
    }

    /**
     * Renders the world map for the current seed and settings in the background, with the same
     * request-number check as the voxel job.
     */
    private void renderPreview() {
        long seed;
        try {
            seed = previewSeed.isBlank() ? 0L : Long.parseLong(previewSeed);
        } catch (NumberFormatException error) {
            // An unparsable seed clears previewDirty, so ticks stop retrying until the seed
            // changes and marks it dirty again.
            previewStatus = class_2561.method_43471("screen.velveza.invalid_seed");
            previewDirty = false;
            return;
        }
        previewDirty = false;
        // Clearing voxelDirty as well stops the tick from starting the model while the map is
        // being prepared.
        voxelDirty = false;
        // A voxel texture is dropped first so it is not shown under the world-map heading while
        // the map is being rendered.
        if (voxelFrame != null) {
            voxelFrame = null;
            releasePreview();
        }
        // The new number makes the callbacks of any older job ignore their results.
        long request = ++previewGeneration;
        if (previewTask != null) previewTask.cancel(true);
        JsonObject snapshot = settings.deepCopy();
        previewStatus = class_2561.method_43471("screen.velveza.preview_working");
        previewTask = CompletableFuture
                .supplyAsync(() -> PresetEditorScreen.previewPixels(
                        seed, snapshot, PREVIEW_SIZE))
                .thenAccept(pixels -> field_22787.execute(() -> {
                    // A result arriving after a newer launch or a reset is dropped.
                    if (request == previewGeneration) uploadPreview(pixels);
                }))
                .exceptionally(failure -> {
                    field_22787.execute(() -> {
                        if (request == previewGeneration) {
                            previewStatus = class_2561.method_43470(
                                    "Preview: " + rootMessage(failure));
                            previewTask = null;
                        }
                    });
                    return null;
                });
    }

    /**
     * Copies the PREVIEW_SIZE square of pixels into a new image row by row and registers it as the
     * preview texture.
     */
    private void uploadPreview(int[] pixels) {
        releasePreview();
        class_1011 image = new class_1011(
                PREVIEW_SIZE, PREVIEW_SIZE, false);
        for (int z = 0; z < PREVIEW_SIZE; z++) {
            for (int x = 0; x < PREVIEW_SIZE; x++) {
                image.method_4305(x, z, pixels[x + z * PREVIEW_SIZE]);
            }
        }
        class_1043 texture =
                new class_1043(image);
        previewTexture = field_22787.method_1531()
                .method_4617("velveza_advanced_preview", texture);
        previewTextureSize = PREVIEW_SIZE;
        voxelFrame = null;
        previewTask = null;
        previewStatus = class_2561.method_43471("screen.velveza.preview_ready");
    }

    /**
     * Walks to the innermost cause, which carries the message a wrapped async failure would
     * otherwise hide; without a message the class name is used.
     */
    private static String rootMessage(Throwable error) {
        Throwable current = error;
        while (current.getCause() != null) current = current.getCause();
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }

    private static class_2561 categoryLabel(VelvezaSettingDefinition.Category category) {
        return class_2561.method_43471(category.translationKey());
    }

    /**
     * Builds a readable fallback from the id, for example "deep_caves" becomes "Deep caves", with
     * "screen.velveza.settings_group." plus the id as key.
     */
    private static class_2561 settingGroupLabel(String groupId) {
        String fallback = groupId.replace('_', ' ');
        if (!fallback.isEmpty()) {
            fallback = Character.toUpperCase(fallback.charAt(0)) + fallback.substring(1);
        }
        return class_2561.method_48321("screen.velveza.settings_group." + groupId, fallback);
    }

    private static class_2561 booleanLabel(boolean enabled) {
        return class_2561.method_43471(enabled ? "options.on" : "options.off");
    }

    /**
     * Example: "LARGE_BIOMES" uses the key "screen.velveza.choice.large_biomes" with "large
     * biomes" as fallback.
     */
    private static class_2561 choiceLabel(String value) {
        String fallback = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return class_2561.method_48321(
                "screen.velveza.choice." + value.toLowerCase(Locale.ROOT), fallback);
    }

    /**
     * Maps the value into 0..1: with minimum 0, maximum 200 and value 50 the result is 0.25;
     * values out of range are clamped, and a zero or negative span gives 0.
     */
    private static double normalized(VelvezaSettingDefinition definition, JsonObject settings) {
        double span = definition.maximum() - definition.minimum();
        if (span <= 0.0) return 0.0;
        double current = definition.value(settings).getAsDouble();
        return Math.max(0.0, Math.min(1.0, (current - definition.minimum()) / span));
    }

    /** Remember the exact row that last focused the preview, independent of pointer location. */
    private void activatePreview(VelvezaSettingDefinition definition) {
        activePreviewPath = definition.path();
        // The context built from this single setting replaces the page context only if it differs.
        VelvezaVoxelPreview.Context nextContext = VelvezaVoxelPreview.contextFor(
                definition.category(), List.of(definition), definition);
        setVoxelContext(nextContext);
    }

    /** Focuses the preview on the first visible setting of a heading's group. */
    private void activatePreviewGroup(String groupId) {
        // Uses the first shown setting row whose group id equals the heading's id.
        visibleSettingRows.stream()
                .map(SettingRow::definition)
                .filter(candidate -> Objects.equals(
                        VelvezaSettingPageLayout.settingGroupId(candidate), groupId))
                .findFirst()
                .ifPresent(this::activatePreview);
    }

    /**
     * An equal context changes nothing, so hovering the same row every frame starts no new job.
     */
    private void setVoxelContext(VelvezaVoxelPreview.Context nextContext) {
        if (Objects.equals(voxelContext, nextContext)) return;
        resetPreviewTask();
        voxelContext = nextContext;
        forceWorldMap = false;
        voxelDirty = true;
        // The deadline is now, so the next tick renders the new subject without the usual
        // debounce.
        voxelPreviewDue = System.currentTimeMillis();
        updatePreviewModeButton();
    }

    /** Update immediate pointer focus and smoothly reveal long text below the focused row. */
    private void updateSettingHoverLayout(int mouseX, int mouseY) {
        // The first frame after a layout assumes 1/60 s, and later gaps are capped at 0.05 s so a
        // stall does not jump the animation.
        long now = System.nanoTime();
        float elapsedSeconds = layoutAnimationNanos == 0L
                ? 1.0f / 60.0f : Math.min(0.05f, (now - layoutAnimationNanos) / 1_000_000_000.0f);
        layoutAnimationNanos = now;
        SettingRow hovered = visibleSettingRows.stream()
                .filter(row -> row.contains(mouseX, mouseY))
                .findFirst()
                .orElse(null);
        java.util.Optional<RowHeading> hoveredHeading = visibleHeadings.stream()
                .filter(heading -> heading.contains(mouseX, mouseY))
                .findFirst();
        // A hovered row wins over a hovered heading; hovering neither keeps the last focus.
        if (hovered != null) {
            activatePreview(hovered.definition());
        } else if (hoveredHeading.isPresent()) {
            activatePreviewGroup(hoveredHeading.get().groupId());
        }
        for (SettingRow row : visibleSettingRows) {
            // Without a description reserve the rows never expand.
            row.expansion = descriptionReserve == 0 ? 0.0f
                    : advanceExpansion(row.expansion, row == hovered, elapsedSeconds);
            // The reset button's field_22763 is refreshed each frame, so it follows edits made
            // without a new layout.
            row.reset.field_22763 = VelvezaSettingSearch.isModified(row.definition(), settings);
        }
        // Row positions change with every expansion step, so they are updated every frame.
        repositionSettingRows();
    }

    /**
     * Moves the expansion toward 1 or 0 by a share that depends on elapsed time: from 0 with 1/60
     * s the share is 1 - exp(-0.2), about 0.18, so next is about 0.18; within 0.002 of the target
     * it snaps there.
     */
    static float advanceExpansion(float current, boolean expanded, float elapsedSeconds) {
        float target = expanded ? 1.0f : 0.0f;
        float boundedElapsed = Math.max(0.0f, Math.min(0.10f, elapsedSeconds));
        // Exponential response is naturally speed-limited and frame-rate independent.
        float response = (float) (1.0 - Math.exp(-12.0 * boundedElapsed));
        float next = current + (target - current) * response;
        return Math.abs(target - next) < 0.002f ? target : Math.max(0.0f, Math.min(1.0f, next));
    }

    /**
     * Moves each row and heading down by the expanded height of every row above it.
     */
    private void repositionSettingRows() {
        for (SettingRow row : visibleSettingRows) {
            int offset = expandedOffsetBefore(row.baseY());
            row.setCurrentY(row.baseY() + offset);
        }
        for (RowHeading heading : visibleHeadings) {
            heading.setCurrentY(heading.baseY() + expandedOffsetBefore(heading.baseY()));
        }
    }

    /**
     * Example: a row at 84 expanded to 24 pixels moves the row at 110 to 134 and every later row
     * by the same amount.
     */
    private int expandedOffsetBefore(int baseY) {
        int offset = 0;
        for (SettingRow row : visibleSettingRows) {
            if (row.baseY() < baseY) offset += row.expandedHeight();
        }
        return offset;
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        VelvezaUi.background(graphics, this.field_22789, this.field_22790);
        if (sidebarWidth > 0) {
            VelvezaUi.panel(graphics, sidebarX - 4, bodyTop - 4, sidebarWidth + 8, bodyBottom - bodyTop + 8);
        }
        VelvezaUi.panel(graphics, contentX - 4, bodyTop - 4, contentWidth + 8, bodyBottom - bodyTop + 8);
        if (previewX >= 0) {
            VelvezaUi.panel(graphics, previewX - 4, bodyTop - 4, PREVIEW_SIZE + 8, bodyBottom - bodyTop + 8);
        }
        for (RowHeading heading : visibleHeadings) {
            graphics.method_25294(heading.x(), heading.currentY(),
                    heading.x() + heading.width(), heading.currentY() + 20,
                    0xFF243D3E);
            graphics.method_25294(heading.x(), heading.currentY(),
                    heading.x() + 3, heading.currentY() + 20, VelvezaUi.ACCENT);
        }
        for (SettingRow row : visibleSettingRows) {
            graphics.method_25294(row.x() - 2, row.currentY(), row.x() + row.width(), row.currentY() + 20,
                    row.contains(mouseX, mouseY) ? 0xFF213B3E : 0x7022373B);
            // Modified settings get a small marker strip left of the row.
            if (VelvezaSettingSearch.isModified(row.definition(), settings)) {
                graphics.method_25294(row.x() - 3, row.currentY() + 5, row.x() - 1, row.currentY() + 15,
                        VelvezaUi.WARNING);
            }
            int expandedHeight = row.expandedHeight();
            if (expandedHeight > 0) {
                int descriptionY = row.currentY() + SETTING_ROW_HEIGHT - 5;
                // The strip fades in with the expansion: at 0.5 the alpha is 0x24 + 0x4A = 0x6E,
                // and at 1.0 it reaches the 0xB8 cap.
                int alpha = Math.min(0xB8, 0x24 + Math.round(row.expansion * 0x94));
                graphics.method_25294(row.x(), descriptionY,
                        row.x() + row.width(), descriptionY + expandedHeight,
                        (alpha << 24) | 0x162A38);
                graphics.method_25294(row.x(), descriptionY, row.x() + 2, descriptionY + expandedHeight,
                        (Math.min(0xFF, alpha + 0x30) << 24) | 0x5FA9D6);
            }
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // During smoke runs the fixed point drives layout and hover focus, while widgets still get
        // the real mouse.
        int layoutMouseX = smokeHoverPoint == null ? mouseX : smokeHoverPoint[0];
        int layoutMouseY = smokeHoverPoint == null ? mouseY : smokeHoverPoint[1];
        updateSettingHoverLayout(layoutMouseX, layoutMouseY);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 9, VelvezaUi.TEXT);
        // Captions for the three top boxes at y 23, just above them.
        for (class_342 box : List.of(nameBox, descriptionBox, seedBox)) {
            VelvezaUi.text(graphics, this.field_22793, box.method_25369(), box.method_46426(), 23,
                    box.method_25368(), VelvezaUi.MUTED);
        }
        for (RowHeading heading : visibleHeadings) {
            graphics.method_25303(this.field_22793,
                    this.field_22793.method_27523(heading.label().getString(), heading.width() - 14),
                    heading.x() + 8, heading.currentY() + 6, 0xF1F7FF);
        }
        for (SettingRow row : visibleSettingRows) {
            // A row shows its scope line when a search is active, or when one row fits per page
            // and the setting has a group.
            boolean scopedRow = !search.isBlank()
                    || rowsPerPage == 1
                    && VelvezaSettingPageLayout.settingGroupId(row.definition()) != null;
            // A long label that wraps to at most two lines is drawn as a 20-pixel paragraph;
            // otherwise it is drawn as a single line.
            boolean wouldWrapTwoLines = !scopedRow
                    && this.field_22793.method_27525(row.label()) > row.maximumWidth()
                    && this.field_22793.method_1728(row.label(), row.maximumWidth()).size() <= 2;
            if (scopedRow || !wouldWrapTwoLines) {
                VelvezaUi.text(graphics, this.field_22793, row.label(), row.x(),
                        row.currentY() + (scopedRow ? 1 : 6), row.maximumWidth(),
                        VelvezaUi.TEXT);
            } else {
                // Draw more than one row so rare long translations do not look clipped.
                VelvezaUi.paragraph(graphics, this.field_22793, row.label(), row.x(),
                        row.currentY() + 1, row.maximumWidth(), 20,
                        VelvezaUi.TEXT);
            }
            // The scope is the setting's group or category label.
            if (scopedRow) {
                VelvezaUi.text(graphics, this.field_22793, row.scope, row.x(),
                        row.currentY() + 11, row.maximumWidth(), VelvezaUi.MUTED);
            }
            int expandedHeight = row.expandedHeight();
            // Text appears only after the strip is more than 2 pixels high; its alpha follows the
            // expansion and is capped at 0xF0.
            if (expandedHeight > 2) {
                int textY = row.currentY() + SETTING_ROW_HEIGHT - 5;
                int alpha = Math.min(0xF0, Math.round(row.expansion * 0xFF));
                graphics.method_44379(row.x() + 2, textY,
                        row.x() + row.width(), textY + expandedHeight);
                graphics.method_51440(this.field_22793, row.description(),
                        row.x() + 6, textY + 3, row.width() - 10,
                        (alpha << 24) | 0xC8D8E8);
                graphics.method_44380();
            }
        }
        // The special categories show their explanation, with the biome catalog size as argument.
        if (search.isBlank() && (category == VelvezaSettingDefinition.Category.BIOMES
                || category == VelvezaSettingDefinition.Category.ADVANCED)) {
            VelvezaUi.paragraph(graphics, this.field_22793, class_2561.method_43469(
                            category == VelvezaSettingDefinition.Category.BIOMES
                                    ? "screen.velveza.biome_editor_description"
                                    : "screen.velveza.raw_editor_description",
                            biomeCatalog.size()), contentX + 12,
                    bodyTop + 2, contentWidth - 24, 30, VelvezaUi.MUTED);
        } else if (matchingDefinitions.isEmpty()) {
            VelvezaUi.paragraph(graphics, this.field_22793, class_2561.method_43471(
                    "screen.velveza.no_matching_settings"), contentX + 12,
                    bodyTop + 12, contentWidth - 24, bodyBottom - bodyTop - 12,
                    VelvezaUi.MUTED);
        } else {
            // The page number is shown from 1, with the total count of matching settings.
            class_2561 pageLabel = class_2561.method_43469("screen.velveza.results_page",
                    settingPage + 1, pageCount, matchingDefinitions.size());
            VelvezaUi.text(graphics, this.field_22793, pageLabel, contentX + 34,
                    bodyBottom - 14, contentWidth - 68, VelvezaUi.MUTED);
        }

        if (previewX >= 0) {
            if (previewTexture != null) {
                // Shrinks the texture to fit the body minus 18 pixels and centres it: a 168
                // texture in a 120-pixel body shows at 102, offset (168 - 102) / 2 = 33.
                int displaySize = Math.min(previewTextureSize, bodyBottom - bodyTop - 18);
                int textureX = previewX + (PREVIEW_SIZE - displaySize) / 2;
                graphics.method_25294(textureX - 1, bodyTop - 1,
                        textureX + displaySize + 1, bodyTop + displaySize + 1,
                        0xC95FA9D6);
                graphics.method_25293(previewTexture, textureX, bodyTop, displaySize, displaySize,
                        0.0F, 0.0F, previewTextureSize, previewTextureSize, previewTextureSize, previewTextureSize);
                renderPreviewOverlay(graphics, textureX);
            } else {
                graphics.method_27534(this.field_22793,
                        class_2561.method_43471("screen.velveza.no_preview"), previewX + PREVIEW_SIZE / 2,
                        bodyTop + PREVIEW_SIZE / 2, 0x9AA9B5);
            }
            VelvezaUi.text(graphics, this.field_22793, previewStatus, previewX + 4,
                    bodyBottom - 10, PREVIEW_SIZE - 8, VelvezaUi.MUTED);
        }

        // Shows a dash when the library is empty.
        String selected = presetIds.isEmpty() ? "—" : presetIds.get(selectedPreset);
        VelvezaUi.text(graphics, this.field_22793,
                class_2561.method_43469("screen.velveza.library_selection", selected),
                10, this.field_22790 - 64, this.field_22789 - 20, VelvezaUi.MUTED);
        int commonWidth = Math.max(76, Math.min(120, (this.field_22789 - 30) / 3));
        // Unsaved edits get a "* " prefix with the status or, when that is blank, the
        // unsaved-changes text, drawn in the warning colour.
        class_2561 draftStatus = hasUnsavedChanges()
                ? class_2561.method_43470("* ").method_10852(status.getString().isBlank()
                ? class_2561.method_43471("screen.velveza.unsaved_changes") : status)
                : status;
        VelvezaUi.text(graphics, this.field_22793, draftStatus, 10, this.field_22790 - 20,
                this.field_22789 - 28 - commonWidth * 2, hasUnsavedChanges()
                        ? VelvezaUi.WARNING : VelvezaUi.MUTED);
    }

    @Override
    public void method_25419() {
        confirmDiscard(() -> field_22787.method_1507(parent));
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (method_25441() && keyCode == GLFW.GLFW_KEY_F) {
            method_25395(searchBox);
            searchBox.method_25365(true);
            return true;
        }
        // Escape with an empty search goes to super.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && !search.isEmpty()) {
            search = "";
            settingPage = 0;
            method_41843();
            return true;
        }
        if (method_25441() && keyCode == GLFW.GLFW_KEY_S) {
            savePreset();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY,
                                 double horizontalAmount, double verticalAmount) {
        // Scrolling over the settings area turns pages, down for the next one; the event is
        // consumed even at the first or last page.
        if (verticalAmount != 0.0 && mouseX >= contentX && mouseX < contentX + contentWidth
                && mouseY >= bodyTop && mouseY < bodyBottom) {
            int next = Math.max(0, Math.min(pageCount - 1,
                    settingPage + (verticalAmount < 0.0 ? 1 : -1)));
            if (next != settingPage) {
                settingPage = next;
                method_41843();
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25432() {
        resetPreviewTask();
        releasePreview();
    }
    /**
     * Raising the number is what drops late results; cancelling alone does not stop a job whose
     * callbacks are still queued.
     */
    private void resetPreviewTask() {
        previewGeneration++;
        if (previewTask != null) {
            previewTask.cancel(true);
            previewTask = null;
        }
    }

    /**
     * Frees the registered texture through the client and forgets it.
     */
    private void releasePreview() {
        if (previewTexture != null && field_22787 != null) {
            field_22787.method_1531().method_4615(previewTexture);
            previewTexture = null;
        }
    }
    /**
     * Draws the heading over the preview and, for a voxel model only, its statistics and gauges
     * below the texture.
     */
    private void renderPreviewOverlay(class_332 graphics, int textureX) {
        class_2561 heading = voxelFrame == null || voxelContext == null || forceWorldMap
                ? class_2561.method_43471("screen.velveza.world_map_preview")
                : previewSubject(voxelContext);
        int headingWidth = Math.min(160, this.field_22793.method_27525(heading) + 10);
        int headingX = previewX + (PREVIEW_SIZE - headingWidth) / 2;
        graphics.method_25294(headingX, bodyTop + 4, headingX + headingWidth, bodyTop + 17, 0xB414202C);
        graphics.method_27534(this.field_22793, heading, previewX + PREVIEW_SIZE / 2, bodyTop + 7, 0xF4FAFF);
        if (voxelFrame == null || voxelContext == null || forceWorldMap) return;

        // The statistics start 5 pixels below the texture.
        int y = bodyTop + previewTextureSize + 5;
        int barX = previewX + 5;
        int barWidth = PREVIEW_SIZE - 10;
        VelvezaVoxelPreview.Statistics statistics = voxelFrame.statistics();
        int halfWidth = (barWidth - 8) / 2;
        drawPreviewStatistic(graphics,
                class_2561.method_43471("screen.velveza.preview_stat.relief"),
                Integer.toString(statistics.maximumHeight() - statistics.minimumHeight()), barX, y, halfWidth);
        // Above 0.5% water the second tile shows water coverage; otherwise it shows the footprint
        // share.
        boolean hasWater = statistics.waterCoverage() > 0.005;
        drawPreviewStatistic(graphics,
                class_2561.method_43471(hasWater
                        ? "screen.velveza.preview_stat.water" : "screen.velveza.preview_stat.coverage"),
                Math.round((hasWater ? statistics.waterCoverage() : statistics.footprint()) * 100.0) + "%",
                barX + halfWidth + 8, y, halfWidth);
        y += 15;
        for (VelvezaVoxelPreview.Gauge gauge : voxelFrame.gauges()) {
            // Stops adding gauges when the next 12-pixel gauge would reach the 16 pixels kept for
            // the status line.
            if (y + 12 > bodyBottom - 16) break;
            class_2561 label = class_2561.method_48321("screen.velveza.preview_gauge." + gauge.id(), gauge.id());
            graphics.method_51439(this.field_22793, label, barX, y, 0xC7D8E5, false);
            graphics.method_51433(this.field_22793, gauge.value(), previewX + PREVIEW_SIZE - 5
                    - this.field_22793.method_1727(gauge.value()), y, 0xEDF7FF, false);
            int trackY = y + 9;
            graphics.method_25294(barX, trackY, barX + barWidth, trackY + 3, 0xA31A2B39);
            // The filled part is the gauge level times the bar width.
            graphics.method_25294(barX, trackY, barX + (int)Math.round(barWidth * gauge.level()), trackY + 3, 0xFF5EAFD4);
            y += 14;
        }
    }

    /**
     * The label is shortened to leave room for the right-aligned value, never to less than 18
     * pixels.
     */
    private void drawPreviewStatistic(class_332 graphics, class_2561 label, String value, int x, int y, int width) {
        graphics.method_25294(x, y - 1, x + width, y + 11, 0x9A172A38);
        graphics.method_51433(this.field_22793, this.field_22793.method_27523(label.getString(),
                Math.max(18, width - this.field_22793.method_1727(value) - 6)), x + 3, y + 2, 0x9FC2D8, false);
        graphics.method_51433(this.field_22793, value, x + width - this.field_22793.method_1727(value) - 3, y + 2, 0xF4FAFF, false);
    }

    /**
     * Terrain subjects use the group label; others use "screen.velveza.preview_subject." plus the
     * subject, with a capitalized fallback.
     */
    private static class_2561 previewSubject(VelvezaVoxelPreview.Context context) {
        if (context.kind() == VelvezaVoxelPreview.Kind.TERRAIN) {
            return settingGroupLabel(context.subject());
        }
        String fallback = context.subject().replace('_', ' ');
        if (!fallback.isEmpty()) fallback = Character.toUpperCase(fallback.charAt(0)) + fallback.substring(1);
        return class_2561.method_48321("screen.velveza.preview_subject." + context.subject(), fallback);
    }

    /**
     * Inner class so it can read and write the screen's settings and go through the same change
     * path as the other controls.
     */
    private final class SettingSlider extends VelvezaUi.Slider {
        private final VelvezaSettingDefinition definition;

        private SettingSlider(int x, int y, int width,
                              VelvezaSettingDefinition definition, double initialValue) {
            super(x, y, width, 20, class_2561.method_43473(), initialValue);
            this.definition = definition;
            // Called after definition is assigned, because the text is built from the definition's
            // current value.
            method_25346();
        }

        @Override
        protected class_5250 method_25360() {
            return class_2561.method_48321(definition.translationKey(), definition.labelFallback())
                    .method_27693(": ").method_10852(method_25369());
        }

        @Override
        protected void method_25346() {
            // Integers are shown rounded and decimals with two places using the root locale, so
            // the separator is always a dot.
            double current = definition.value(settings).getAsDouble();
            if (definition.kind() == VelvezaSettingDefinition.Kind.INTEGER) {
                method_25355(class_2561.method_43470(Integer.toString((int)Math.round(current))));
            } else {
                method_25355(class_2561.method_43470(String.format(Locale.ROOT, "%.2f", current)));
            }
        }

        @Override
        protected void method_25344() {
            // Maps field_22753 from 0..1 onto minimum..maximum, stores it, then recomputes
            // field_22753 from what the settings now hold so the knob matches the stored value.
            activatePreview(definition);
            double current = definition.minimum()
                    + (definition.maximum() - definition.minimum()) * field_22753;
            definition.set(settings, current);
            field_22753 = normalized(definition, settings);
            markChanged();
            method_25346();
        }
    }

    /**
     * One setting line: baseY is its place from the layout, and currentY is that place after the
     * rows above it have expanded.
     */
    private static final class SettingRow {
        private final VelvezaSettingDefinition definition;
        private final class_2561 label;
        private final class_2561 description;
        private final class_2561 scope;
        private final int x;
        private final int baseY;
        private final int maximumWidth;
        private final int width;
        private final int descriptionHeight;
        private final class_339 control;
        private final class_339 reset;
        private int currentY;
        private float expansion;

        private SettingRow(VelvezaSettingDefinition definition, class_2561 label, class_2561 description,
                           int x, int baseY, int maximumWidth, int width, int descriptionHeight,
                           class_339 control, class_339 reset) {
            this.definition = definition;
            this.label = label;
            this.description = description;
            String group = VelvezaSettingPageLayout.settingGroupId(definition);
            // A setting without a group is scoped to its category.
            this.scope = group == null ? categoryLabel(definition.category()) : settingGroupLabel(group);
            this.x = x;
            this.baseY = baseY;
            this.maximumWidth = maximumWidth;
            this.width = width;
            this.descriptionHeight = descriptionHeight;
            this.control = control;
            this.reset = reset;
            // Moving a row also moves its control and reset widgets.
            setCurrentY(baseY);
        }

        private void setCurrentY(int y) {
            currentY = y;
            control.method_46419(y);
            reset.method_46419(y);
        }

        /**
         * The hit area is 4 pixels wider on each side and includes the expanded description, so
         * moving the pointer onto the text keeps the row focused.
         */
        private boolean contains(int mouseX, int mouseY) {
            return mouseX >= x - 4 && mouseX < x + width + 4
                    && mouseY >= currentY
                    && mouseY < currentY + 20 + expandedHeight();
        }

        /**
         * Current pixel height of the description strip, from 0 up to descriptionHeight.
         */
        private int expandedHeight() {
            return Math.round(descriptionHeight * expansion);
        }

        private VelvezaSettingDefinition definition() { return definition; }
        private class_2561 label() { return label; }
        private class_2561 description() { return description; }
        private int x() { return x; }
        private int baseY() { return baseY; }
        private int currentY() { return currentY; }
        private int maximumWidth() { return maximumWidth; }
        private int width() { return width; }
    }

    /**
     * Group title: a 20-pixel hit area whose hover sends the preview to the first setting of its
     * group.
     */
    private static final class RowHeading {
        private final class_2561 label;
        private final String groupId;
        private final int x;
        private final int baseY;
        private final int width;
        private int currentY;

        private RowHeading(class_2561 label, String groupId, int x, int baseY, int width) {
            this.label = label;
            this.groupId = groupId;
            this.x = x;
            this.baseY = baseY;
            this.width = width;
            this.currentY = baseY;
        }

        private boolean contains(int mouseX, int mouseY) {
            return mouseX >= x && mouseX < x + width
                    && mouseY >= currentY
                    && mouseY < currentY + 20;
        }

        private class_2561 label() { return label; }
        private String groupId() { return groupId; }
        private int x() { return x; }
        private int baseY() { return baseY; }
        private int currentY() { return currentY; }
        private void setCurrentY(int y) { currentY = y; }
        private int width() { return width; }
    }
}
