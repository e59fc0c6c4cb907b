/*
 * Manages Velveza presets: read-only built-ins loaded from classpath JSON, and editable local JSON
 * files under the config directory. initialize creates the presets and datapacks folders and
 * copies legacy TerraForged presets in once, leaving a marker file behind. Every load goes through
 * parse or convertLegacy. Both rename old structure keys and fill in missing modern defaults on a
 * copy before building a VelvezaPreset. resolve turns inline settings, or the first loadable of
 * several preset ids, into VelvezaSettings. save, delete and importPreset change the local folder,
 * and each write goes through a temp file and a move.
 */
package com.velveza.preset;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velveza.Velveza;
import com.velveza.worldgen.VelvezaSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Built-in presets load from the classpath under "velveza:" ids. Local presets are JSON files in
 * config/velveza/presets under "local:" ids.
 */
public final class PresetRepository {

    /**
     * loadAll lists built-ins in this order, because it uses a LinkedHashMap. Each name is read
     * from /data/velveza/presets/<name>.json on the classpath.
     */
    public static final List<String> BUILTIN_IDS = List.of(
            "default", "beautiful", "huge_biomes", "lite", "vanilla_ish");

    /** Built-in presets that can be found by id but are not listed by {@link #loadAll()}. */
    private static final Set<String> COMPATIBILITY_BUILTIN_IDS = Set.of("experimental_caves");

    /**
     * Shared by reading and writing. Pretty printing and the lack of HTML escaping only shape the
     * files that writeAtomically produces.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Maps old singular structure keys to the plural names that migrateStructures moves their
     * values to; for example, minecraft:igloo becomes minecraft:igloos.
     */
    private static final Map<String, String> STRUCTURE_SET_RENAMES = Map.ofEntries(
            Map.entry("minecraft:buried_treasure", "minecraft:buried_treasures"),
            Map.entry("minecraft:desert_pyramid", "minecraft:desert_pyramids"),
            Map.entry("minecraft:igloo", "minecraft:igloos"),
            Map.entry("minecraft:jungle_pyramid", "minecraft:jungle_temples"),
            Map.entry("minecraft:mansion", "minecraft:woodland_mansions"),
            Map.entry("minecraft:mineshaft", "minecraft:mineshafts"),
            Map.entry("minecraft:monument", "minecraft:ocean_monuments"),
            Map.entry("minecraft:ocean_ruin", "minecraft:ocean_ruins"),
            Map.entry("minecraft:pillager_outpost", "minecraft:pillager_outposts"),
            Map.entry("minecraft:ruined_portal", "minecraft:ruined_portals"),
            Map.entry("minecraft:shipwreck", "minecraft:shipwrecks"),
            Map.entry("minecraft:swamp_hut", "minecraft:swamp_huts"),
            Map.entry("minecraft:village", "minecraft:villages"));

    /**
     * All paths are fixed when the repository is built, and nothing is created on disk until
     * initialize or a write.
     */
    private final Path velvezaDirectory;
    private final Path presetsDirectory;
    private final Path datapacksDirectory;
    private final Path legacyPresetsDirectory;
    private final Path migrationMarker;

    public PresetRepository(Path configDirectory) {
        this.velvezaDirectory = configDirectory.resolve("velveza");
        this.presetsDirectory = velvezaDirectory.resolve("presets");
        this.datapacksDirectory = velvezaDirectory.resolve("datapacks");
        // Legacy presets are read from a terraforged/presets folder beside the velveza folder, not
        // from inside it.
        this.legacyPresetsDirectory = configDirectory.resolve("terraforged").resolve("presets");
        // Once this file exists, migration is skipped for good, whether or not any file converted.
        this.migrationMarker = velvezaDirectory.resolve(".terraforged-presets-migrated");
    }

    /**
     * Both folders are created before migration, so converted presets land in an existing
     * presetsDirectory. If listing the legacy folder or writing the marker throws, the IOException
     * propagates and no marker is written.
     */
    public MigrationReport initialize() throws IOException {
        Files.createDirectories(presetsDirectory);
        Files.createDirectories(datapacksDirectory);
        return migrateLegacyPresetsOnce();
    }

    public Path presetsDirectory() { return presetsDirectory; }

    public Path datapacksDirectory() { return datapacksDirectory; }

    /**
     * Built-ins come first, then local files in directory-stream order, which is not sorted. A
     * missing built-in or a malformed local file throws, so one bad file fails the whole call.
     * Local files must already be in the current format, because read uses parse and not readAny.
     * A local id keeps the file name's case and loses only the last extension, so My.Preset.json
     * is listed as local:My.Preset.
     */
    public Map<String, VelvezaPreset> loadAll() throws IOException {
        Map<String, VelvezaPreset> presets = new LinkedHashMap<>();
        for (String id : BUILTIN_IDS) {
            presets.put("velveza:" + id, loadBuiltin(id));
        }
        if (Files.isDirectory(presetsDirectory)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(presetsDirectory, "*.json")) {
                for (Path file : files) {
                    String id = stripExtension(file.getFileName().toString());
                    presets.put("local:" + id, read(file, false));
                }
            }
        }
        return presets;
    }

    public Optional<VelvezaPreset> find(String id) throws IOException {
        // A local id is first looked up as loadAll lists it, by its file name as it stands. Other
        // ids are trimmed and lowercased. A null or blank id goes through safeFileName and ends up
        // looking for "preset.json".
        String normalized = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
        // A built-in name outside both id sets gives an empty result rather than an exception.
        // velveza:experimental_caves is found here even though loadAll never lists it.
        if (normalized.startsWith("velveza:")) {
            String name = normalized.substring("velveza:".length());
            return BUILTIN_IDS.contains(name) || COMPATIBILITY_BUILTIN_IDS.contains(name)
                    ? Optional.of(loadBuiltin(name)) : Optional.empty();
        }
        if (normalized.startsWith("local:")) {
            normalized = normalized.substring("local:".length());
        }
        // listedFile gets the raw id, so a file listed as local:My Preset is still found. The
        // lowercased and sanitized name, here my_preset.json, is only the fallback.
        Path listed = listedFile(id);
        Path file = listed != null ? listed : presetsDirectory.resolve(safeFileName(normalized) + ".json").normalize();
        // Only a regular file inside presetsDirectory is read; any other path gives an empty
        // result.
        if (file.startsWith(presetsDirectory) && Files.isRegularFile(file)) {
            return Optional.of(read(file, false));
        }
        return Optional.empty();
    }

    /**
     * Non-empty inline settings win outright, and an empty object counts as absent. Otherwise each
     * non-blank candidate is tried in order, and the first preset found supplies a snapshot.
     * Example: requested local:gone with a blank configured preset logs one warning, skips the
     * blank, and returns the snapshot of velveza:default.
     */
    public VelvezaSettings resolve(JsonObject inlineSettings,
                                   String requestedPreset,
                                   String configuredPreset) {
        if (inlineSettings != null && !inlineSettings.isEmpty()) {
            return new VelvezaSettings(inlineSettings);
        }

        List<String> candidates = List.of(
                requestedPreset == null ? "" : requestedPreset,
                configuredPreset == null ? "" : configuredPreset,
                "velveza:default");
        for (String candidate : candidates) {
            if (candidate.isBlank()) {
                continue;
            }
            // RuntimeException is caught as well, because a file with the wrong format_version
            // fails in the VelvezaPreset constructor with IllegalArgumentException. That is not an
            // IOException.
            try {
                Optional<VelvezaPreset> preset = find(candidate);
                if (preset.isPresent()) {
                    return preset.get().snapshot();
                }
                Velveza.LOGGER.warn("Unknown Velveza preset '{}'; trying the next fallback", candidate);
            } catch (IOException | RuntimeException exception) {
                Velveza.LOGGER.warn("Could not load Velveza preset '{}'; trying the next fallback", candidate, exception);
            }
        }
        // This is reached only when even "velveza:default" cannot be loaded.
        return VelvezaSettings.DEFAULT;
    }

    /**
     * Refuses read-only presets such as the built-ins. The id is sanitized but a local: prefix is
     * not stripped, so save("My Preset!", p) writes my_preset.json and returns local:my_preset,
     * while local:x becomes local_x. An existing file with that name is replaced, unlike
     * importPreset.
     */
    public String save(String id, VelvezaPreset preset) throws IOException {
        if (preset.readOnly()) {
            throw new IllegalArgumentException("A read-only preset cannot be saved as a local preset");
        }
        String safeId = safeFileName(id);
        writeAtomically(presetsDirectory.resolve(safeId + ".json"), toJson(preset));
        return "local:" + safeId;
    }

    /**
     * Resolves the file the same way find does. A velveza: id throws instead of returning false,
     * and the result is false when nothing exists at the resolved path.
     */
    public boolean delete(String id) throws IOException {
        String normalized = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("velveza:")) {
            throw new IllegalArgumentException("Built-in presets are read-only");
        }
        if (normalized.startsWith("local:")) {
            normalized = normalized.substring("local:".length());
        }
        Path listed = listedFile(id);
        Path file = listed != null ? listed : presetsDirectory.resolve(safeFileName(normalized) + ".json").normalize();
        // Here a path outside the folder throws, whereas find just returns an empty result.
        if (!file.startsWith(presetsDirectory)) {
            throw new IllegalArgumentException("Invalid preset path");
        }
        return Files.deleteIfExists(file);
    }

    /**
     * readAny accepts both current and legacy files, and uniqueDestination means an existing file
     * is never overwritten. Example: importing Foo.json with no preferred id into a folder that
     * holds foo.json writes foo-imported-1.json. The chosen file name is not returned.
     */
    public VelvezaPreset importPreset(Path source, String preferredId) throws IOException {
        VelvezaPreset preset = readAny(source, false);
        String baseId = safeFileName(preferredId == null || preferredId.isBlank()
                ? stripExtension(source.getFileName().toString())
                : preferredId);
        Path destination = uniqueDestination(baseId);
        writeAtomically(destination, toJson(preset));
        return preset;
    }

    private MigrationReport migrateLegacyPresetsOnce() throws IOException {
        // A missing legacy folder writes no marker, so this check runs again on every initialize.
        if (Files.exists(migrationMarker) || !Files.isDirectory(legacyPresetsDirectory)) {
            return new MigrationReport(0, 0, List.of());
        }

        int converted = 0;
        int failed = 0;
        List<String> warnings = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(legacyPresetsDirectory, "*.json")) {
            for (Path source : files) {
                // A failure on one file is counted and logged, and the loop moves on to the next
                // file.
                try {
                    VelvezaPreset preset = readAny(source, false);
                    // uniqueDestination keeps a converted file from replacing a local preset that
                    // already exists.
                    Path destination = uniqueDestination(safeFileName(stripExtension(source.getFileName().toString())));
                    writeAtomically(destination, toJson(preset));
                    converted++;
                } catch (IOException | RuntimeException exception) {
                    failed++;
                    warnings.add(source.getFileName() + ": " + exception.getMessage());
                    Velveza.LOGGER.warn("Could not migrate legacy preset {}", source, exception);
                }
            }
        }
        // The marker is written even when every file failed, so failed files are not retried.
        // Example: three files with one malformed give converted 2, failed 1, and a marker reading
        // Converted=2 then Failed=1.
        Files.writeString(migrationMarker,
                "Converted=" + converted + System.lineSeparator()
                        + "Failed=" + failed + System.lineSeparator(),
                StandardCharsets.UTF_8);
        return new MigrationReport(converted, failed, List.copyOf(warnings));
    }

    /**
     * The id is appended to the resource path unchecked, and both callers pass only names from the
     * id sets. Built-ins are marked read-only and fall back to the id as display name. A missing
     * resource becomes an IOException, but malformed JSON escapes as JsonParseException, because
     * nothing here wraps it.
     */
    private VelvezaPreset loadBuiltin(String id) throws IOException {
        String resource = "/data/velveza/presets/" + id + ".json";
        try (InputStream stream = PresetRepository.class.getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IOException("Missing built-in preset " + resource);
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return parse(GSON.fromJson(reader, JsonObject.class), true, id);
            }
        }
    }

    /**
     * Requires the current format, since parse demands format_version and settings. An empty file
     * parses to null, parse rejects it, and it surfaces like any JSON error as an IOException that
     * names the file.
     */
    private VelvezaPreset read(Path file, boolean readOnly) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            return parse(json, readOnly, stripExtension(file.getFileName().toString()));
        } catch (JsonParseException exception) {
            throw new IOException("Malformed preset " + file, exception);
        }
    }

    /**
     * Picks the format by shape. Either format_version or settings marks a current preset;
     * anything else is a TerraForged legacy file whose whole object is the settings. A file with
     * settings but no format_version therefore fails in parse rather than being converted.
     */
    private VelvezaPreset readAny(Path file, boolean readOnly) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            if (json == null) {
                throw new IOException("Empty preset " + file);
            }
            if (json.has("format_version") || json.has("settings")) {
                return parse(json, readOnly, stripExtension(file.getFileName().toString()));
            }
            return convertLegacy(json, stripExtension(file.getFileName().toString()));
        } catch (JsonParseException exception) {
            throw new IOException("Malformed preset " + file, exception);
        }
    }

    /**
     * The settings are deep-copied before migrateStructures and addModernDefaults edit them, so
     * root stays as it was read. The format number itself is checked only by the VelvezaPreset
     * constructor.
     */
    private static VelvezaPreset parse(JsonObject root, boolean readOnly, String fallbackName) {
        if (root == null) {
            throw new JsonParseException("Preset is empty");
        }
        int format = required(root, "format_version").getAsInt();
        String displayName = string(root, "display_name", fallbackName);
        String description = string(root, "description", "");
        JsonElement rawSettings = required(root, "settings");
        if (!rawSettings.isJsonObject()) {
            throw new JsonParseException("Preset settings must be an object");
        }
        JsonObject settings = rawSettings.getAsJsonObject().deepCopy();
        migrateStructures(settings);
        addModernDefaults(settings);
        return new VelvezaPreset(format, displayName, description, settings, readOnly);
    }

    /**
     * The whole legacy object, minus its #description key, becomes the settings. The format is set
     * to CURRENT_FORMAT so the constructor accepts it, and the file name becomes the display name.
     */
    private static VelvezaPreset convertLegacy(JsonObject root, String fallbackName) {
        String description = string(root, "#description", "Imported from TerraForged 0.2.x");
        JsonObject settings = root.deepCopy();
        settings.remove("#description");
        migrateStructures(settings);
        addModernDefaults(settings);
        return new VelvezaPreset(VelvezaPreset.CURRENT_FORMAT, fallbackName, description, settings, false);
    }

    /**
     * Works only on settings.structures.structures; if either level is missing or not an object,
     * nothing changes. Example: {minecraft:village: A} becomes {minecraft:villages: A}.
     */
    private static void migrateStructures(JsonObject settings) {
        JsonObject structure = object(settings, "structures");
        JsonObject placements = structure == null ? null : object(structure, "structures");
        if (placements == null) {
            return;
        }
        for (Map.Entry<String, String> rename : STRUCTURE_SET_RENAMES.entrySet()) {
            // The old key is always removed, but its value moves only when the new key is unset.
            // When both are present, the new key's value wins and the old one is dropped.
            JsonElement value = placements.remove(rename.getKey());
            if (value != null && !placements.has(rename.getValue())) {
                placements.add(rename.getValue(), value);
            }
        }
    }

    /** Fills in settings that older presets may lack, keeping any values already present. */
    private static void addModernDefaults(JsonObject settings) {
        // A section that exists but is not an object, such as a number, counts as missing and is
        // replaced by a new empty object.
        JsonObject vertical = object(settings, "vertical_profile");
        if (vertical == null) {
            vertical = new JsonObject();
            settings.add("vertical_profile", vertical);
        }
        addIfMissing(vertical, "min_y", -64);
        addIfMissing(vertical, "max_y", 319);
        addIfMissing(vertical, "sea_level", 63);
        addIfMissing(vertical, "preserve_legacy_profile", true);
        addIfMissing(vertical, "peak_extension", 64);
        addIfMissing(vertical, "cave_mode", "velveza_balanced");
        addIfMissing(vertical, "upper_aquifer_frequency", 0.5F);

        JsonObject misc = object(settings, "miscellaneous");
        if (misc == null) {
            misc = new JsonObject();
            settings.add("miscellaneous", misc);
        }
        addIfMissing(misc, "biomeBlendRadius", 20);
        addIfMissing(misc, "moddedBiomeSize", 1F);
        addIfMissing(misc, "moddedBiomeFrequency", 1F);

        addIfMissing(misc, "riverStructureProtection", true);

        JsonObject world = object(settings, "world");
        if (world == null) { world = new JsonObject(); settings.add("world", world); }
        JsonObject continent = object(world, "continent");
        if (continent == null) { continent = new JsonObject(); world.add("continent", continent); }
        // Example: a continent object holding only continentCellScale 800 keeps 800 and gains the
        // other three keys with these values.
        addIfMissing(continent, "continentCellScale", 400);
        addIfMissing(continent, "continentLandThreshold", 0.525F);
        addIfMissing(continent, "continentCellFalloff", 1F);
        addIfMissing(continent, "continentBaseHeight", 64);

        JsonObject terrain = object(settings, "terrain");
        if (terrain == null) { terrain = new JsonObject(); settings.add("terrain", terrain); }
        JsonObject general = object(terrain, "general");
        if (general == null) { general = new JsonObject(); terrain.add("general", general); }
        addIfMissing(general, "terrainRegionJitter", 0.8F);
        addIfMissing(general, "terrainRegionBlend", 0.4F);
        addIfMissing(general, "naturalTerrainTransitions", true);

        JsonObject rivers = object(settings, "rivers");
        if (rivers == null) { rivers = new JsonObject(); settings.add("rivers", rivers); }
        addIfMissing(rivers, "plateLocalNetwork", true);
        JsonObject presetExperimental = object(settings, "experimental");
        if (presetExperimental == null) { presetExperimental = new JsonObject(); settings.add("experimental", presetExperimental); }
        addIfMissing(presetExperimental, "terrain_overhaul", true);
        addIfMissing(presetExperimental, "vegetation_v3", true);

        // These river defaults go into the same rivers object that was found or created above the
        // experimental block.
        addIfMissing(rivers, "plateLocalGridSize", 97);
        addIfMissing(rivers, "plateLocalSourceSpacing", 650);
        addIfMissing(rivers, "plateLocalSourceHeight", 12);

    }

    /**
     * has() is true for an explicit JSON null, so a key set to null keeps that null and gets no
     * default.
     */
    private static void addIfMissing(JsonObject object, String name, Number value) {
        if (!object.has(name)) { object.addProperty(name, value); }
    }

    private static void addIfMissing(JsonObject object, String name, boolean value) {
        if (!object.has(name)) { object.addProperty(name, value); }
    }

    private static void addIfMissing(JsonObject object, String name, String value) {
        if (!object.has(name)) { object.addProperty(name, value); }
    }

    /**
     * Builds the four fields that parse reads back. readOnly is not stored, so the flag depends
     * only on where a preset is later loaded from.
     */
    private static JsonObject toJson(VelvezaPreset preset) {
        JsonObject root = new JsonObject();
        root.addProperty("format_version", preset.formatVersion());
        root.addProperty("display_name", preset.displayName());
        root.addProperty("description", preset.description());
        root.add("settings", preset.settings());
        return root;
    }

    /**
     * The JSON is written to name.json.tmp beside the target and then moved over it. On file
     * systems with atomic moves, readers see either the old file or the new one; otherwise a plain
     * replacing move is used. If writing the temp file fails, the target is untouched. A leftover
     * .tmp file does not match the *.json listing.
     */
    private static void writeAtomically(Path destination, JsonObject json) throws IOException {
        Files.createDirectories(destination.getParent());
        Path temp = destination.resolveSibling(destination.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            GSON.toJson(json, writer);
        }
        try {
            Files.move(temp, destination,
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Tries baseId.json first, then numbered suffixes from 1 upward; with foo.json and
     * foo-imported-1.json present, it returns foo-imported-2.json.
     */
    private Path uniqueDestination(String baseId) {
        Path destination = presetsDirectory.resolve(baseId + ".json");
        int suffix = 1;
        while (Files.exists(destination)) {
            destination = presetsDirectory.resolve(baseId + "-imported-" + suffix + ".json");
            suffix++;
        }
        return destination;
    }

    /**
     * A key set to JSON null counts as missing, just like an absent key.
     */
    private static JsonElement required(JsonObject object, String field) {
        JsonElement value = object.get(field);
        if (value == null || value.isJsonNull()) {
            throw new JsonParseException("Missing preset field '" + field + "'");
        }
        return value;
    }

    /**
     * Gives null both for a missing key and for a value that is not an object.
     */
    private static JsonObject object(JsonObject parent, String field) {
        JsonElement value = parent.get(field);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /**
     * Any primitive is turned into a string, so display_name 5 gives "5". Null, an array or an
     * object gives the fallback.
     */
    private static String string(JsonObject object, String field, String fallback) {
        JsonElement value = object.get(field);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    /** The file that loadAll lists under this local id, when it lies directly in presetsDirectory. */
    private Path listedFile(String id) {
        String name = id == null ? "" : id.trim();
        // The prefix is matched without regard to case, but the rest keeps its case, the same way
        // loadAll builds ids from file names.
        if (name.regionMatches(true, 0, "local:", 0, "local:".length())) {
            name = name.substring("local:".length());
        }
        Path file = presetsDirectory.resolve(name + ".json").normalize();
        // Only a direct child of presetsDirectory passes, so sub/x or ../x gives null and the
        // caller falls back to the sanitized name.
        return presetsDirectory.equals(file.getParent()) && Files.isRegularFile(file) ? file : null;
    }

    private static String stripExtension(String fileName) {
        // index > 0 keeps a name such as .json whole, and only the last extension is removed.
        int index = fileName.lastIndexOf('.');
        return index > 0 ? fileName.substring(0, index) : fileName;
    }

    /**
     * Lowercases the value and turns each run of characters outside a-z, 0-9, dot, underscore and
     * dash into a single underscore. It then trims underscores, dots and dashes from both ends.
     * Example: " ../My Preset! " becomes _.._my_preset_ and then my_preset. A null value, or a
     * result that ends up empty, gives preset.
     */
    private static String safeFileName(String value) {
        String id = value == null ? "preset" : value.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9._-]+", "_")
                .replaceAll("^[_ .-]+|[_ .-]+$", "");
        return id.isBlank() ? "preset" : id;
    }

    /**
     * Holds the counts of legacy files converted and failed, with one "file: message" warning per
     * failure. All counts are zero and the list is empty when migration did not run.
     */
    public record MigrationReport(int converted, int failed, List<String> warnings) {}
}
