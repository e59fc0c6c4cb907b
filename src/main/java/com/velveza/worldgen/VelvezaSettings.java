/*
 * Holds Velveza's settings as a private, deeply copied JsonObject and turns it into engine
 * Settings once a seed is known. CODEC reads either a JSON string holding the settings or a plain
 * JSON object, and both routes end in fromJson, so a null or JsonNull value becomes DEFAULT.
 * createEngineSettings deserializes the snapshot with the lenient-boolean Gson. It then overwrites
 * seed, height and sea level and, while experimental.terrain_overhaul is on or absent, installs
 * the formula list last captured by VelvezaTerrainFormulaRegistry. The typed getters read single
 * values by section and key, and fall back when either is missing.
 */
package com.velveza.worldgen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;
import com.velveza.engine.settings.Settings;
import com.velveza.engine.world.continent.ContinentType;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

/**
 * An immutable snapshot of Velveza's settings JSON.
 *
 * <p>The snapshot is kept as JSON and parsed into Velveza's Gson-shaped
 * engine settings when the world seed is known.</p>
 */
public final class VelvezaSettings {
    /**
     * Cave mode assumed when vertical_profile.cave_mode is missing; it never equals the balanced
     * mode, so usesBalancedAquifers then returns false.
     */
    private static final String STANDARD_CAVE_MODE = "vanilla_1_21";
    /**
     * The default snapshot's cave mode; usesBalancedAquifers compares the trimmed, lowercased
     * setting against this exact text.
     */
    private static final String BALANCED_CAVE_MODE = "velveza_balanced";

    /**
     * Lets boolean fields also be written as numbers or strings when Gson fills Settings: any
     * nonzero integer is true (2 gives true, 0 gives false), and a string is true only when it
     * reads "true" ignoring case, so "yes" gives false.
     */
    private static final TypeAdapter<Boolean> BOOLEAN_ADAPTER = new TypeAdapter<>() {
        @Override
        public void write(JsonWriter writer, Boolean value) throws IOException {
            if (value == null) {
                writer.nullValue();
            } else {
                writer.value(value.booleanValue());
            }
        }

        @Override
        public Boolean read(JsonReader reader) throws IOException {
            JsonToken token = reader.peek();
            return switch (token) {
                case BOOLEAN -> reader.nextBoolean();
                // A non-integral number such as 1.5 makes nextInt throw instead of being read as
                // true.
                case NUMBER -> reader.nextInt() != 0;
                case STRING -> Boolean.parseBoolean(reader.nextString());
                // JSON null is consumed and maps to null rather than false.
                case NULL -> {
                    reader.nextNull();
                    yield null;
                }
                // Objects and arrays are rejected rather than coerced.
                default -> throw new IOException("Expected a boolean-compatible value, got " + token);
            };
        }
    };

    /**
     * Registered for both boolean and Boolean, so the adapter covers primitive and boxed fields;
     * HTML escaping is off, so characters such as < and = stay literal in toString and in the
     * string form CODEC writes.
     */
    private static final Gson GSON = new GsonBuilder()
        .disableHtmlEscaping()
        .registerTypeAdapter(boolean.class, BOOLEAN_ADAPTER)
        .registerTypeAdapter(Boolean.class, BOOLEAN_ADAPTER)
        .create();
    /**
     * Accepts any serialized form through a Dynamic and converts it to a Gson tree, so the object
     * codec works whatever ops the caller decodes with.
     */
    private static final Codec<JsonElement> JSON_CODEC = Codec.PASSTHROUGH.xmap(
        dynamic -> dynamic.convert(JsonOps.INSTANCE).getValue(),
        json -> new Dynamic<>(JsonOps.INSTANCE, json)
    );

    /**
     * Encoded form is the whole snapshot as one JSON string; decoding parses the text and routes
     * it through fromJson, so the text null yields DEFAULT.
     */
    private static final Codec<VelvezaSettings> STRING_CODEC = Codec.STRING.comapFlatMap(encoded -> {
            try {
                return DataResult.success(fromJson(JsonParser.parseString(encoded)));
            } catch (RuntimeException error) {
                // Parse errors and the non-object rejection in fromJson both end up here as a
                // DataResult error instead of an exception.
                return DataResult.error(() -> "Invalid Velveza settings snapshot: " + error.getMessage());
            }
        },
        settings -> GSON.toJson(settings.snapshot)
    );
    /**
     * Reads a settings object stored inline rather than as text, converting through fromJson and
     * toJson.
     */
    private static final Codec<VelvezaSettings> LEGACY_OBJECT_CODEC = JSON_CODEC.xmap(
        VelvezaSettings::fromJson, VelvezaSettings::toJson
    );

    /**
     * Decoding tries the string form first and the inline object second; encoding always uses the
     * string form.
     */
    public static final Codec<VelvezaSettings> CODEC = Codec.withAlternative(STRING_CODEC, LEGACY_OBJECT_CODEC);
    /**
     * Shared instance returned by fromJson for null input; the constructor it calls uses only
     * JsonParser, not GSON.
     */
    public static final VelvezaSettings DEFAULT = new VelvezaSettings(createDefaultSnapshot());

    /**
     * Never handed out directly: toJson returns a deep copy, and the getters only read from it.
     */
    private final JsonObject snapshot;

    public VelvezaSettings(JsonObject snapshot) {
        // This copy, together with the copy in toJson, keeps the snapshot from ever being shared
        // with callers. equals and hashCode depend on it staying unchanged.
        // Read back from its text, so a number written in code (0.525F) equals the same number read from JSON.
        this.snapshot = JsonParser.parseString(Objects.requireNonNull(snapshot, "snapshot").toString()).getAsJsonObject();
    }

    /**
     * Default settings grouped by section: vertical profile, miscellaneous, world.continent,
     * terrain.general, rivers and experimental. The experimental.terrain_overhaul flag set here is
     * the one createEngineSettings checks before switching to cellular continents.
     */
    private static JsonObject createDefaultSnapshot() {
        JsonObject snapshot = new JsonObject();

        JsonObject vertical = new JsonObject();
        vertical.addProperty("min_y", -64);
        vertical.addProperty("max_y", 319);
        vertical.addProperty("sea_level", 63);
        vertical.addProperty("preserve_legacy_profile", true);
        vertical.addProperty("peak_extension", 64);
        // Balanced mode, so usesBalancedAquifers(DEFAULT) returns true.
        vertical.addProperty("cave_mode", BALANCED_CAVE_MODE);
        vertical.addProperty("upper_aquifer_frequency", 0.5F);
        snapshot.add("vertical_profile", vertical);

        JsonObject miscellaneous = new JsonObject();
        miscellaneous.addProperty("biomeBlendRadius", 20);
        miscellaneous.addProperty("moddedBiomeSize", 1.0F);
        miscellaneous.addProperty("moddedBiomeFrequency", 1.0F);
        miscellaneous.addProperty("riverStructureProtection", true);
        snapshot.add("miscellaneous", miscellaneous);

        JsonObject continent = new JsonObject();
        continent.addProperty("continentCellScale", 400);
        continent.addProperty("continentLandThreshold", 0.525F);
        continent.addProperty("continentCellFalloff", 1.0F);
        continent.addProperty("continentBaseHeight", 64);
        JsonObject world = new JsonObject();
        world.add("continent", continent);
        snapshot.add("world", world);

        JsonObject general = new JsonObject();
        general.addProperty("terrainRegionJitter", 0.8F);
        general.addProperty("terrainRegionBlend", 0.4F);
        general.addProperty("naturalTerrainTransitions", true);
        JsonObject terrain = new JsonObject();
        terrain.add("general", general);
        snapshot.add("terrain", terrain);

        JsonObject rivers = new JsonObject();
        rivers.addProperty("plateLocalNetwork", true);
        rivers.addProperty("plateLocalGridSize", 97);
        rivers.addProperty("plateLocalSourceSpacing", 650);
        rivers.addProperty("plateLocalSourceHeight", 12);
        snapshot.add("rivers", rivers);

        JsonObject experimental = new JsonObject();
        experimental.addProperty("terrain_overhaul", true);
        experimental.addProperty("vegetation_v3", true);
        snapshot.add("experimental", experimental);
        return snapshot;
    }

    /**
     * Only objects are accepted: null and JsonNull give DEFAULT, while an array or primitive
     * throws IllegalArgumentException.
     */
    public static VelvezaSettings fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return DEFAULT;
        }
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("Velveza settings must be a JSON object");
        }
        return new VelvezaSettings(json.getAsJsonObject());
    }

    public JsonObject toJson() {
        // A deep copy, so callers can edit the result without changing this instance's equals or
        // hashCode.
        return snapshot.deepCopy();
    }

    /** Builds Velveza's canonical engine settings for the selected world seed. Unknown fields are ignored. */
    public Settings createEngineSettings(long seed) {
        // Gson skips snapshot keys with no matching field, and fields with no key keep the values
        // Settings initializes them with.
        Settings settings = GSON.fromJson(snapshot, Settings.class);
        // A null result is replaced by all-default Settings so the overrides below always have a
        // target.
        if (settings == null) {
            settings = new Settings();
        }
        // The selected Minecraft seed overrides any seed stored in the snapshot.
        settings.world.seed = seed;
        // Height and sea level are fixed here, so whatever the snapshot put in world.properties
        // for these two is overwritten.
        settings.world.properties.worldHeight = 256;
        settings.world.properties.seaLevel = VelvezaWorldContext.SEA_LEVEL;
        // The fallback is true, so a snapshot without an experimental section still gets cellular
        // continents, the terrain blender and captured formulas.
        if (flag("experimental", "terrain_overhaul", true)) {
            settings.world.continent.continentType = ContinentType.CELLULAR;
            settings.terrain.useTerrainBlender = true;
            // This uses whatever formula list was last captured.
            // VelvezaTerrainFormulaRegistry.capture must run first for datapack formulas to apply.
            settings.terrain.formulas = VelvezaTerrainFormulaRegistry.snapshot();
        }
        return settings;
    }

    public boolean flag(String section, String name, boolean fallback) {
        JsonObject object = object(section);
        JsonElement value = object == null ? null : object.get(name);
        // Returns the fallback when the section is missing or not an object, the key is missing,
        // or the value is an object, array or JSON null. A number or string primitive goes through
        // Gson's getAsBoolean, which is true only for the text "true" ignoring case, so 1 reads as
        // false.
        return value != null && value.isJsonPrimitive() ? value.getAsBoolean() : fallback;
    }

    public int integer(String section, String name, int fallback) {
        JsonObject object = object(section);
        JsonElement value = object == null ? null : object.get(name);
        // Same fallback rules as flag; 1.5 is truncated to 1, and a non-numeric primitive such as
        // "abc" throws NumberFormatException rather than returning the fallback.
        return value != null && value.isJsonPrimitive() ? value.getAsInt() : fallback;
    }

    public float decimal(String section, String name, float fallback) {
        JsonObject object = object(section);
        JsonElement value = object == null ? null : object.get(name);
        // Same fallback rules; a non-numeric primitive throws NumberFormatException.
        return value != null && value.isJsonPrimitive() ? value.getAsFloat() : fallback;
    }

    public String string(String section, String name, String fallback) {
        JsonObject object = object(section);
        JsonElement value = object == null ? null : object.get(name);
        // Any primitive converts to text, so the number 5 gives "5" and true gives "true".
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    /**
     * Trimmed and lowercased, so " Velveza_Balanced " counts as balanced. A missing key gives
     * false.
     */
    static boolean usesBalancedAquifers(VelvezaSettings settings) {
        // Any value other than the balanced mode, such as vanilla_1_21, returns false.
        String mode = settings.string("vertical_profile", "cave_mode", STANDARD_CAVE_MODE)
            .trim()
            .toLowerCase(Locale.ROOT);
        return BALANCED_CAVE_MODE.equals(mode);
    }

    private JsonObject object(String name) {
        JsonElement value = snapshot.get(name);
        // Returns null, not an empty object, for a missing or non-object section; every getter
        // checks for that.
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    @Override
    public boolean equals(Object other) {
        // Structural comparison of the JSON trees; member order does not matter because JsonObject
        // compares its members as a map.
        return this == other || other instanceof VelvezaSettings settings && snapshot.equals(settings.snapshot);
    }

    @Override
    public int hashCode() {
        return snapshot.hashCode();
    }

    @Override
    public String toString() {
        // Same text that STRING_CODEC encodes.
        return GSON.toJson(snapshot);
    }
}
