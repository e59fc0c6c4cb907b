/*
 * Filters the full setting catalogue for the settings screen. A blank query limits results to the
 * given category, while any non-blank query searches every category. modifiedOnly further keeps
 * only settings whose stored value differs from their default.
 */
package com.velveza.client;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;

final class VelvezaSettingSearch {
    private VelvezaSettingSearch() {
    }

    static List<VelvezaSettingDefinition> find(VelvezaSettingDefinition.Category category,
            String query, boolean modifiedOnly, JsonObject settings) {
        String needle = query.strip().toLowerCase(Locale.ROOT);
        return VelvezaSettingDefinition.all().stream()
                .filter(definition -> !needle.isEmpty() || definition.category() == category)
                .filter(definition -> !modifiedOnly || isModified(definition, settings))
                .filter(definition -> matches(definition, needle))
                .toList();
    }

    static boolean isModified(VelvezaSettingDefinition definition, JsonObject settings) {
        // Uses JsonPrimitive equality, so a value explicitly written equal to its default counts
        // as unmodified.
        return !definition.value(settings).equals(definition.defaultValue());
    }

    private static boolean matches(VelvezaSettingDefinition definition, String needle) {
        if (needle.isEmpty()) {
            return true;
        }
        String group = VelvezaSettingPageLayout.settingGroupId(definition);
        // Matching is a case-insensitive substring test on one joined string. It holds the path,
        // fallback label, description, the label and tooltip resolved through
        // class_2561.method_48321 with those fallbacks, the category name and, for grouped
        // settings, the group id and its translated name. A query can therefore match text
        // spanning two adjacent parts.
        String searchable = definition.path()
                + " " + definition.labelFallback()
                + " " + definition.description()
                + " " + class_2561.method_48321(definition.translationKey(), definition.labelFallback()).getString()
                + " " + class_2561.method_48321(definition.translationKey() + ".tooltip", definition.description()).getString()
                + " " + class_2561.method_43471(definition.category().translationKey()).getString()
                + (group == null ? "" : " " + group + " "
                        + class_2561.method_43471("screen.velveza.settings_group." + group).getString());
        return searchable.toLowerCase(Locale.ROOT).contains(needle);
    }
}
