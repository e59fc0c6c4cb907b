/*
 * Splits one category's setting definitions into pages of at most a requested number of rows for
 * display. Most categories are cut into consecutive slices. TERRAIN_TYPES, RIVERS and
 * LAKES_AND_WETLANDS are instead grouped by settingGroupId, ordered by a preferred group list, and
 * each group is preceded by a heading row. A group that fits on a page together with its heading
 * stays on one page. A larger group is split across pages that each repeat the heading.
 */
package com.velveza.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class VelvezaSettingPageLayout {
    private VelvezaSettingPageLayout() {
    }

    /**
     * An empty input yields no pages. Rows per page are raised to at least 2 for grouped
     * categories, so a page always fits a heading plus one setting, and to at least 1 otherwise; a
     * zero or negative step would make the slicing loops never end.
     */
    static List<Page> paginate(VelvezaSettingDefinition.Category category,
            List<VelvezaSettingDefinition> definitions, int requestedRowsPerPage) {
        if (definitions.isEmpty()) {
            return List.of();
        }
        int rowsPerPage = Math.max(usesSectionHeadings(category) ? 2 : 1, requestedRowsPerPage);
        if (!usesSectionHeadings(category)) {
            return paginateFlat(definitions, rowsPerPage);
        }
        return paginateGrouped(category, definitions, rowsPerPage);
    }

    /**
     * Returns the second path segment, so "terrain.mountains.height" gives "mountains". Paths with
     * fewer than three segments, or an empty second segment as in "terrain..x", give "other";
     * definitions outside TERRAIN_TYPES give null.
     */
    static String terrainGroupId(VelvezaSettingDefinition definition) {
        if (definition.category() != VelvezaSettingDefinition.Category.TERRAIN_TYPES) {
            return null;
        }
        String path = definition.path();
        int firstSeparator = path.indexOf('.');
        int secondSeparator = firstSeparator < 0 ? -1 : path.indexOf('.', firstSeparator + 1);
        if (firstSeparator < 0 || secondSeparator <= firstSeparator + 1) {
            return "other";
        }
        return path.substring(firstSeparator + 1, secondSeparator);
    }

    /**
     * RIVERS paths outside mainRivers and branchRivers fall into "river_network". Categories
     * without sections return null.
     */
    static String settingGroupId(VelvezaSettingDefinition definition) {
        return switch (definition.category()) {
            case TERRAIN_TYPES -> terrainGroupId(definition);
            case RIVERS -> {
                String path = definition.path();
                if (path.startsWith("rivers.mainRivers.")) {
                    yield "main_rivers";
                }
                if (path.startsWith("rivers.branchRivers.")) {
                    yield "tributaries";
                }
                yield "river_network";
            }
            case LAKES_AND_WETLANDS -> definition.path().startsWith("rivers.lakes.")
                    ? "lakes"
                    : definition.path().startsWith("rivers.wetlands.") ? "wetlands" : "other";
            default -> null;
        };
    }

    private static boolean usesSectionHeadings(VelvezaSettingDefinition.Category category) {
        return category == VelvezaSettingDefinition.Category.TERRAIN_TYPES
                || category == VelvezaSettingDefinition.Category.RIVERS
                || category == VelvezaSettingDefinition.Category.LAKES_AND_WETLANDS;
    }

    private static List<Page> paginateFlat(List<VelvezaSettingDefinition> definitions, int rowsPerPage) {
        List<Page> pages = new ArrayList<>();
        for (int first = 0; first < definitions.size(); first += rowsPerPage) {
            int end = Math.min(definitions.size(), first + rowsPerPage);
            List<Row> rows = definitions.subList(first, end).stream().map(Row::setting).toList();
            pages.add(new Page(rows));
        }
        return List.copyOf(pages);
    }

    private static List<Page> paginateGrouped(VelvezaSettingDefinition.Category category,
            List<VelvezaSettingDefinition> definitions, int rowsPerPage) {
        // LinkedHashMap keeps first-appearance order, which orderedGroupIds uses for groups
        // missing from its preferred list.
        Map<String, List<VelvezaSettingDefinition>> groups = new LinkedHashMap<>();
        for (VelvezaSettingDefinition definition : definitions) {
            groups.computeIfAbsent(settingGroupId(definition), ignored -> new ArrayList<>()).add(definition);
        }

        List<Page> pages = new ArrayList<>();
        List<Row> current = new ArrayList<>();
        for (String groupId : orderedGroupIds(category, groups)) {
            List<VelvezaSettingDefinition> group = groups.get(groupId);
            // The heading counts as one row of the section.
            int sectionSize = group.size() + 1;
            if (sectionSize <= rowsPerPage) {
                // A section that fits is never split. If it doesn't fit in what is left of the
                // current page, that page is closed first: with 6 rows per page, a page already
                // holding 4 rows closes before a 2-setting group, which needs 3 rows.
                if (!current.isEmpty() && current.size() + sectionSize > rowsPerPage) {
                    pages.add(new Page(current));
                    current = new ArrayList<>();
                }
                current.add(Row.heading(groupId));
                group.stream().map(Row::setting).forEach(current::add);
                continue;
            }

            // An oversized group always starts on a fresh page and emits its pages directly, so
            // the following group also starts a new page.
            if (!current.isEmpty()) {
                pages.add(new Page(current));
                current = new ArrayList<>();
            }
            // With 5 rows per page, a 9-setting group gives pages of 4, 4 and 1 settings, each
            // under its own heading.
            int settingsPerPage = rowsPerPage - 1;
            for (int first = 0; first < group.size(); first += settingsPerPage) {
                int end = Math.min(group.size(), first + settingsPerPage);
                List<Row> rows = new ArrayList<>();
                rows.add(Row.heading(groupId));
                group.subList(first, end).stream().map(Row::setting).forEach(rows::add);
                pages.add(new Page(rows));
            }
        }
        // Flushes the last, partly filled page.
        if (!current.isEmpty()) {
            pages.add(new Page(current));
        }
        return List.copyOf(pages);
    }

    private static List<String> orderedGroupIds(VelvezaSettingDefinition.Category category,
            Map<String, List<VelvezaSettingDefinition>> groups) {
        // Known groups come first in this fixed order. Groups not named here, such as "other",
        // follow in first-seen order.
        List<String> preferred = switch (category) {
            case TERRAIN_TYPES -> List.of("badlands", "dales", "hills", "islands", "mountains", "plains", "plateau",
                    "steppe", "torridonian", "volcano");
            case RIVERS -> List.of("river_network", "main_rivers", "tributaries");
            case LAKES_AND_WETLANDS -> List.of("lakes", "wetlands");
            default -> List.of();
        };
        List<String> ordered = new ArrayList<>();
        preferred.stream().filter(groups::containsKey).forEach(ordered::add);
        groups.keySet().stream()
                .filter(group -> !ordered.contains(group))
                .forEach(ordered::add);
        return List.copyOf(ordered);
    }

    record Page(List<Row> rows) {
        Page {
            rows = List.copyOf(rows);
        }
    }

    /**
     * The factories set exactly one of headingId and definition, and isHeading checks only
     * headingId.
     */
    record Row(String headingId, VelvezaSettingDefinition definition) {
        static Row heading(String headingId) {
            return new Row(headingId, null);
        }

        static Row setting(VelvezaSettingDefinition definition) {
            return new Row(null, definition);
        }

        boolean isHeading() {
            return headingId != null;
        }
    }
}
