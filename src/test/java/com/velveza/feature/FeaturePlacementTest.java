/*
 * Generates the same seed twice from a local preset written into each run folder, once with custom
 * biome features plus a datapack adding two spire features to forests, and once with custom biome
 * features off. Every test reads its answer from the console replies of those two runs. PROBE
 * sends commands in a fixed order, and the tests pick a probe's output by its position in that
 * order.
 */
package com.velveza.feature;

import com.velveza.ServerRun;
import com.velveza.worldgen.WorldProbe;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Features in generated chunks of seed 12345 (villages off): forest and plains crossed by a river at
 * block -256 1504, a desert at -2208 320, eroded badlands at -6600 3380 and a cold mountain 156 blocks high
 * at -2816 -128; with Velveza's custom biome features on (the default, with a datapack adding two
 * test formations to forests) and off.
 */
class FeaturePlacementTest {
    /**
     * Shared x, z and third field for the five probes at the plains spot; the trailing space
     * separates the block name appended after it.
     */
    private static final String PLAINS = "-256 1504 2 ";
    /**
     * The seven "probe under" commands give reply indexes 0 to 6: logs, short grass, plains lava,
     * desert lava, badlands terracotta, obsidian and magma block; the debug report and a block
     * count at the mountain follow.
     */
    private static final String PROBE = "probe under " + PLAINS + "_log\nprobe under " + PLAINS + "short_grass\nprobe under " + PLAINS
            + "lava\nprobe under -2208 320 2 lava\nprobe under -6600 3380 3 terracotta\nprobe under " + PLAINS + "obsidian\nprobe under "
            + PLAINS + "magma_block\nvelveza debug\nprobe blocks -2816 -128 0 129 319\n";
    private static final String PACK = "config/velveza/datapacks/testpack/data/";
    /**
     * %s takes the block name, so the obsidian and magma spires share one stone_formation config.
     */
    private static final String SPIRE = "{\"type\": \"velveza:stone_formation\", \"config\": {\"palette\": [{\"Name\": \"minecraft:%s\"}],"
            + " \"min_height\": 2, \"max_height\": 3, \"min_radius\": 1, \"max_radius\": 1, \"sharp_chance\": 1.0, \"curve_strength\": 0.0}}";
    private static final Set<String> DIRT = Set.of("grass_block", "dirt", "coarse_dirt", "podzol");

    @TempDir
    static Path folder;
    static ServerRun custom;
    static ServerRun vanilla;

    @BeforeAll
    static void generate() throws Exception {
        // The settings fragment closes the braces that run's preset prefix leaves open. The files
        // add pack metadata, two configured and two placed spire features, and a forest override
        // that lists both placed features in the tenth and last feature list.
        custom = run("custom", "{\"minecraft:villages\": false}}}",
                "config/velveza/datapacks/testpack/pack.mcmeta", "{\"pack\": {\"pack_format\": 48, \"description\": \"Test formations\"}}",
                PACK + "testpack/worldgen/configured_feature/obsidian_spire.json", SPIRE.formatted("obsidian"),
                PACK + "testpack/worldgen/configured_feature/magma_spire.json", SPIRE.formatted("magma_block"),
                PACK + "testpack/worldgen/placed_feature/obsidian_spires.json",
                "{\"feature\": \"testpack:obsidian_spire\", \"placement\": [{\"type\": \"velveza:fast_poisson_surface\", \"radius\": 16}]}",
                PACK + "testpack/worldgen/placed_feature/magma_spires.json", "{\"feature\": \"testpack:magma_spire\", \"placement\": ["
                        + "{\"type\": \"velveza:compatibility_isolation\", \"source_feature\": \"testpack:magma_spire\", \"target_biome\": \"minecraft:forest\"},"
                        + " {\"type\": \"minecraft:in_square\"}, {\"type\": \"minecraft:heightmap\", \"heightmap\": \"WORLD_SURFACE_WG\"}]}",
                PACK + "minecraft/worldgen/biome/forest.json", "{\"has_precipitation\": true, \"temperature\": 0.7, \"downfall\": 0.8, \"effects\":"
                        + " {\"fog_color\": 12638463, \"water_color\": 4159204, \"water_fog_color\": 329011, \"sky_color\": 7972607}, \"features\":"
                        + " [[], [], [], [], [], [], [], [], [], [\"testpack:obsidian_spires\", \"testpack:magma_spires\"]]}");
        // No extra files here; the fragment adds customBiomeFeatures false, so this run differs
        // only in that switch.
        vanilla = run("vanilla", "{\"minecraft:villages\": false}}, \"miscellaneous\": {\"customBiomeFeatures\": false}}");
    }

    /**
     * The preset file comes first, then the caller's path and content pairs. Each run gets its own
     * subfolder, the properties select local:test, and the run must exit with 0.
     */
    private static ServerRun run(String name, String settings, String... files) throws Exception {
        List<String> all = new ArrayList<>(List.of("config/velveza/presets/test.json",
                "{\"format_version\": 1, \"settings\": {\"structures\": {\"structures\": " + settings + "}"));
        all.addAll(List.of(files));
        ServerRun run = ServerRun.run(Files.createDirectory(folder.resolve(name)),
                "level-seed=12345\nspawn-chunk-radius=0\ngenerator-settings={\"preset\":\"local:test\"}\n", PROBE,
                WorldProbe.class.getName(), List.of(), all.toArray(String[]::new));
        assertEquals(0, run.exitCode(), run.log());
        return run;
    }

    /** The "under x z y below terrain biome" lines of the run's index-th "probe under" reply, split. */
    private static List<String[]> under(ServerRun run, int index) {
        // Splitting on the done marker makes the part index equal the probe's order. After
        // splitting on spaces, index 4 is the block below, 5 the terrain and 6 the biome.
        return run.replies().split("probe under done")[index].lines().filter(line -> line.startsWith("under "))
                .map(line -> line.split(" ")).toList();
    }

    @Test
    void templateTreesStandOnDirt() {
        List<String[]> trunks = under(custom, 0);
        assertTrue(trunks.size() > 20, custom.replies());
        trunks.forEach(trunk -> assertTrue(DIRT.contains(trunk[4]), String.join(" ", trunk)));
        assertTrue(custom.replies().contains("feature/nbt_template: count="), custom.replies());
    }

    @Test
    void stoneFormationsRiseFromTheErodedBadlands() {
        // At least 9 terracotta columns, all in eroded badlands, and more than half standing on
        // dirt-like ground, since count * 2 must exceed the size.
        List<String[]> columns = under(custom, 4);
        assertTrue(columns.size() >= 9, custom.replies());
        columns.forEach(column -> assertEquals("minecraft:eroded_badlands", column[6]));
        assertTrue(columns.stream().filter(column -> DIRT.contains(column[4])).count() * 2 > columns.size(), custom.replies());
        assertTrue(custom.replies().contains("feature/stone_formation: count="), custom.replies());
    }

    @Test
    void fastPoissonPointsKeepTheirRadiusAndIsolationPassesPositionsOn() {
        // Each 1-radius spire covers a few columns around its point; points are at least 16 apart.
        List<int[]> spires = new ArrayList<>();
        // A column within 3 blocks on both axes of a kept point is merged into it, so each spire
        // counts once.
        for (String[] column : under(custom, 5)) {
            int x = Integer.parseInt(column[1]), z = Integer.parseInt(column[2]);
            if (spires.stream().noneMatch(spire -> Math.abs(spire[0] - x) <= 3 && Math.abs(spire[1] - z) <= 3)) spires.add(new int[] {x, z});
        }
        assertTrue(spires.size() >= 3, custom.replies());
        for (int[] a : spires) {
            for (int[] b : spires) {
                // Pairs need only be 12 apart, below the 16 radius, because a kept column may lie
                // off its spire's point.
                if (a != b) assertTrue(Math.hypot(a[0] - b[0], a[1] - b[1]) >= 12, custom.replies());
            }
        }
        // The magma spires' placement starts with compatibility_isolation, so any magma found
        // means positions passed through it.
        assertFalse(under(custom, 6).isEmpty(), custom.replies());
    }

    @Test
    void customBiomeFeaturesSwapVanillaTreesForTemplateTrees() {
        // On: the context filter lets template trees through and vanilla tree placements are vetoed.
        assertFalse(custom.replies().contains("feature/minecraft:oak:"), custom.replies());
        // Off: the context filter stops every template tree and the vanilla trees grow.
        assertFalse(vanilla.replies().contains("feature/nbt_template"), vanilla.replies());
        assertTrue(vanilla.replies().contains("feature/minecraft:oak:"), vanilla.replies());
        assertTrue(under(vanilla, 0).size() > 20, vanilla.replies());
    }

    @Test
    void treesPlantsAndSurfaceLavaKeepToTheirGround() {
        // Vanilla trees (placed without checking the soil) never on river cells or water.
        for (String[] trunk : under(vanilla, 0)) {
            // trunk[5] is the terrain name and trunk[4] the block below the trunk.
            assertFalse(trunk[5].contains("river") || trunk[4].equals("water"), String.join(" ", trunk));
        }
        // Grass (placed wherever there is air) never over water.
        assertTrue(under(custom, 1).size() > 100, custom.replies());
        under(custom, 1).forEach(grass -> assertNotEquals("water", grass[4], String.join(" ", grass)));
        // Surface lava lakes only in the desert, though plains list them too.
        assertTrue(custom.replies().contains("feature/minecraft:lake_lava: count="), custom.replies());
        // The plains lava probe (index 2) must find nothing, while the desert probe (index 3)
        // finds lava and all of it lies in the desert biome.
        assertTrue(under(custom, 2).isEmpty(), custom.replies());
        assertFalse(under(custom, 3).isEmpty(), custom.replies());
        under(custom, 3).forEach(lava -> assertEquals("minecraft:desert", lava[6]));
    }

    @Test
    void naturalSnowLiesOnColdGroundAboveY128() {
        // The last command counts snow blocks at the mountain over the given height range; a
        // "blocks snow N" reply with N of 1 or more must appear.
        assertTrue(custom.replies().lines().anyMatch(line -> line.matches("blocks snow [1-9]\\d*")), custom.replies());
    }
}
