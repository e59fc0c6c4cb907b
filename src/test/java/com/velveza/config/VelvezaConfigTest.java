/*
 * Exercises VelvezaConfig.load against a temporary config folder. A first load with no file writes
 * common.json with defaults, and a later load reads values back from that file. A legacy
 * velveza-common.toml found on first load is imported and written out as common.json. The settings
 * are read through static holders, so each assertion checks whatever the most recent load set.
 */
package com.velveza.config;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class VelvezaConfigTest {
    @TempDir
    Path config;

    @Test
    void firstLoadWritesDefaultsAndLaterLoadsReadTheFile() throws Exception {
        VelvezaConfig.load(config);
        Path file = config.resolve("velveza/common.json");
        var root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("velveza:default", root.get("defaultPreset").getAsString());
        assertEquals(30, root.get("watchdogSeconds").getAsInt());
        assertEquals(VelvezaConfig.StreamsReflowingMode.COMPLEMENT, VelvezaConfig.STREAMS_REFLOWING_MODE.get());

        // The rewritten file holds only two keys, so DEFAULT_PRESET below has to come from its
        // default.
        Files.writeString(file, "{\"profilerEnabled\": false, \"streamsReflowingMode\": \"LAYERED\"}");
        VelvezaConfig.load(config);
        assertFalse(VelvezaConfig.PROFILER_ENABLED.get());
        assertEquals(VelvezaConfig.StreamsReflowingMode.LAYERED, VelvezaConfig.STREAMS_REFLOWING_MODE.get());
        assertEquals("velveza:default", VelvezaConfig.DEFAULT_PRESET.get(), "keys the file leaves out keep their defaults");
    }

    @Test
    void importsALegacyTomlOnFirstLoad() throws Exception {
        // The TOML nests keys under profiler and compatibility tables and carries an inline
        // comment; the assertions show that the nested keys land on the flat settings.
        Files.writeString(config.resolve("velveza-common.toml"), """
                defaultPreset = "local:mine" # chosen in the old editor
                [profiler]
                enabled = false
                watchdogSeconds = 120
                [compatibility]
                streamsReflowingMode = "LAYERED"
                """);
        VelvezaConfig.load(config);
        assertEquals("local:mine", VelvezaConfig.DEFAULT_PRESET.get());
        assertFalse(VelvezaConfig.PROFILER_ENABLED.get());
        assertEquals(120, VelvezaConfig.WATCHDOG_SECONDS.get());
        assertEquals(VelvezaConfig.StreamsReflowingMode.LAYERED, VelvezaConfig.STREAMS_REFLOWING_MODE.get());
        var root = JsonParser.parseString(Files.readString(config.resolve("velveza/common.json"))).getAsJsonObject();
        assertEquals("local:mine", root.get("defaultPreset").getAsString(), "the imported values are written to common.json");
    }
}
