/*
 * Starts three server runs with different local presets, sends the WorldProbe console commands in
 * each, and checks the text replies. The @BeforeAll step generates all three runs once, and every
 * test then only parses their replies: "start" and "piece" lines from probe starts, and "blocks"
 * counts from the two probe blocks commands. The split indexes used here follow the field order
 * that WorldProbe prints, so a change to its reply format must be matched here.
 */
package com.velveza.worldgen;

import com.velveza.ServerRun;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Villages, ruined portals and caves in generated chunks of seed 12345, around plains crossed by a
 * river at block 5472 3584, for three local presets: villages and portals every chunk, the same
 * without river protection and with the vanilla_1_21 cave mode, and no villages.
 */
class StructureAndAquiferGenerationTest {
    /**
     * The probe reads starts within two chunks of the point, then block counts within one chunk
     * for y 24..47 and for y -53..-1. count() reads those two blocks replies by index 0 and 1.
     */
    private static final String PROBE = "probe starts 5472 3584 2\nprobe blocks 5472 3584 1 24 47\nprobe blocks 5472 3584 1 -53 -1\n";
    /**
     * Spacing 1 with separation 0 lets villages and ruined portals try to start in every chunk.
     */
    private static final String EVERY_CHUNK = "\"structures\": {\"structures\": {\"minecraft:villages\": {\"spacing\": 1, \"separation\": 0},"
            + " \"minecraft:ruined_portals\": {\"spacing\": 1, \"separation\": 0}}}";
    /**
     * These blocks count as terrain, and none of them may appear above a house floor.
     */
    private static final Set<String> GROUND = Set.of("dirt", "coarse_dirt", "grass_block", "podzol", "stone", "andesite", "diorite",
            "granite", "sand", "gravel", "calcite", "tuff");

    @TempDir
    static Path folder;
    /**
     * These runs are filled once by generate() and shared read-only by all tests.
     */
    static ServerRun protectedRun;
    static ServerRun unprotectedRun;
    static ServerRun withoutVillages;

    @BeforeAll
    static void generate() throws Exception {
        protectedRun = run("protected", "{" + EVERY_CHUNK + "}");
        unprotectedRun = run("unprotected", "{" + EVERY_CHUNK + ", \"miscellaneous\": {\"riverStructureProtection\": false},"
                + " \"vertical_profile\": {\"cave_mode\": \"vanilla_1_21\"}}");
        // Setting a structure set to false disables it instead of respacing it.
        withoutVillages = run("without", "{\"structures\": {\"structures\": {\"minecraft:villages\": false}}}");
    }

    private static ServerRun run(String name, String settings) throws Exception {
        // Each run gets its own directory, seed 12345, a spawn chunk radius of 0, the WorldProbe
        // mod, and a preset file at config/velveza/presets/test.json that the id local:test refers
        // to.
        ServerRun run = ServerRun.run(Files.createDirectory(folder.resolve(name)),
                "level-seed=12345\nspawn-chunk-radius=0\ngenerator-settings={\"preset\":\"local:test\"}\n", PROBE,
                WorldProbe.class.getName(), List.of(), "config/velveza/presets/test.json",
                "{\"format_version\": 1, \"settings\": " + settings + "}");
        // A non-zero exit fails the setup, and the server log becomes the failure message.
        assertEquals(0, run.exitCode(), run.log());
        return run;
    }

    private static List<String> lines(ServerRun run, String prefix) {
        return run.replies().lines().filter(line -> line.startsWith(prefix)).toList();
    }

    @Test
    void presetStructuresSectionRespacesAndDisablesVillages() {
        // Fields 2 and 3 of a start line are the chunk x and z of the chunk holding the start.
        List<int[]> starts = lines(protectedRun, "start minecraft:village_").stream()
                .map(line -> new int[] {Integer.parseInt(line.split(" ")[2]), Integer.parseInt(line.split(" ")[3])}).toList();
        // Vanilla spacing (34 chunks, separation 8) never puts two starts in neighbouring chunks.
        assertTrue(starts.size() >= 10, protectedRun.replies());
        // At least one pair of starts must sit in chunks at Manhattan distance 1 (for example
        // chunks 342,224 and 343,224), which only the every-chunk spacing allows.
        assertTrue(starts.stream().anyMatch(a -> starts.stream().anyMatch(b -> Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) == 1)));
        assertTrue(lines(withoutVillages, "start ").isEmpty(), withoutVillages.replies());
        // The done line shows the command actually ran, so the empty start list is not caused by a
        // failed probe.
        assertTrue(withoutVillages.replies().contains("probe starts done"), withoutVillages.replies());
    }

    @Test
    void terrainMeetsTheFloorOfEachHouseAwayFromRiversAndOtherVillages() {
        int moved = 0;
        List<String> pieces = lines(protectedRun, "piece ");
        for (String line : pieces) {
            // The piece header comes before " | ". It reads: "piece", the pool element and its
            // second value as fields 1 and 2, the box as fields 3 to 8 (min x, y, z, then max x,
            // y, z), then rivers= and near=.
            String[] piece = line.split(" \\| ")[0].split(" ");
            // Villages starting in neighbouring chunks can overlap; each column then follows one of them.
            if (!line.contains("/houses/") || !piece[9].equals("rivers=0")
                    || pieces.stream().anyMatch(other -> other != line && overlap(piece, other))) continue;
            // Field 4, the lowest y of the box, is taken as the house floor.
            int floor = Integer.parseInt(piece[4]);
            // The text after " | " is the column reply, turned into a map from height to block.
            Map<Integer, String> column = column(line.split(" \\| ")[1]);
            // The block at floor level must not be air or water, and the block under it must not
            // be air, water or lava.
            assertFalse(Set.of("air", "water").contains(column.get(floor)), line);
            assertFalse(Set.of("air", "water", "lava").contains(column.get(floor - 1)), line);
            // No terrain block may stand above the floor anywhere in the middle column.
            column.forEach((y, block) -> assertFalse(y > floor && GROUND.contains(block), line));
            // Field 3 of the column text is the sampled Velveza height. A floor at any other
            // height counts as moved, and at least one house must be moved for the floor checks to
            // have tested terrain that had to meet the house.
            if (Integer.parseInt(line.split(" \\| ")[1].split(" ")[3]) != floor) moved++;
        }
        assertTrue(moved > 0, "no house stands where the Velveza terrain had another height:\n" + protectedRun.replies());
    }

    @Test
    void riverProtectionVetoesHousesOnRiversAndPortalsBesideThem() {
        // Pieces are keyed by everything before " rivers=", meaning the element and its box, so
        // the same piece matches across runs.
        Set<String> kept = lines(protectedRun, "piece ").stream().map(line -> line.split(" rivers=")[0]).collect(Collectors.toSet());
        List<String> all = lines(unprotectedRun, "piece ");
        // Turning protection off only adds pieces: every piece kept with protection also appears
        // without it.
        assertTrue(all.stream().map(line -> line.split(" rivers=")[0]).collect(Collectors.toSet()).containsAll(kept));
        List<String> vetoed = all.stream().filter(line -> !kept.contains(line.split(" rivers=")[0])).toList();
        // The jigsaw guard drops village houses standing on river water; the start guard drops
        // whole ruined portals (not jigsaw structures) with river water within 12 blocks.
        List<String> houses = vetoed.stream().filter(line -> line.contains("/houses/")).toList();
        // Ruined portal pieces are not pool elements, so WorldProbe prints them as "template -".
        List<String> portals = vetoed.stream().filter(line -> line.startsWith("piece template ")).toList();
        assertFalse(houses.isEmpty() || portals.isEmpty(), unprotectedRun.replies());
        // Nothing except houses and portals may be vetoed.
        assertEquals(vetoed.size(), houses.size() + portals.size(), vetoed.toString());
        // Each vetoed house had at least three river columns under its box, and each vetoed portal
        // had at least three within 12 blocks of its box.
        houses.forEach(line -> assertTrue(Integer.parseInt(line.split(" rivers=")[1].split(" ")[0]) >= 3, line));
        portals.forEach(line -> assertTrue(Integer.parseInt(line.split(" near=")[1].split(" ")[0]) >= 3, line));
    }

    @Test
    void caveModeInstallsItsAquiferPicker() {
        // velveza_balanced (the preset default): dry caves below y 0 too.
        assertTrue(count(protectedRun, 1, "air") > 0 && count(protectedRun, 1, "water") > 0, protectedRun.replies());
        // vanilla_1_21: water fills every cave below y 0, and above y 24 only some cells hold water.
        assertEquals(0, count(unprotectedRun, 1, "air"), unprotectedRun.replies());
        assertTrue(count(unprotectedRun, 1, "water") > 0 && count(unprotectedRun, 0, "air") > 0
                && count(unprotectedRun, 0, "water") > 0, unprotectedRun.replies());
    }

    /**
     * Boxes overlap, touching included, when both their x ranges (fields 3 and 6) and their z
     * ranges (fields 5 and 8) meet; y is ignored. For example, x 0..10 and x 10..20 count as
     * overlapping because 0 <= 20 and 10 >= 10.
     */
    private static boolean overlap(String[] piece, String other) {
        String[] box = other.split(" ");
        return Integer.parseInt(piece[3]) <= Integer.parseInt(box[6]) && Integer.parseInt(piece[6]) >= Integer.parseInt(box[3])
                && Integer.parseInt(piece[5]) <= Integer.parseInt(box[8]) && Integer.parseInt(piece[8]) >= Integer.parseInt(box[5]);
    }

    /** A count from the run's index-th "probe blocks" reply. */
    private static int count(ServerRun run, int index, String block) {
        // Splitting on the done marker puts the y 24..47 reply at index 0 and the y -53..-1 reply
        // at index 1. The earlier starts output also falls into index 0, but none of its lines
        // begin with "blocks ".
        String reply = run.replies().split("probe blocks done")[index];
        // This sums field 2 of the matching lines, and gives 0 when the block never appears in
        // that reply.
        return reply.lines().filter(line -> line.startsWith("blocks " + block + " ")).mapToInt(line -> Integer.parseInt(line.split(" ")[2]))
                .sum();
    }

    /** The blocks of a "column x z height terrain biome block@from..to ..." reply, by height. */
    private static Map<Integer, String> column(String reply) {
        Map<Integer, String> blocks = new TreeMap<>();
        for (String run : reply.split(" ")) {
            // Only block runs contain "@"; the leading column, x, z, height, terrain and biome
            // fields are skipped.
            if (!run.contains("@")) continue;
            // For example, "stone@3..5" maps heights 3, 4 and 5 to stone.
            String[] range = run.split("@")[1].split("\\.\\.");
            for (int y = Integer.parseInt(range[0]); y <= Integer.parseInt(range[1]); y++) blocks.put(y, run.split("@")[0]);
        }
        return blocks;
    }
}
