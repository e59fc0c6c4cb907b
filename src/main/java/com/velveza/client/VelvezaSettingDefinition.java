/*
 * Builds a fixed, sorted catalogue of world-customization settings, and reads, writes and clears
 * each one inside a nested JsonObject by its dotted path. The catalogue is built once when the
 * class loads. createAll walks the public fields of a fresh Settings instance by reflection and
 * turns each leaf into a boolean, integer, decimal or choice definition, with a category taken
 * from its path prefix. It then adds hand-written entries, drops two paths and sorts by category,
 * then path. The value, set and reset methods share the find, set and remove helpers, which treat
 * each dot as a step into a nested object; reset also prunes parent objects left empty.
 */
package com.velveza.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velveza.engine.serialization.annotation.Comment;
import com.velveza.engine.serialization.annotation.Range;
import com.velveza.engine.serialization.annotation.Serializable;
import com.velveza.engine.settings.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Stable metadata for one advanced world-customization setting. */
public record VelvezaSettingDefinition(Category category, String path, Kind kind, double minimum,
        double maximum, double step, JsonPrimitive defaultValue, List<String> choices,
        String description) {
    /**
     * Built once in the static initializer; all() hands out this same unmodifiable list on every
     * call.
     */
    private static final List<VelvezaSettingDefinition> ALL = createAll();

    public VelvezaSettingDefinition {
        // Copies choices into an unmodifiable list, so later edits to the caller's list don't
        // reach the definition; List.copyOf throws on a null list or a null element.
        choices = List.copyOf(choices);
    }

    public static List<VelvezaSettingDefinition> all() {
        return ALL;
    }

    /** Returns the current value from the settings, or the default when untouched. */
    public JsonPrimitive value(JsonObject settings) {
        // find returns null when any segment is missing or passes through a non-object. A stored
        // object, array or JSON null also falls back to defaultValue.
        JsonElement current = find(settings, path);
        return current != null && current.isJsonPrimitive() ? current.getAsJsonPrimitive() : defaultValue;
    }

    public void set(JsonObject settings, boolean value) {
        set(settings, path, new JsonPrimitive(value));
    }

    public void set(JsonObject settings, double value) {
        // Clamps into [minimum, maximum] first. With a range of 0..64, 70 becomes 64 and -3
        // becomes 0.
        double bounded = Math.max(minimum, Math.min(maximum, value));
        // INTEGER rounds half up to the nearest int, so 12.5 is stored as 13.
        if (kind == Kind.INTEGER) {
            set(settings, path, new JsonPrimitive((int) Math.round(bounded)));
        } else {
            // Other kinds snap to a multiple of step counted from zero, not from minimum. With
            // step 0.05, 1.23 gives round(24.6) * 0.05 = 25 * 0.05, about 1.25, subject to
            // floating-point error. A step of zero or less keeps the clamped value as is.
            double quantized = step <= 0.0 ? bounded : Math.round(bounded / step) * step;
            set(settings, path, new JsonPrimitive(quantized));
        }
    }

    /**
     * Like the other setters, this creates any missing intermediate objects along the path.
     */
    public void set(JsonObject settings, String value) {
        set(settings, path, new JsonPrimitive(value));
    }

    public void reset(JsonObject settings) {
        // Removes the leaf and then any parent objects left empty, so afterwards value() reports
        // defaultValue.
        remove(settings, path);
    }

    /**
     * Takes the text after the last dot, inserts a space before each uppercase letter except the
     * first, then capitalises the first character. "miscellaneous.biomeBlendRadius" gives "Biome
     * Blend Radius", while "peak_extension" keeps its underscore and gives "Peak_extension". A
     * path ending in a dot leaves an empty name, so the whole path is returned.
     */
    public String labelFallback() {
        String name = path.substring(path.lastIndexOf('.') + 1);
        StringBuilder label = new StringBuilder();
        for (int index = 0; index < name.length(); index++) {
            char character = name.charAt(index);
            if (index > 0 && Character.isUpperCase(character)) {
                label.append(' ');
            }
            label.append(character);
        }
        if (label.isEmpty()) {
            return path;
        }
        label.setCharAt(0, Character.toUpperCase(label.charAt(0)));
        return label.toString();
    }

    /**
     * Only the last path segment is used, so two paths ending in the same name share one
     * translation key.
     */
    public String translationKey() {
        return "screen.velveza.setting." + path.substring(path.lastIndexOf('.') + 1);
    }

    private static List<VelvezaSettingDefinition> createAll() {
        List<VelvezaSettingDefinition> definitions = new ArrayList<>();
        // Reflection reads a freshly constructed Settings, so each generated defaultValue is that
        // constructor's field value.
        collect(new Settings(), Settings.class, "", definitions);

        // Hand-written entries carry their own categories, defaults and ranges, including CAVES,
        // which category() never returns. No duplicate check is made, so a path already produced
        // by reflection would appear twice.
        definitions.add(integer(Category.CAVES, "vertical_profile.peak_extension", 64, 0, 64,
                "Extra height available to mountain, volcano and Torridonian peaks."));
        definitions.add(choice(Category.CAVES, "vertical_profile.cave_mode", "velveza_balanced",
                List.of("velveza_balanced", "vanilla_1_21"),
                "Selects the stable Velveza aquifer profile or standard 1.21 caves."));
        definitions.add(decimal(Category.CAVES, "vertical_profile.upper_aquifer_frequency", 0.5,
                0.0, 1.0, 0.01, "Controls how frequently groundwater basins appear."));
        definitions.add(integer(Category.CLIMATE, "miscellaneous.biomeBlendRadius", 20, 0, 64,
                "Width of the deterministic transition band between neighbouring biome regions."));
        definitions.add(decimal(Category.CLIMATE, globalBiomePath("moddedBiomeSize"), 1.0, 1.0, 4.0,
                0.05, "Scales the horizontal size of surface biomes supplied by other mods."));
        definitions.add(decimal(Category.CLIMATE, globalBiomePath("moddedBiomeFrequency"), 1.0,
                0.0, 4.0, 0.05,
                "Scales how frequently compatible surface biomes from other mods are selected."));
        definitions.add(bool(Category.FEATURES,
                "miscellaneous.structureTerrainAdaptation", true,
                "Lets surface structures gently shape their surrounding terrain."));
        definitions.add(bool(Category.FEATURES,
                "miscellaneous.riverStructureProtection", true,
                "Keeps village roads and structure foundations from blocking active river channels."));
        definitions.add(bool(Category.FEATURES, "miscellaneous.strataDecorator", true,
                "Adds regional stone strata below the surface."));
        definitions.add(bool(Category.FEATURES, "miscellaneous.erosionDecorator", true,
                "Adds slope-aware erosion and sediment materials."));
        definitions.add(bool(Category.FEATURES, "miscellaneous.naturalSnowDecorator", true,
                "Adds persistent high-altitude snow where the climate is cold enough."));
        definitions.add(bool(Category.FEATURES, "miscellaneous.customBiomeFeatures", true,
                "Enables Velveza trees, shrubs, sediments and contextual biome features."));
        definitions.add(bool(Category.WORLD, "experimental.terrain_overhaul", true,
                "Uses the TerraForged 0.3-style cellular continents and Terrain Blender."));
        definitions.add(bool(Category.FEATURES, "experimental.vegetation_v3", true,
                "Uses the adaptive vegetation distribution profile."));
        // Runs after the manual entries, so these two paths are excluded whichever source produced
        // them.
        definitions.removeIf(definition -> definition.path.equals("world.properties.worldHeight")
                || definition.path.equals("world.properties.seaLevel"));
        // Sorts by Category declaration order, then by path using String's case-sensitive
        // ordering.
        definitions.sort(Comparator.comparing((VelvezaSettingDefinition definition) -> definition.category.ordinal())
                .thenComparing(VelvezaSettingDefinition::path));
        return List.copyOf(definitions);
    }

    private static String globalBiomePath(String name) {
        return "miscellaneous." + name;
    }

    private static void collect(Object owner, Class<?> type, String prefix,
            List<VelvezaSettingDefinition> output) {
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                continue;
            }
            String path = prefix.isEmpty() ? field.getName() : prefix + "." + field.getName();
            Object value;
            try {
                value = field.get(owner);
            } catch (IllegalAccessException error) {
                throw new IllegalStateException("Could not inspect setting " + path, error);
            }
            Class<?> fieldType = field.getType();
            if (fieldType.isAnnotationPresent(Serializable.class)) {
                // A null nested group contributes no definitions.
                if (value != null) {
                    collect(value, fieldType, path, output);
                }
            } else {
                Category category = category(path);
                String description = description(field, path);
                Range range = field.getAnnotation(Range.class);
                if (fieldType == boolean.class || fieldType == Boolean.class) {
                    // Boolean.TRUE.equals treats a null Boolean as false.
                    output.add(bool(category, path, Boolean.TRUE.equals(value), description));
                } else if (fieldType.isEnum()) {
                    List<String> choices = Arrays.stream(fieldType.getEnumConstants())
                            .map(constant -> ((Enum<?>) constant).name()).toList();
                    // The current constant's name becomes the default; a null enum value throws
                    // NullPointerException during class initialization.
                    output.add(choice(category, path, ((Enum<?>) value).name(), choices, description));
                } else if (fieldType == int.class || fieldType == Integer.class
                        || fieldType == long.class || fieldType == Long.class) {
                    // Without @Range the bounds are -10,000..10,000. Long values are narrowed to
                    // int by intValue.
                    double minimum = range == null ? -10_000 : range.min();
                    double maximum = range == null ? 10_000 : range.max();
                    output.add(integer(category, path, ((Number) value).intValue(), minimum, maximum, description));
                } else if (fieldType == float.class || fieldType == Float.class
                        || fieldType == double.class || fieldType == Double.class) {
                    double minimum = range == null ? -10_000 : range.min();
                    double maximum = range == null ? 10_000 : range.max();
                    double span = maximum - minimum;
                    // The step grows with the span: 0..1 gets 0.01, 0..10 gets 0.05, and the
                    // default span of 20,000 gets 0.1.
                    double step = span <= 2 ? 0.01 : span <= 20 ? 0.05 : 0.1;
                    output.add(decimal(category, path, ((Number) value).doubleValue(), minimum, maximum, step, description));
                }
            }
        }
    }

    /**
     * Prefixes are tested from most to least specific, so "world.continent.x" lands in CONTINENTS
     * before the broader "world." test. Anything unmatched goes to FEATURES, and CAVES, BIOMES and
     * ADVANCED are never returned here.
     */
    private static Category category(String path) {
        if (path.startsWith("world.continent.")) {
            return Category.CONTINENTS;
        }
        if (path.startsWith("world.")) {
            return Category.WORLD;
        }
        if (path.startsWith("climate.")) {
            return Category.CLIMATE;
        }
        if (path.startsWith("terrain.general.")) {
            return Category.TERRAIN;
        }
        if (path.startsWith("terrain.")) {
            return Category.TERRAIN_TYPES;
        }
        if (path.startsWith("rivers.lakes.") || path.startsWith("rivers.wetlands.")) {
            return Category.LAKES_AND_WETLANDS;
        }
        if (path.startsWith("rivers.")) {
            return Category.RIVERS;
        }
        if (path.startsWith("filters.")) {
            return Category.EROSION;
        }
        return Category.FEATURES;
    }

    private static String description(Field field, String path) {
        Comment comment = field.getAnnotation(Comment.class);
        // Multi-part @Comment values are joined with single spaces. With no annotation, or an
        // empty one, the path itself is the description.
        return comment == null || comment.value().length == 0 ? path : String.join(" ", comment.value());
    }

    private static VelvezaSettingDefinition bool(Category category, String path, boolean fallback,
            String description) {
        return new VelvezaSettingDefinition(category, path, Kind.BOOLEAN, 0, 1, 1,
                new JsonPrimitive(fallback), List.of(), description);
    }

    private static VelvezaSettingDefinition integer(Category category, String path, int fallback,
            double minimum, double maximum, String description) {
        return new VelvezaSettingDefinition(category, path, Kind.INTEGER, minimum, maximum, 1,
                new JsonPrimitive(fallback), List.of(), description);
    }

    private static VelvezaSettingDefinition decimal(Category category, String path, double fallback,
            double minimum, double maximum, double step, String description) {
        return new VelvezaSettingDefinition(category, path, Kind.DECIMAL, minimum, maximum, step,
                new JsonPrimitive(fallback), List.of(), description);
    }

    private static VelvezaSettingDefinition choice(Category category, String path, String fallback,
            List<String> choices, String description) {
        // The range spans the choice indices: two choices give 0..1, and an empty list gives 0..0
        // rather than -1.
        return new VelvezaSettingDefinition(category, path, Kind.CHOICE, 0, Math.max(0, choices.size() - 1),
                1, new JsonPrimitive(fallback), choices, description);
    }

    private static JsonElement find(JsonObject root, String path) {
        // Splits on an escaped dot, since split takes a regex; a path with no dots yields one
        // segment.
        String[] parts = path.split("\\.");
        JsonElement current = root;
        for (String part : parts) {
            if (current == null || !current.isJsonObject()) {
                return null;
            }
            // A missing key yields null, which the next pass or the final return hands back.
            current = current.getAsJsonObject().get(part);
        }
        return current;
    }

    private static void set(JsonObject root, String path, JsonPrimitive value) {
        String[] parts = path.split("\\.");
        JsonObject current = root;
        for (int index = 0; index < parts.length - 1; index++) {
            JsonElement child = current.get(parts[index]);
            // A missing segment, or one holding a primitive or array, is replaced by a new empty
            // object, discarding the old value.
            if (child != null && child.isJsonObject()) {
                current = child.getAsJsonObject();
            } else {
                JsonObject created = new JsonObject();
                current.add(parts[index], created);
                current = created;
            }
        }
        // add overwrites any existing value under the leaf key.
        current.add(parts[parts.length - 1], value);
    }

    private static void remove(JsonObject root, String path) {
        String[] parts = path.split("\\.");
        // parents holds root followed by each object along the path, so parents.get(i) is the
        // object reached after i segments.
        List<JsonObject> parents = new ArrayList<>();
        JsonObject current = root;
        parents.add(current);
        for (int index = 0; index < parts.length - 1; index++) {
            JsonElement child = current.get(parts[index]);
            if (child == null || !child.isJsonObject()) {
                // The path is broken, so there is nothing to remove and the tree is left
                // unchanged.
                return;
            }
            current = child.getAsJsonObject();
            parents.add(current);
        }
        current.remove(parts[parts.length - 1]);
        // Walks back up, removing each now-empty object from its parent and stopping at the first
        // non-empty one; root is never removed. For "a.b.c", emptying b removes "b" from a, then
        // removes "a" from root if a is now empty too.
        for (int index = parents.size() - 1; index > 0; index--) {
            JsonObject object = parents.get(index);
            if (!object.isEmpty()) {
                break;
            }
            parents.get(index - 1).remove(parts[index - 1]);
        }
    }

    public enum Kind {
        BOOLEAN,
        INTEGER,
        DECIMAL,
        CHOICE
    }

    /**
     * Declaration order sets the order of all(), since createAll sorts by ordinal.
     */
    public enum Category {
        WORLD("world"),
        CONTINENTS("continents"),
        TERRAIN("terrain"),
        TERRAIN_TYPES("terrain_types"),
        CLIMATE("climate"),
        RIVERS("rivers"),
        LAKES_AND_WETLANDS("lakes_wetlands"),
        EROSION("erosion"),
        CAVES("caves"),
        FEATURES("features"),
        BIOMES("biomes"),
        ADVANCED("advanced");

        private final String id;

        Category(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * The id forms keys such as "screen.velveza.category.caves".
         */
        public String translationKey() {
            return "screen.velveza.category." + id;
        }
    }
}
