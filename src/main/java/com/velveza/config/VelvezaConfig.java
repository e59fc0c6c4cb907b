/*
 * Loads five process-wide settings from a JSON file under the given config directory. Each setting
 * is held in a Value that pairs a fallback with a string parser. load first resets every Value. It
 * then either reads common.json or, when that file is absent, builds a JSON object from the
 * fallbacks, overlays any legacy TOML settings, reads that object and writes it out as the new
 * common.json. Reading goes through each Value's parser, so invalid text falls back for that
 * setting alone while the rest still apply. apply overwrites the same Values in memory, clamping
 * the same way the parsers do.
 */
package com.velveza.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velveza.Velveza;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Process-wide Velveza settings, read from config/velveza/common.json. Each Value always holds
 * either a parsed setting or its fallback, never null.
 */
public final class VelvezaConfig {
    /**
     * Pretty printing only affects the layout of the common.json written when no file existed.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public enum StreamsReflowingMode { COMPLEMENT, LAYERED }

    public static final Value<String> DEFAULT_PRESET = new Value<>("velveza:default", Function.identity());
    /**
     * Boolean.valueOf never throws: it yields true only for "true" in any letter case, so "yes" or
     * "1" read as false rather than falling back.
     */
    public static final Value<Boolean> PROFILER_ENABLED = new Value<>(true, Boolean::valueOf);
    /**
     * Out-of-range numbers are clamped, not rejected: "400" becomes 300 and "2" becomes 5.
     * Non-numeric text such as "abc" throws, and Value.read then restores the fallback of 30.
     */
    public static final Value<Integer> WATCHDOG_SECONDS = new Value<>(30,
            value -> clamp(Integer.parseInt(value), 5, 300));
    /**
     * Same pattern with bounds 64 to 65536, so "100000" reads as 65536.
     */
    public static final Value<Integer> PROFILE_SAMPLE_LIMIT = new Value<>(4096,
            value -> clamp(Integer.parseInt(value), 64, 65536));
    /**
     * Upper-casing with Locale.ROOT lets "layered" match LAYERED whatever the default locale is;
     * an unknown name throws and falls back to COMPLEMENT.
     */
    public static final Value<StreamsReflowingMode> STREAMS_REFLOWING_MODE = new Value<>(
            StreamsReflowingMode.COMPLEMENT,
            value -> StreamsReflowingMode.valueOf(value.toUpperCase(Locale.ROOT)));

    private VelvezaConfig() {
    }

    /**
     * configDirectory is the parent, and the file lives at configDirectory/velveza/common.json.
     * Any IOException or RuntimeException, such as malformed JSON or a non-object root, is logged
     * here instead of being thrown to the caller.
     */
    public static void load(Path configDirectory) {
        // Resetting first means a key missing from the file keeps its fallback rather than a value
        // left by an earlier load or apply.
        resetDefaults();
        Path directory = configDirectory.resolve("velveza");
        Path file = directory.resolve("common.json");
        try {
            // Created up front so that the write of a new common.json below has a directory to go
            // into.
            Files.createDirectories(directory);
            if (Files.isRegularFile(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    // getAsJsonObject throws if the top-level JSON is not an object; the outer
                    // catch then leaves every setting at its fallback.
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    DEFAULT_PRESET.read(root, "defaultPreset");
                    PROFILER_ENABLED.read(root, "profilerEnabled");
                    WATCHDOG_SECONDS.read(root, "watchdogSeconds");
                    PROFILE_SAMPLE_LIMIT.read(root, "profileSampleLimit");
                    STREAMS_REFLOWING_MODE.read(root, "streamsReflowingMode");
                }
            } else {
                // Starting from the fallbacks means keys the legacy file lacks are still written
                // out with their default values.
                JsonObject root = defaultsJson();
                // The import overwrites entries in root with raw TOML text, so the reads below
                // parse and clamp those entries exactly as they would values from common.json.
                Path migrated = importLegacyNeoForgeConfig(configDirectory, root);
                DEFAULT_PRESET.read(root, "defaultPreset");
                PROFILER_ENABLED.read(root, "profilerEnabled");
                WATCHDOG_SECONDS.read(root, "watchdogSeconds");
                PROFILE_SAMPLE_LIMIT.read(root, "profileSampleLimit");
                STREAMS_REFLOWING_MODE.read(root, "streamsReflowingMode");
                // The file receives root as built, including any unclamped imported strings; those
                // are parsed and clamped again on every later load.
                try (Writer writer = Files.newBufferedWriter(file)) {
                    GSON.toJson(root, writer);
                }
                // Logged only after the write succeeds, since a failed write jumps straight to the
                // catch.
                if (migrated != null) {
                    Velveza.LOGGER.info("Imported legacy Velveza settings from {} into {}", migrated, file);
                }
            }
        } catch (IOException | RuntimeException error) {
            Velveza.LOGGER.warn("Could not load {}; defaults will be used", file, error);
        }
    }

    private static void resetDefaults() {
        DEFAULT_PRESET.reset();
        PROFILER_ENABLED.reset();
        WATCHDOG_SECONDS.reset();
        PROFILE_SAMPLE_LIMIT.reset();
        STREAMS_REFLOWING_MODE.reset();
    }

    /**
     * Numbers and booleans are stored as JSON primitives and the mode by its enum name, so each
     * one round-trips through getAsString and its parser.
     */
    private static JsonObject defaultsJson() {
        JsonObject root = new JsonObject();
        root.addProperty("defaultPreset", DEFAULT_PRESET.get());
        root.addProperty("profilerEnabled", PROFILER_ENABLED.get());
        root.addProperty("watchdogSeconds", WATCHDOG_SECONDS.get());
        root.addProperty("profileSampleLimit", PROFILE_SAMPLE_LIMIT.get());
        root.addProperty("streamsReflowingMode", STREAMS_REFLOWING_MODE.get().name());
        return root;
    }

    /**
     * Returns the imported file, or null when neither TOML file exists. velveza-common.toml wins
     * when both exist. Only [section] headers and single-line key = value pairs are understood;
     * everything else is skipped.
     */
    private static Path importLegacyNeoForgeConfig(Path configDirectory, JsonObject target) throws IOException {
        // List order sets precedence: findFirst returns the first of the two paths that is an
        // existing regular file.
        Path legacy = List.of(
                configDirectory.resolve("velveza-common.toml"),
                configDirectory.resolve("velveza.toml"))
                .stream().filter(Files::isRegularFile).findFirst().orElse(null);
        if (legacy == null) {
            return null;
        }
        // Stays empty until the first [section] header, so keys that come before any header are
        // matched unqualified.
        String section = "";
        for (String sourceLine : Files.readAllLines(legacy)) {
            // Comments are stripped before trimming, so a line holding only a comment becomes
            // empty and is skipped.
            String line = stripTomlComment(sourceLine).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                // Example: "[profiler]" sets the section to "profiler".
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int separator = line.indexOf('=');
            // A result of -1 means the line has no '=', and 0 means the key is empty; both kinds
            // of line are ignored.
            if (separator < 1) {
                continue;
            }
            String key = line.substring(0, separator).trim();
            String value = unquote(line.substring(separator + 1).trim());
            // Example: under [profiler], "watchdogSeconds = 45" gives "profiler.watchdogSeconds",
            // which stores "45" as watchdogSeconds.
            String qualified = section.isEmpty() ? key : section + "." + key;
            // Unknown keys fall into the empty default. If a key appears again later in the file,
            // its value replaces the earlier one because addProperty overwrites.
            switch (qualified) {
                case "defaultPreset" -> target.addProperty("defaultPreset", value);
                case "profiler.enabled" -> target.addProperty("profilerEnabled", value);
                case "profiler.watchdogSeconds" -> target.addProperty("watchdogSeconds", value);
                case "profiler.sampleLimit" -> target.addProperty("profileSampleLimit", value);
                case "compatibility.streamsReflowingMode" -> target.addProperty("streamsReflowingMode", value);
                default -> {
                }
            }
        }
        return legacy;
    }

    /**
     * Cuts the line at the first '#' that is outside double quotes. A backslash inside quotes
     * escapes the next character, so an escaped quote does not end the string. For example, name =
     * "a#b" # note becomes name = "a#b" with its trailing space kept. Backslashes outside quotes
     * and single quotes get no special treatment.
     */
    private static String stripTomlComment(String line) {
        boolean quoted = false;
        boolean escaped = false;
        for (int index = 0; index < line.length(); index++) {
            char character = line.charAt(index);
            // escaped is cleared after every other character, so it covers exactly one following
            // character; a second backslash therefore consumes the first one's escape.
            if (character == '\\' && quoted && !escaped) {
                escaped = true;
            } else {
                if (character == '"' && !escaped) {
                    quoted = !quoted;
                } else if (character == '#' && !quoted) {
                    return line.substring(0, index);
                }
                escaped = false;
            }
        }
        return line;
    }

    /**
     * Only values wrapped in double quotes lose their quotes. Inside them, \" becomes a quote
     * first, and then \\ becomes one backslash. Unquoted values such as true or 45 pass through
     * unchanged.
     */
    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return value;
    }

    /**
     * Example: clamp(400, 5, 300) gives 300 and clamp(2, 5, 300) gives 5.
     */
    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Sets in-memory values only; nothing is written to common.json here. Integers are clamped to
     * the same ranges the parsers use, and a null preset or mode falls back through Value.set.
     */
    public static void apply(String defaultPreset, boolean profilerEnabled, int watchdogSeconds,
                             int profileSampleLimit, StreamsReflowingMode streamsReflowingMode) {
        DEFAULT_PRESET.set(defaultPreset);
        PROFILER_ENABLED.set(profilerEnabled);
        WATCHDOG_SECONDS.set(clamp(watchdogSeconds, 5, 300));
        PROFILE_SAMPLE_LIMIT.set(clamp(profileSampleLimit, 64, 65536));
        STREAMS_REFLOWING_MODE.set(streamsReflowingMode);
    }

    /**
     * Holds one setting. value is volatile, so a thread calling get sees the latest load, read or
     * apply without locking. Only VelvezaConfig can construct or change a Value.
     */
    public static final class Value<T> {
        private final T fallback;
        private final Function<String, T> parser;
        private volatile T value;

        private Value(T fallback, Function<String, T> parser) {
            this.fallback = fallback;
            this.parser = parser;
            this.value = fallback;
        }

        public T get() {
            return value;
        }

        private void reset() {
            value = fallback;
        }

        private void set(T value) {
            this.value = value == null ? fallback : value;
        }

        /**
         * An absent key leaves the current value in place. getAsString throws for objects, JSON
         * nulls and most arrays, and the parser may also throw. Any RuntimeException restores the
         * fallback and logs a warning, and the remaining settings are still read.
         */
        private void read(JsonObject root, String name) {
            if (!root.has(name)) {
                return;
            }
            try {
                value = parser.apply(root.get(name).getAsString());
            } catch (RuntimeException error) {
                value = fallback;
                Velveza.LOGGER.warn("Invalid Velveza config value for {}; using {}", name, fallback);
            }
        }
    }
}
