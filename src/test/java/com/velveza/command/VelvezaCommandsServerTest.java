/*
 * Starts two dedicated servers once for the whole class and feeds each a fixed script of console
 * commands: one on a Velveza world with seed 12345 and the preset local:mine, one on a vanilla
 * normal world. After the two ServerRun.run calls come file paths, each followed by the JSON
 * written there. The tests only read each run's exit code, log and collected replies afterwards.
 * The reply helper takes the first line with a given prefix, so a command whose output repeats is
 * matched at its first occurrence only.
 */
package com.velveza.command;

import com.velveza.ServerRun;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Every /velveza subcommand typed on the server console, in a Velveza world and in a vanilla one. */
class VelvezaCommandsServerTest {
    /**
     * The query reply lists x, then z, then y, so group 2 is z and group 3 is y, and group 4 is
     * the terrain name; the climate and the noise values are only checked for their shape.
     */
    private static final Pattern QUERY = Pattern.compile(
            "Velveza x=(-?\\d+) z=(-?\\d+) y=(-?\\d+) terrain=(\\S+) climate=\\S+ temp=[\\d.]+ moisture=[\\d.]+ river=[\\d.]+ erosion=[\\d.]+ sediment=[\\d.]+");
    /**
     * The [1-9]\d* counters reject zero, so verification must find deepslate, cave air, aquifer
     * and ore blocks; group 1 is the sampled peak and group 2 the generated one.
     */
    private static final Pattern VERIFY = Pattern.compile("Velveza verification PASS: world_seed=12345 .* sampled_peak=(\\d+) generated_peak=(\\d+) "
            + "ocean_x=-?\\d+ ocean_z=-?\\d+ ocean_air_leaks=0 deepslate=[1-9]\\d* cave_air=[1-9]\\d* aquifer=[1-9]\\d* ores=[1-9]\\d* terrain_hash=.*");
    private static ServerRun velveza;
    private static ServerRun vanilla;

    @BeforeAll
    static void start(@TempDir Path folder) throws Exception {
        // Script order matters: debug runs before and after debug reset, so the second debug must
        // report no timings. spawn-chunk-radius=4 gives 9 × 9 = 81 chunks, more than the
        // profileSampleLimit of 64. The preset local:old comes from migrating the TerraForged file
        // at start.
        velveza = ServerRun.run(Files.createDirectory(folder.resolve("velveza")),
                "level-seed=12345\nspawn-chunk-radius=4\ngenerator-settings={\"preset\":\"local:mine\"}\n", """
                        velveza debug
                        velveza debug reset
                        velveza debug
                        velveza query
                        velveza data
                        velveza preset list
                        velveza preset show velveza:lite
                        velveza preset show local:old
                        velveza preset show nope
                        velveza locate dolomites 256
                        velveza locate zzz 128
                        locate biome velveza:steppe
                        velveza benchmark 100
                        velveza verify
                        """, null, List.of("-Dmixin.debug.verbose=true"),
                "config/velveza/common.json", "{\"profileSampleLimit\": 64}",
                "config/velveza/presets/mine.json", "{\"format_version\": 1, \"display_name\": \"Mine\", \"description\": \"My world\", \"settings\": {}}",
                "config/terraforged/presets/old.json", "{\"#description\": \"An old TerraForged world\", \"world\": {\"properties\": {\"seaLevel\": 63}}}");
        // The log is the failure message, so a crashed start shows why.
        assertEquals(0, velveza.exitCode(), velveza.log());
        // Of this script, query, benchmark, verify and locate need a Velveza world, which is the
        // four refusals the vanilla test counts; data, preset list and debug should still answer.
        vanilla = ServerRun.run(Files.createDirectory(folder.resolve("vanilla")), "level-seed=12345\nspawn-chunk-radius=0\nlevel-type=minecraft:normal\n",
                "velveza query\nvelveza benchmark\nvelveza verify\nvelveza locate mountains\nvelveza data\nvelveza preset list\nvelveza debug\n",
                null, List.of());
        assertEquals(0, vanilla.exitCode(), vanilla.log());
    }

    /**
     * Fails with the whole console transcript when no reply line starts with the prefix, so a
     * missing answer shows what came instead.
     */
    private static String reply(ServerRun run, String start) {
        return run.replies().lines().filter(line -> line.startsWith(start)).findFirst()
                .orElseThrow(() -> new AssertionError("no reply starting with " + start + ":\n" + run.replies()));
    }

    private static Matcher query() {
        Matcher query = QUERY.matcher(reply(velveza, "Velveza x="));
        // Asserts a full match before returning, since group() on an unmatched matcher throws.
        assertTrue(query.matches(), query.toString());
        return query;
    }

    @Test
    void startPicksTheLocalPresetMigratesTerraForgedPresetsAndBridgesNoBiomeMod() {
        assertTrue(velveza.log().contains("Dedicated server selected Velveza preset 'local:mine'"), velveza.log());
        assertTrue(velveza.log().contains("TerraForged preset migration complete: 1 converted, 0 failed"), velveza.log());
        assertFalse(velveza.log().contains(" ERROR ") || velveza.log().contains("TerraBlender") || velveza.log().contains("Biolith"), velveza.log());
    }

    @Test
    void queryAnswersAtTheConsolesColumn() {
        Matcher spawn = Pattern.compile("World spawn at \\[(-?\\d+), (-?\\d+), (-?\\d+)]").matcher(velveza.log());
        assertTrue(spawn.find(), velveza.log());
        Matcher query = query();
        assertEquals(List.of(spawn.group(1), spawn.group(3)), List.of(query.group(1), query.group(2)));
        // The query's column is the console's column, and its y is one below the spawn block; for
        // example, a spawn at [8, 120, -4] must give x=8 z=-4 y=119.
        assertEquals(Integer.parseInt(spawn.group(2)) - 1, Integer.parseInt(query.group(3)), "the spawn stands on the sampled surface");
    }

    @Test
    void benchmarkReportsItsSamplesAfterStarting() {
        assertTrue(velveza.replies().contains("Benchmark started with 100 samples; results follow when it finishes."), velveza.replies());
        assertTrue(reply(velveza, "Velveza benchmark: ").matches("Velveza benchmark: 100 samples in [\\d.]+ ms \\(\\d+ samples/s\\), checksum=[0-9a-f]{16}"));
    }

    @Test
    void dataCountsTheShippedContent() {
        assertEquals("Velveza data: 17 biomes, 28 configured features, 101 NBT templates", reply(velveza, "Velveza data:"));
    }

    @Test
    void verifyPassesWithPeaksAboveTheOldTopAndEveryUndergroundCounter() {
        Matcher verify = VERIFY.matcher(reply(velveza, "Velveza verification"));
        assertTrue(verify.matches(), verify.toString());
        // A peak above 255 proves terrain rises past the old world top.
        assertTrue(Integer.parseInt(verify.group(1)) > 255);
        assertEquals(verify.group(1), verify.group(2), "the generated column's top is the sampled peak");
        assertTrue(velveza.log().contains("Velveza verification PASS"), "also logged");
    }

    @Test
    void presetsListAndShowBuiltInAndLocalOnes() {
        assertEquals("Velveza presets: velveza:default, velveza:beautiful, velveza:huge_biomes, velveza:lite, velveza:vanilla_ish, local:mine, local:old",
                reply(velveza, "Velveza presets:"));
        assertTrue(reply(velveza, "Lite — ").endsWith(" [read-only]"));
        assertEquals("old — An old TerraForged world", reply(velveza, "old — "));
        assertEquals("Unknown preset: nope", reply(velveza, "Unknown preset"));
    }

    @Test
    void debugListsCappedStagesAndResetClearsThem() {
        // Everything from avg on is stripped, so only the count is compared; 81 chunks were
        // generated but the count stops at the limit of 64.
        assertEquals("terrain: count=64", reply(velveza, "terrain: ").replaceAll(" avg=.*", ""), "81 chunks, at most profileSampleLimit samples");
        assertTrue(velveza.replies().contains("surface: count=64") && velveza.replies().contains("feature/nbt_template: count="));
        List<String> lines = velveza.replies().lines().toList();
        // The line after the reset confirmation is the answer to the script's second debug
        // command, which shows the reset emptied the timings.
        int reset = lines.indexOf("Velveza debug timings were reset.");
        assertEquals("No Velveza debug timings have been recorded yet.", lines.get(reset + 1));
    }

    @Test
    void locateFindsTheNearestTerrainOrSaysItFoundNone() {
        Matcher query = query();
        String found = reply(velveza, "Nearest dolomites: ");
        // The scan starts at the console's own column (256 is a multiple of the 64-block step).
        if (query.group(4).contains("dolomites")) {
            // The locate reply prints x y z, but the query groups are x z y, so group 3, which is
            // y, goes in the middle.
            assertEquals("Nearest dolomites: " + query.group(1) + " " + query.group(3) + " " + query.group(2), found);
        } else {
            assertNotEquals("Nearest dolomites: " + query.group(1) + " " + query.group(3) + " " + query.group(2), found);
        }
        // An unknown terrain name is answered with the not-found message, not with an error.
        assertEquals("No terrain 'zzz' found within 128 blocks", reply(velveza, "No terrain"));
    }

    @Test
    void locateBiomeGoesThroughTheVelvezaSearch() {
        // This mixin line is logged only because the run passes -Dmixin.debug.verbose=true.
        assertTrue(velveza.log().contains("Mixing ServerLevelBiomeSearchMixin from velveza.mixins.json into net.minecraft.class_3218"));
        assertTrue(reply(velveza, "The nearest velveza:steppe is at ").matches("The nearest velveza:steppe is at \\[-?\\d+, -?\\d+, -?\\d+] \\(\\d+ blocks away\\)"));
    }

    @Test
    void inAVanillaWorldTheTerrainCommandsRefuseAndTheOthersAnswer() {
        // Four refusals, one for each terrain command in the vanilla script.
        assertEquals(4, vanilla.replies().lines().filter("This world is not generated by Velveza."::equals).count(), vanilla.replies());
        assertEquals("Velveza data: 17 biomes, 28 configured features, 101 NBT templates", reply(vanilla, "Velveza data:"));
        assertTrue(reply(vanilla, "Velveza presets: ").startsWith("Velveza presets: velveza:default"));
        assertTrue(vanilla.replies().contains("No Velveza debug timings have been recorded yet."));
    }
}
