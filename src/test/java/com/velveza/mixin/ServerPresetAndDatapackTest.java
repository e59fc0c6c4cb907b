package com.velveza.mixin;

import com.velveza.ServerRun;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The dedicated server's generator-settings pick the preset (or inline settings win over it), and
 * a datapack in config/velveza/datapacks adds a terrain formula the overhauled terrain then uses.
 */
class ServerPresetAndDatapackTest {
    private static final String PACK = "config/velveza/datapacks/testpack/";

    @TempDir
    static Path folder;
    static ServerRun lite;
    static ServerRun inline;

    @BeforeAll
    static void start() throws Exception {
        lite = run("lite", "{\"preset\":\"velveza:lite\"}");
        inline = run("inline", "{\"preset\":\"velveza:lite\",\"settings\":{\"experimental\":{\"terrain_overhaul\":true}}}");
    }

    private static ServerRun run(String name, String generatorSettings) throws Exception {
        ServerRun run = ServerRun.run(Files.createDirectory(folder.resolve(name)),
                "level-seed=12345\nspawn-chunk-radius=0\ngenerator-settings=" + generatorSettings + "\n", "velveza query\n", null, List.of(),
                PACK + "pack.mcmeta", "{\"pack\": {\"pack_format\": 48, \"description\": \"Test terrain\"}}",
                PACK + "data/testpack/velveza/terrain_formula/test_mesa.json",
                "{\"terrain\": \"test_mesa\", \"parent\": \"plateau\", \"weight\": 20, \"formula\": {\"type\": \"constant\", \"value\": 0.3}}");
        assertEquals(0, run.exitCode(), run.log());
        return run;
    }

    @Test
    void generatorSettingsSelectThePresetAndInlineSettingsWin() {
        assertTrue(lite.log().contains("Dedicated server selected Velveza preset 'velveza:lite'\n"), lite.log());
        assertTrue(inline.log().contains("Dedicated server selected Velveza preset 'velveza:lite' with inline settings"), inline.log());
        // Lite turns the terrain overhaul and its plate-local rivers off; the inline settings turn the overhaul on.
        assertFalse(lite.log().contains("plate-local river network built"), lite.log());
        assertTrue(inline.log().contains("plate-local river network built"), inline.log());
    }

    @Test
    void configDatapackAddsATerrainFormulaTheWorldUses() {
        for (ServerRun run : List.of(lite, inline)) {
            assertTrue(run.log().contains("Found data pack file/testpack in"), run.log());
            assertTrue(run.log().contains("Loaded 16 datapack terrain formulas"), run.log());
        }
        // Weight 20 against the built-in formulas' 0.5 to 1: the overhauled spawn region takes the pack's terrain.
        assertTrue(inline.replies().contains("terrain=test_mesa "), inline.replies());
        assertFalse(lite.replies().contains("terrain=test_mesa "), lite.replies());
    }
}
