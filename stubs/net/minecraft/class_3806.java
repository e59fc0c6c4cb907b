// Stand-in for Minecraft's ServerPropertiesHandler (intermediary class_3806) and its WorldGenProperties record.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server.properties keys the server program reads. Missing keys get their defaults and the
 * file is written back with them, as the game does.
 */
public class class_3806 {
    private static final Logger LOGGER = LoggerFactory.getLogger("DedicatedServerProperties");
    private static final Map<String, String> DEFAULTS = Map.of(
            "level-name", "world",
            "level-seed", "",
            "level-type", "velveza:default",
            "generator-settings", "{}",
            "spawn-chunk-radius", "2");

    public final String levelName;
    public final long seed;
    public final int spawnChunkRadius;
    public final class_7044 worldGenProperties;

    public class_3806(Properties properties) {
        this.levelName = properties.getProperty("level-name");
        this.seed = parseSeed(properties.getProperty("level-seed"));
        this.spawnChunkRadius = Math.max(0, Integer.parseInt(properties.getProperty("spawn-chunk-radius").trim()));
        JsonObject generatorSettings;
        try {
            generatorSettings = JsonParser.parseString(properties.getProperty("generator-settings")).getAsJsonObject();
        } catch (RuntimeException invalid) {
            LOGGER.warn("Invalid generator-settings {}; using {{}}", properties.getProperty("generator-settings"));
            generatorSettings = new JsonObject();
        }
        this.worldGenProperties = new class_7044(generatorSettings,
                properties.getProperty("level-type").toLowerCase(Locale.ROOT));
    }

    /** Reads the file, adds the defaults for missing keys and writes it back when any were missing. */
    public static class_3806 load(Path file) throws IOException {
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        }
        boolean missing = false;
        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            if (properties.getProperty(entry.getKey()) == null) {
                properties.setProperty(entry.getKey(), entry.getValue());
                missing = true;
            }
        }
        if (missing) {
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                properties.store(writer, "Minecraft server properties");
            }
        }
        return new class_3806(properties);
    }

    /** As the game: empty gives a random seed, a number is used as it is, any other text its hash. */
    private static long parseSeed(String text) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            return new Random().nextLong();
        }
        try {
            return Long.parseLong(trimmed);
        } catch (NumberFormatException notANumber) {
            return trimmed.hashCode();
        }
    }

    /** Mojang DedicatedServerProperties$WorldDimensionData: generator-settings and level-type from server.properties. */
    public record class_7044(JsonObject comp_459, String comp_460) {
        /**
         * Mojang create(RegistryAccess): the dimensions of the world preset level-type names, or of
         * minecraft:normal (else the first preset) when there is no such preset. Generator settings
         * are not read here; the mod's mixin applies them to its own generator on return.
         */
        public class_7723 method_41242(class_5455 registries) {
            class_2378<class_7145> presets = registries.method_30530(class_7924.field_41250);
            class_6880.class_6883<class_7145> fallback = presets.method_40264(
                            class_5321.method_29179(class_7924.field_41250, class_2960.method_60655("minecraft", "normal")))
                    .or(() -> presets.method_40270().findFirst())
                    .orElseThrow(() -> new IllegalStateException("No world presets loaded"));
            class_6880.class_6883<class_7145> preset = Optional.ofNullable(tryParse(comp_460))
                    .flatMap(id -> presets.method_40264(class_5321.method_29179(class_7924.field_41250, id)))
                    .orElseGet(() -> {
                        LOGGER.warn("Failed to parse level-type {}, defaulting to {}", comp_460,
                                fallback.method_40237().method_29177());
                        return fallback;
                    });
            return new class_7723(preset.comp_349().dimensions());
        }

        private static class_2960 tryParse(String id) {
            try {
                return class_2960.method_60654(id);
            } catch (RuntimeException invalid) {
                return null;
            }
        }
    }
}
