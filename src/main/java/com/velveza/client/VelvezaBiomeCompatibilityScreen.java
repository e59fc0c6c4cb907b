/*
 * Edits biome compatibility settings held as a JSON object, using a searchable, paged biome list
 * on the left and a detail panel on the right. Each button or slider changes a private deep copy
 * of the settings through VelvezaBiomeCompatibilitySettings and then calls method_41843. That
 * rebuilds every widget, so method_25426 works out the filtered list, page, selection and detail
 * layout again from the fields. Detail widgets are placed at fixed y positions, moved up by
 * detailScroll, and hidden when they leave the viewport. Confirming passes a copy to applyHandler;
 * cancelling with changes asks before discarding them.
 */
package com.velveza.client;

import com.google.gson.JsonObject;
import com.velveza.worldgen.VelvezaBiomeCompatibilitySettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class VelvezaBiomeCompatibilityScreen extends class_437 {
    /**
     * Upper bound only; rowsPerPage is recomputed from the screen height on every rebuild.
     */
    private static final int MAX_ROWS_PER_PAGE = 9;

    private final class_437 parent;
    private final List<VelvezaBiomeCompatibilitySettings.Entry> entries;
    private final JsonObject settings;
    /**
     * Untouched snapshot that method_25419 compares against to detect unsaved edits.
     */
    private final JsonObject originalSettings;
    private final Consumer<JsonObject> applyHandler;

    private String search = "";
    private SourceFilter sourceFilter = SourceFilter.ALL;
    /**
     * Held as a biome id rather than an entry so the selection survives filter and page changes;
     * null only when the filtered list is empty.
     */
    private class_2960 selectedBiome;
    private int page;
    private int rowsPerPage = MAX_ROWS_PER_PAGE;
    private int listX;
    private int listWidth;
    private int detailX;
    private int detailWidth;
    /**
     * Starts empty so pageCount returns 1 before the first rebuild; replaced on every rebuild.
     */
    private List<VelvezaBiomeCompatibilitySettings.Entry> filtered = List.of();
    /**
     * Set by the search responder so the search box created by the next rebuild takes focus again
     * and typing is not interrupted.
     */
    private boolean refocusSearch;
    /**
     * Only these widgets move with detailScroll; list, pager and bottom buttons stay fixed.
     */
    private final List<class_339> detailWidgets = new ArrayList<>();
    private int detailScroll;
    private int maxDetailScroll;
    /**
     * Lowest y of unscrolled detail content, reset to 230 on each rebuild and raised by
     * addGlobalWidgets; drives maxDetailScroll.
     */
    private int detailContentBottom;

    VelvezaBiomeCompatibilityScreen(
            class_437 parent,
            List<VelvezaBiomeCompatibilitySettings.Entry> entries,
            JsonObject initialSettings,
            Consumer<JsonObject> applyHandler
    ) {
        super(class_2561.method_43471("screen.velveza.biome_compatibility"));
        this.parent = parent;
        // Deep copies keep edits away from the caller's object until finish hands one over.
        this.entries = List.copyOf(entries);
        this.settings = initialSettings.deepCopy();
        this.originalSettings = initialSettings.deepCopy();
        this.applyHandler = applyHandler;
        if (!entries.isEmpty()) {
            this.selectedBiome = entries.getFirst().biome();
        }
    }

    @Override
    protected void method_25426() {
        // Cleared first because every rebuild creates new widgets; stale ones would otherwise be
        // shifted and hidden again.
        this.detailWidgets.clear();
        this.detailContentBottom = 230;
        this.listX = 16;
        // Example with width 400: 400 / 2 - 24 = 176, within [124, 300], so listWidth 176, detailX
        // 208 and detailWidth max(132, 400 - 208 - 16) = 176.
        this.listWidth = Math.max(124, Math.min(300, this.field_22789 / 2 - 24));
        this.detailX = this.listX + this.listWidth + 16;
        this.detailWidth = Math.max(132, this.field_22789 - this.detailX - 16);
        // Example: height 300 gives (300 - 144) / 22 = 7 rows; height 200 gives 2, which is raised
        // to the minimum of 3.
        this.rowsPerPage = Math.max(3, Math.min(MAX_ROWS_PER_PAGE, (this.field_22790 - 144) / 22));

        int filterWidth = Math.max(76, Math.min(112, this.listWidth / 3));
        class_342 searchBox = new class_342(
                this.field_22793,
                this.listX,
                36,
                this.listWidth - filterWidth - 4,
                20,
                class_2561.method_43471("screen.velveza.search_biomes")
        );
        searchBox.method_47404(class_2561.method_43471("screen.velveza.search"));
        searchBox.method_1852(this.search);
        // Each change in the text returns to page 0 and rebuilds, so the list always shows the
        // first matches.
        searchBox.method_1863(value -> {
            this.search = value;
            this.page = 0;
            this.refocusSearch = true;
            this.method_41843();
        });
        method_37063(searchBox);
        if (this.refocusSearch) {
            this.method_25395(searchBox);
            searchBox.method_25365(true);
            this.refocusSearch = false;
        }
        method_37063(VelvezaUi.button(this.sourceFilter.label(), button -> {
            this.sourceFilter = this.sourceFilter.next();
            this.page = 0;
            this.method_41843();
        })
                .bounds(this.listX + this.listWidth - filterWidth, 36, filterWidth, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.biome_source_filter")))
                .build());

        // Order matters: ensureSelection and the page clamp both read the freshly filtered list,
        // and the clamp pulls page back when a narrower filter leaves fewer pages.
        this.filtered = this.filteredEntries();
        this.ensureSelection();
        this.page = Math.max(0, Math.min(this.page, this.pageCount() - 1));

        int registryY = 62;
        // Example: page 2 with 7 rows shows indices 14 up to 20, cut short at the list size.
        int first = this.page * this.rowsPerPage;
        int end = Math.min(this.filtered.size(), first + this.rowsPerPage);
        for (int index = first; index < end; index++) {
            VelvezaBiomeCompatibilitySettings.Entry entry = this.filtered.get(index);
            // Each row's lambda captures its own entry, so clicking selects that biome and resets
            // detail scrolling.
            method_37063(VelvezaUi.button(biomeName(entry), button -> {
                this.selectedBiome = entry.biome();
                this.detailScroll = 0;
                this.method_41843();
            })
                    .bounds(this.listX, registryY, this.listWidth, 20)
                    .selected(() -> entry.biome().equals(this.selectedBiome))
                    .accent(VelvezaBiomeCompatibilitySettings.rule(this.settings, entry).enabled()
                            ? VelvezaUi.ACCENT
                            : VelvezaUi.WARNING)
                    .tooltip(class_7919.method_47407(class_2561.method_43470(entry.biome().toString())))
                    .build());
            registryY += 22;
        }

        // Sits just below the last possible row but never lower than height - 58, which keeps it
        // above the page summary text.
        int pagerY = Math.min(this.field_22790 - 58, 62 + this.rowsPerPage * 22 + 4);
        int pageButtonWidth = Math.max(42, (this.listWidth - 4) / 2);
        class_4185 previous = VelvezaUi.button(class_2561.method_43470("<"), button -> this.changePage(-1))
                .bounds(this.listX, pagerY, pageButtonWidth, 20)
                .build();
        // The previous arrow is active only after the first page and the next arrow only before
        // the last one.
        previous.field_22763 = this.page > 0;
        method_37063(previous);
        class_4185 next = VelvezaUi.button(class_2561.method_43470(">"), button -> this.changePage(1))
                .bounds(this.listX + pageButtonWidth + 4, pagerY, this.listWidth - pageButtonWidth - 4, 20)
                .build();
        next.field_22763 = this.page + 1 < this.pageCount();
        method_37063(next);

        VelvezaBiomeCompatibilitySettings.Entry selected = this.currentEntry();
        if (selected != null) {
            this.addDetailWidgets(selected);
            // The global modded sliders appear only while a biome outside the minecraft and
            // velveza namespaces is selected.
            if (isModded(selected)) {
                this.addGlobalWidgets();
            }
            int viewportTop = 94;
            int viewportBottom = this.field_22790 - 72;
            // Example: height 300 gives viewportBottom 228; the default content bottom 230 allows
            // a scroll of 2, and the modded bottom 294 allows 66.
            this.maxDetailScroll = Math.max(0, this.detailContentBottom - viewportBottom);
            // Clamped again because a resize or a new selection can shrink maxDetailScroll below
            // the stored offset.
            this.detailScroll = Math.max(0, Math.min(this.detailScroll, this.maxDetailScroll));
            // Shift detail widgets by the scroll offset and hide those outside the visible area.
            for (class_339 widget : this.detailWidgets) {
                // The widgets are new and unshifted on each rebuild, so subtracting the offset
                // once is correct; only widgets wholly between 94 and viewportBottom stay visible.
                widget.method_46419(widget.method_46427() - this.detailScroll);
                widget.field_22764 = widget.method_46427() >= viewportTop
                        && widget.method_46427() + widget.method_25364() <= viewportBottom;
            }
            // Scroll arrows exist only when the content overflows; each is active only while it
            // can still move.
            if (this.maxDetailScroll > 0) {
                class_4185 up = VelvezaUi.button(class_2561.method_43470("\u25b2"), button -> this.scrollDetails(-22))
                        .bounds(this.detailX, this.field_22790 - 64, 24, 20)
                        .tooltip(class_7919.method_47407(class_2561.method_43471("screen.velveza.scroll_up")))
                        .build();
                up.field_22763 = this.detailScroll > 0;
                method_37063(up);
                class_4185 down = VelvezaUi.button(class_2561.method_43470("\u25bc"), button -> this.scrollDetails(22))
                        .bounds(this.detailX + this.detailWidth - 24, this.field_22790 - 64, 24, 20)
                        .tooltip(class_7919.method_47407(class_2561.method_43471("screen.velveza.scroll_down")))
                        .build();
                down.field_22763 = this.detailScroll < this.maxDetailScroll;
                method_37063(down);
            }
        } else {
            this.maxDetailScroll = 0;
        }

        int bottomY = this.field_22790 - 30;
        // Example: width 400 gives (400 - 44) / 4 = 89, within [68, 116].
        int bottomWidth = Math.max(68, Math.min(116, (this.field_22789 - 44) / 4));
        method_37063(VelvezaUi.button(class_2561.method_43471("screen.velveza.biome_reset_all"), button -> this.confirmResetAll())
                .bounds(16, bottomY, bottomWidth, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.biome_reset_all")))
                .build());
        method_37063(VelvezaUi.button(class_2561.method_43471("screen.velveza.use_settings"), button -> this.finish())
                .bounds(this.field_22789 - 16 - bottomWidth * 2 - 4, bottomY, bottomWidth, 20)
                .primary()
                .build());
        method_37063(VelvezaUi.button(class_2561.method_43471("gui.cancel"), button -> this.method_25419())
                .bounds(this.field_22789 - 16 - bottomWidth, bottomY, bottomWidth, 20)
                .build());
    }

    /**
     * Stacks rows from y 96: enable and reset, mode, category, then three sliders. The last slider
     * ends at 96 + 22 + 22 + 26 + 22 + 22 + 20 = 230, which matches the default
     * detailContentBottom.
     */
    private void addDetailWidgets(VelvezaBiomeCompatibilitySettings.Entry entry) {
        VelvezaBiomeCompatibilitySettings.Rule rule = VelvezaBiomeCompatibilitySettings.rule(this.settings, entry);
        int y = 96;
        int resetWidth = 24;
        // The rule is read once per build; the rebuild after each click refreshes the label and
        // lambdas. Enabling lifts a DISABLED selection to AUTO and a non-positive weight to 1.0;
        // disabling sets the selection to DISABLED.
        this.addDetailWidget(VelvezaUi.button(enabledLabel(rule), button -> {
            if (!rule.enabled()) {
                if (rule.category() == VelvezaBiomeCompatibilitySettings.Selection.DISABLED) {
                    VelvezaBiomeCompatibilitySettings.setSelection(this.settings, entry.biome(), VelvezaBiomeCompatibilitySettings.Selection.AUTO);
                }
                if (rule.weight() <= 0.0f) {
                    VelvezaBiomeCompatibilitySettings.setWeight(this.settings, entry, 1.0f);
                }
            } else {
                VelvezaBiomeCompatibilitySettings.setSelection(this.settings, entry.biome(), VelvezaBiomeCompatibilitySettings.Selection.DISABLED);
            }
            this.method_41843();
        })
                .bounds(this.detailX, y, this.detailWidth - resetWidth - 4, 20)
                .selected(rule::enabled)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.biome_enabled")))
                .build());
        class_4185 reset = VelvezaUi.button(class_2561.method_43470("\u21ba"), button -> {
            VelvezaBiomeCompatibilitySettings.reset(this.settings, entry.biome());
            this.method_41843();
        })
                .bounds(this.detailX + this.detailWidth - resetWidth, y, resetWidth, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.biome_reset")))
                .build();
        // Reset is active only when the settings hold a stored rule for this biome.
        reset.field_22763 = VelvezaBiomeCompatibilitySettings.hasRule(this.settings, entry.biome());
        this.addDetailWidget(reset);

        y += 22;
        // Toggles between AUTO and the detected category.
        class_4185 mode = VelvezaUi.button(modeLabel(rule.category()), button -> {
            VelvezaBiomeCompatibilitySettings.Selection next = rule.category() == VelvezaBiomeCompatibilitySettings.Selection.AUTO
                    ? entry.detectedCategory()
                    : VelvezaBiomeCompatibilitySettings.Selection.AUTO;
            VelvezaBiomeCompatibilitySettings.setSelection(this.settings, entry.biome(), next);
            this.method_41843();
        })
                .bounds(this.detailX, y, this.detailWidth, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.biome_mode")))
                .build();
        // This button and the category controls below are inactive while the biome is DISABLED.
        mode.field_22763 = rule.category() != VelvezaBiomeCompatibilitySettings.Selection.DISABLED;
        this.addDetailWidget(mode);

        y += 22;
        int arrowWidth = 24;
        // When the selection is not a category, such as AUTO, the detected category is shown
        // instead.
        VelvezaBiomeCompatibilitySettings.Selection category = rule.category().isCategory()
                ? rule.category()
                : entry.detectedCategory();
        class_4185 previousCategory = VelvezaUi.button(class_2561.method_43470("<"), button -> this.changeCategory(entry, -1))
                .bounds(this.detailX, y, arrowWidth, 20)
                .build();
        previousCategory.field_22763 = rule.category() != VelvezaBiomeCompatibilitySettings.Selection.DISABLED;
        this.addDetailWidget(previousCategory);
        // Clicking the category label steps forward, like the right arrow.
        class_4185 categoryButton = VelvezaUi.button(category(category), button -> this.changeCategory(entry, 1))
                .bounds(this.detailX + arrowWidth + 4, y, Math.max(40, this.detailWidth - arrowWidth * 2 - 8), 20)
                .tooltip(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.biome_category")))
                .build();
        categoryButton.field_22763 = rule.category() != VelvezaBiomeCompatibilitySettings.Selection.DISABLED;
        this.addDetailWidget(categoryButton);
        class_4185 nextCategory = VelvezaUi.button(class_2561.method_43470(">"), button -> this.changeCategory(entry, 1))
                .bounds(this.detailX + this.detailWidth - arrowWidth, y, arrowWidth, 20)
                .build();
        nextCategory.field_22763 = rule.category() != VelvezaBiomeCompatibilitySettings.Selection.DISABLED;
        this.addDetailWidget(nextCategory);

        y += 26;
        // Slider ranges: temperature -2 to 2, moisture 0 to 1, weight 0 to 4; each writes straight
        // into the settings copy through its handler.
        this.addDetailWidget(new BiomeRuleSlider(
                this.detailX,
                y,
                this.detailWidth,
                "screen.velveza.biome_temperature",
                rule.temperature(),
                -2.0f,
                2.0f,
                value -> VelvezaBiomeCompatibilitySettings.setTemperature(this.settings, entry, value)
        ));
        y += 22;
        this.addDetailWidget(new BiomeRuleSlider(
                this.detailX,
                y,
                this.detailWidth,
                "screen.velveza.biome_moisture",
                rule.moisture(),
                0.0f,
                1.0f,
                value -> VelvezaBiomeCompatibilitySettings.setMoisture(this.settings, entry, value)
        ));
        y += 22;
        this.addDetailWidget(new BiomeRuleSlider(
                this.detailX,
                y,
                this.detailWidth,
                "screen.velveza.biome_weight",
                rule.weight(),
                0.0f,
                4.0f,
                value -> VelvezaBiomeCompatibilitySettings.setWeight(this.settings, entry, value)
        ));
    }

    private void addGlobalWidgets() {
        // Starts at 252, below the 230 end of the per-biome rows; frequency sits at 274, so
        // content ends at 294.
        int y = 220 + 32;
        BiomeRuleSlider size = new BiomeRuleSlider(
                this.detailX,
                y,
                this.detailWidth,
                "screen.velveza.modded_biome_size",
                VelvezaBiomeCompatibilitySettings.moddedBiomeSize(this.settings),
                1.0f,
                4.0f,
                value -> VelvezaBiomeCompatibilitySettings.setModdedBiomeSize(this.settings, value)
        );
        size.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.modded_biome_size")));
        this.addDetailWidget(size);
        BiomeRuleSlider frequency = new BiomeRuleSlider(
                this.detailX,
                y + 22,
                this.detailWidth,
                "screen.velveza.modded_biome_frequency",
                VelvezaBiomeCompatibilitySettings.moddedBiomeFrequency(this.settings),
                0.0f,
                4.0f,
                value -> VelvezaBiomeCompatibilitySettings.setModdedBiomeFrequency(this.settings, value)
        );
        frequency.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.velveza.modded_biome_frequency")));
        this.addDetailWidget(frequency);
        this.detailContentBottom = y + 42;
    }

    /**
     * Registered both as a screen child and in detailWidgets so that scrolling can move it.
     */
    private void addDetailWidget(class_339 widget) {
        this.detailWidgets.add(widget);
        this.method_37063(widget);
    }

    private void scrollDetails(int amount) {
        // Example: maxDetailScroll 66 and offset 44 plus 22 gives 66; another 22 stays clamped at
        // 66.
        this.detailScroll = Math.max(0, Math.min(this.maxDetailScroll, this.detailScroll + amount));
        this.method_41843();
    }

    private void confirmResetAll() {
        // Opens a confirmation screen. Yes clears all stored rules, and either answer returns
        // here, which triggers a rebuild that shows the cleared state.
        this.field_22787.method_1507(new class_410(confirmed -> {
            if (confirmed) {
                VelvezaBiomeCompatibilitySettings.clear(this.settings);
            }
            this.field_22787.method_1507(this);
        }, class_2561.method_43471("screen.velveza.biome_reset_all"), class_2561.method_43471("screen.velveza.biome_reset_confirm")));
    }

    private void changePage(int direction) {
        // Clamped to the valid pages, so at an edge the page stays the same, but the selection
        // still moves to the first row of that page.
        this.page = Math.max(0, Math.min(this.page + direction, this.pageCount() - 1));
        int first = this.page * this.rowsPerPage;
        if (first < this.filtered.size()) {
            this.selectedBiome = this.filtered.get(first).biome();
        }
        this.detailScroll = 0;
        this.method_41843();
    }

    private void changeCategory(VelvezaBiomeCompatibilitySettings.Entry entry, int direction) {
        VelvezaBiomeCompatibilitySettings.Selection current = VelvezaBiomeCompatibilitySettings.selection(this.settings, entry.biome());
        // AUTO and DISABLED are not categories, so stepping starts from the detected category.
        VelvezaBiomeCompatibilitySettings.Selection base = current.isCategory() ? current : entry.detectedCategory();
        VelvezaBiomeCompatibilitySettings.setSelection(this.settings, entry.biome(), base.nextCategory(direction));
        this.method_41843();
    }

    private void finish() {
        // The handler gets its own copy, separate from the object this screen edits.
        this.applyHandler.accept(this.settings.deepCopy());
        this.field_22787.method_1507(this.parent);
    }

    private List<VelvezaBiomeCompatibilitySettings.Entry> filteredEntries() {
        // A biome matches on its id, its displayed name or its detected category name; an empty or
        // blank search matches all entries the source filter allows.
        String needle = this.search.trim().toLowerCase(Locale.ROOT);
        return this.entries.stream()
                .filter(this.sourceFilter::accepts)
                .filter(entry -> needle.isEmpty()
                        || entry.biome().toString().toLowerCase(Locale.ROOT).contains(needle)
                        || biomeName(entry).getString().toLowerCase(Locale.ROOT).contains(needle)
                        || entry.detectedCategory().serializedName().contains(needle))
                .toList();
    }

    /**
     * Falls back to the first visible entry when the selection was filtered out, so the detail
     * panel shows something whenever the list does.
     */
    private void ensureSelection() {
        if (this.filtered.isEmpty()) {
            this.selectedBiome = null;
        } else if (this.selectedBiome == null || this.filtered.stream().noneMatch(entry -> entry.biome().equals(this.selectedBiome))) {
            this.selectedBiome = this.filtered.getFirst().biome();
        }
    }

    /**
     * Returns null both with no selection and when the selected biome is not in the filtered list.
     */
    private VelvezaBiomeCompatibilitySettings.Entry currentEntry() {
        if (this.selectedBiome == null) {
            return null;
        }
        return this.filtered.stream()
                .filter(entry -> entry.biome().equals(this.selectedBiome))
                .findFirst()
                .orElse(null);
    }

    private int pageCount() {
        // Rounds up with at least one page; example: 19 entries at 9 rows give (19 + 8) / 9 = 3,
        // and 0 entries still give 1.
        return Math.max(1, (this.filtered.size() + this.rowsPerPage - 1) / this.rowsPerPage);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 14, VelvezaUi.TEXT);

        VelvezaBiomeCompatibilitySettings.Entry entry = this.currentEntry();
        if (entry == null) {
            VelvezaUi.paragraph(
                    graphics,
                    this.field_22793,
                    class_2561.method_43471("screen.velveza.no_matching_biomes"),
                    this.detailX,
                    96,
                    this.detailWidth,
                    this.field_22790 - 168,
                    VelvezaUi.MUTED
            );
        } else {
            VelvezaBiomeCompatibilitySettings.Rule rule = VelvezaBiomeCompatibilitySettings.rule(this.settings, entry);
            VelvezaUi.text(graphics, this.field_22793, biomeName(entry), this.detailX, 38, this.detailWidth, VelvezaUi.TEXT);
            VelvezaUi.text(graphics, this.field_22793, class_2561.method_43470(entry.biome().toString()), this.detailX, 56, this.detailWidth, VelvezaUi.MUTED);
            VelvezaUi.text(graphics, this.field_22793, class_2561.method_43469(
                    "screen.velveza.biome_detected_as", category(entry.detectedCategory())
            ), this.detailX, 76, this.detailWidth, VelvezaUi.MUTED);
            // The traits line uses a fixed y of 302 that does not scroll, so it is drawn only
            // unscrolled and on screens at least 410 high, where it lies below the detail rows.
            if (this.detailScroll == 0 && this.field_22790 >= 410) {
                String traits = entry.traits().isEmpty() ? "-" : String.join(", ", entry.traits());
                graphics.method_51440(
                        this.field_22793,
                        class_2561.method_43469("screen.velveza.biome_traits", traits),
                        this.detailX,
                        302,
                        this.detailWidth,
                        0x8FA6BA
                );
            }
            // Drawn at y 86, between the detected-category line and the first detail row at 96.
            if (rule.weight() <= 0.0f) {
                VelvezaUi.text(graphics, this.field_22793, class_2561.method_43471("screen.velveza.biome_zero_weight"), this.detailX, 86, this.detailWidth, VelvezaUi.WARNING);
            }
        }

        VelvezaUi.text(
                graphics,
                this.field_22793,
                class_2561.method_43469("screen.velveza.results_page", this.page + 1, this.pageCount(), this.filtered.size()),
                this.listX,
                this.field_22790 - 46,
                this.listWidth,
                VelvezaUi.MUTED
        );
        if (this.maxDetailScroll > 0) {
            VelvezaUi.text(
                    graphics,
                    this.field_22793,
                    class_2561.method_43471("screen.velveza.scroll_details"),
                    this.detailX + 30,
                    this.field_22790 - 58,
                    this.detailWidth - 60,
                    VelvezaUi.MUTED
            );
        }
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        VelvezaUi.background(graphics, this.field_22789, this.field_22790);
        // The panels reach from y 28 to height - 38, framing the list and the detail area.
        VelvezaUi.panel(graphics, 8, 28, this.listWidth + 16, this.field_22790 - 66);
        VelvezaUi.panel(graphics, this.detailX - 8, 28, this.detailWidth + 16, this.field_22790 - 66);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only wheel movement between y 62 and height - 38 is handled here. Over the details it
        // scrolls 22 pixels per notch; over the list it changes page. A negative amount moves down
        // or forward.
        if (verticalAmount != 0.0 && mouseY >= 62 && mouseY < this.field_22790 - 38) {
            if (mouseX >= this.detailX && mouseX < this.detailX + this.detailWidth) {
                this.scrollDetails(verticalAmount < 0.0 ? 22 : -22);
                return true;
            }
            if (mouseX >= this.listX && mouseX < this.listX + this.listWidth) {
                this.changePage(verticalAmount < 0.0 ? 1 : -1);
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25419() {
        // Compares JSON content, so edits that end up equal to the original close without a
        // prompt.
        if (this.settings.equals(this.originalSettings)) {
            this.field_22787.method_1507(this.parent);
        } else {
            this.field_22787.method_1507(new class_410(
                    confirmed -> this.field_22787.method_1507(confirmed ? this.parent : this),
                    class_2561.method_43471("screen.velveza.discard_title"),
                    class_2561.method_43471("screen.velveza.discard_confirm"),
                    class_2561.method_43471("screen.velveza.discard"),
                    class_2561.method_43471("gui.cancel")
            ));
        }
    }

    private static class_2561 enabledLabel(VelvezaBiomeCompatibilitySettings.Rule rule) {
        return class_2561.method_43471(rule.enabled() ? "screen.velveza.biome_enabled" : "screen.velveza.biome_disabled");
    }

    private static class_2561 modeLabel(VelvezaBiomeCompatibilitySettings.Selection mode) {
        return class_2561.method_43471(mode == VelvezaBiomeCompatibilitySettings.Selection.AUTO
                ? "screen.velveza.biome_mode_auto"
                : "screen.velveza.biome_mode_manual");
    }

    private static class_2561 category(VelvezaBiomeCompatibilitySettings.Selection category) {
        return class_2561.method_43471("screen.velveza.biome_category." + category.serializedName());
    }

    private static class_2561 biomeName(VelvezaBiomeCompatibilitySettings.Entry entry) {
        // Uses the biome translation key with the path as fallback, e.g. an id with path
        // misty_grove falls back to "misty grove".
        return class_2561.method_48321(
                "biome." + entry.biome().method_12836() + "." + entry.biome().method_12832(),
                entry.biome().method_12832().replace('_', ' ')
        );
    }

    /**
     * Anything outside the minecraft and velveza namespaces counts as modded.
     */
    static boolean isModded(VelvezaBiomeCompatibilitySettings.Entry entry) {
        String namespace = entry.biome().method_12836();
        return !namespace.equals("minecraft") && !namespace.equals("velveza");
    }

    private enum SourceFilter {
        ALL,
        MINECRAFT,
        VELVEZA,
        MODDED;

        private SourceFilter next() {
            // Cycles ALL, MINECRAFT, VELVEZA, MODDED and wraps back to ALL.
            return SourceFilter.values()[(this.ordinal() + 1) % SourceFilter.values().length];
        }

        private class_2561 label() {
            return class_2561.method_43471("screen.velveza.biome_source." + this.name().toLowerCase(Locale.ROOT));
        }

        private boolean accepts(VelvezaBiomeCompatibilitySettings.Entry entry) {
            String namespace = entry.biome().method_12836();
            return switch (this) {
                case ALL -> true;
                case MINECRAFT -> namespace.equals("minecraft");
                case VELVEZA -> namespace.equals("velveza");
                case MODDED -> isModded(entry);
            };
        }
    }

    /**
     * Maps the base slider's 0..1 position onto [minimum, maximum] and reports values rounded to
     * two decimals.
     */
    private final class BiomeRuleSlider extends VelvezaUi.Slider {
        private final String translationKey;
        private final float minimum;
        private final float maximum;
        private final Consumer<Float> changeHandler;

        private BiomeRuleSlider(
                int x,
                int y,
                int width,
                String translationKey,
                float current,
                float minimum,
                float maximum,
                Consumer<Float> changeHandler
        ) {
            // Converts the real value into a 0..1 position; e.g. temperature 0.5 in [-2, 2] gives
            // 2.5 / 4 = 0.625.
            super(x, y, width, 20, class_2561.method_43473(), (current - minimum) / (maximum - minimum));
            this.translationKey = translationKey;
            this.minimum = minimum;
            this.maximum = maximum;
            this.changeHandler = changeHandler;
            // Sets the label at construction so it shows the value before any drag.
            this.method_25346();
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43469(this.translationKey, String.format(Locale.ROOT, "%.2f", this.current())));
        }

        @Override
        protected void method_25344() {
            // Example: weight position 0.3337 gives 1.3348, reported as 1.33; the label is
            // refreshed with the current value.
            float current = Math.round(this.current() * 100.0f) / 100.0f;
            this.changeHandler.accept(current);
            this.method_25346();
        }

        private float current() {
            // field_22753 is the normalized position from 0 to 1; e.g. 0.625 in [-2, 2] gives -2 +
            // 4 * 0.625 = 0.5.
            return this.minimum + (this.maximum - this.minimum) * (float) this.field_22753;
        }
    }
}
