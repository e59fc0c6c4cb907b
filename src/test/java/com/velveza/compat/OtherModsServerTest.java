/*
 * Runs a real server process with several other mods linked into its mods folder, on a world from
 * a datapack preset. The preset copies Velveza's default preset and gives its climate biome source
 * a multi-noise delegate of plains and forest. A village structure set placed on concentric rings
 * is also added. The @BeforeAll sends console commands, waits for each expected answer, stops the
 * server and keeps its log, so the tests mostly read finished output. One test rewrites the save
 * and the mods folder and starts a second server. The others read only the first server's log and
 * its own reply list, so test order does not change them.
 */
package com.velveza.compat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The server with the other mods' stand-ins (built into target/mods) in its mods folder, on a Velveza
 * world whose climate source has a multi-noise delegate; the compasses and currents are asked from the console.
 */
class OtherModsServerTest {
    /**
     * Each name is both the link's name in mods and its target under target/mods.
     */
    private static final String[] MODS = {"biolith", "explorerscompass", "lithostitched", "naturescompass",
            "streamsreflowing", "terrablender", "wwoo"};
    /**
     * Only temperature varies between the two biomes; plains gets [-1, 0], forest [0, 1], and
     * every other parameter is zero.
     */
    private static final String CLIMATE = "{\"temperature\": [%d, %d], \"humidity\": 0, \"continentalness\": 0, "
            + "\"erosion\": 0, \"depth\": 0, \"weirdness\": 0, \"offset\": 0}";
    @TempDir
    static Path folder;
    static Server server;
    static String log;

    @BeforeAll
    static void runServerWithEveryMod() throws Exception {
        for (String mod : MODS) {
            Files.createDirectories(folder.resolve("mods"));
            // The target is made absolute because a relative link target would resolve against the
            // link's own directory, not the project.
            Files.createSymbolicLink(folder.resolve("mods").resolve(mod), Path.of("target/mods", mod).toAbsolutePath());
        }
        Path data = folder.resolve("world/datapacks/test/data/test/worldgen");
        JsonObject preset = resource("data/velveza/worldgen/world_preset/default.json");
        JsonObject climate = preset.getAsJsonObject("dimensions").getAsJsonObject("minecraft:overworld")
                .getAsJsonObject("generator").getAsJsonObject("biome_source");
        // The delegate is added inside Velveza's climate source object, which the Lithostitched,
        // Biolith and TerraBlender tests later find in the logs.
        climate.add("external_biome_source", JsonParser.parseString("{\"type\": \"minecraft:multi_noise\", \"biomes\": ["
                + "{\"biome\": \"minecraft:plains\", \"parameters\": " + CLIMATE.formatted(-1, 0) + "}, "
                + "{\"biome\": \"minecraft:forest\", \"parameters\": " + CLIMATE.formatted(0, 1) + "}]}"));
        // Saved as test:external, the level-type the server.properties below selects.
        write(data.resolve("world_preset/external.json"), preset.toString());
        // A village placed on concentric rings, in any of the world's biomes.
        JsonObject village = resource("data/minecraft/worldgen/structure/village_plains.json");
        // The structure reuses the climate source's own biomes array.
        village.add("biomes", climate.getAsJsonArray("biomes"));
        write(data.resolve("structure/ring_village.json"), village.toString());
        // Concentric rings make Explorer's Compass take its ring search, while village_plains
        // keeps its spread placement; the two searches are checked separately.
        write(data.resolve("structure_set/ring_villages.json"), "{\"structures\": [{\"structure\": \"test:ring_village\", "
                + "\"weight\": 1}], \"placement\": {\"type\": \"minecraft:concentric_rings\", \"distance\": 8, \"spread\": 8, "
                + "\"count\": 400, \"preferred_biomes\": \"#minecraft:is_forest\", \"salt\": 1}}");
        // Written last, so the world is created from the datapack on first start.
        write(folder.resolve("server.properties"), "level-seed=12345\nspawn-chunk-radius=1\nlevel-type=test:external\n");
        server = new Server(folder);
        server.send("locate biome velveza:steppe", "naturescompass velveza:steppe", "explorerscompass minecraft:village_plains",
                "explorerscompass test:ring_village", "locate biome minecraft:river");
        // Blocks until /locate finds a river; its x and z feed the Streams current command, which
        // is why that command is sent only after this.
        Matcher river = server.await("The nearest minecraft:river is at \\[(-?\\d+), -?\\d+, (-?\\d+)].*");
        server.send("streams current " + river.group(1) + " " + river.group(2));
        server.await("Streams current at .*");
        // These waits let every compass answer arrive before the server stops; (found|no) accepts
        // either outcome here, and the tests require found.
        server.await("Nature's Compass: (found|no) .*");
        server.await("Explorer's Compass: (found|no) minecraft:village_plains.*");
        server.await("Explorer's Compass: (found|no) test:ring_village.*");
        log = server.stop();
    }

    @AfterAll
    static void stopServer() {
        // Only kills a process left running when setup failed before stop; after stop the process
        // has already exited.
        if (server != null) server.process.destroyForcibly();
    }

    @Test
    void naturesCompassSearchGoesThroughVelvezasLocator() {
        // Returns at once, since the replies were collected during setup.
        Matcher located = server.await("The nearest velveza:steppe is at \\[(-?\\d+), -?\\d+, (-?\\d+)].*");
        Matcher found = server.await("Nature's Compass: found velveza:steppe at \\[(-?\\d+), (-?\\d+)].*");
        // Velveza's locator answers the compass as it answers /locate from the same place.
        assertEquals(located.group(1) + " " + located.group(2), found.group(1) + " " + found.group(2), log);
        assertFalse(log.contains("Fast Nature's Compass lookup failed"), log);
    }

    @Test
    void explorersCompassFindsStructuresOfSpreadAndRingPlacements() {
        server.await("Explorer's Compass: searching for minecraft:village_plains with RandomSpreadSearchWorker");
        server.await("Explorer's Compass: found minecraft:village_plains at .*");
        server.await("Explorer's Compass: searching for test:ring_village with ConcentricRingsSearchWorker");
        server.await("Explorer's Compass: found test:ring_village at .*");
    }

    @Test
    void lithostitchedWrappedSaveLoadsAsVelvezaClimateAndAbsentModsStaySilent() throws Exception {
        // Velveza's hook answers Lithostitched's root-source query with the multi-noise delegate.
        assertTrue(log.contains("Lithostitched's biome injection targets the multi-noise biome source of minecraft:overworld"), log);
        // The first server saved its world settings here; its biome source must be Velveza's
        // climate.
        Path save = folder.resolve("world/level.json");
        JsonObject saved = JsonParser.parseString(Files.readString(save)).getAsJsonObject();
        JsonObject generator = saved.getAsJsonObject("generator");
        assertEquals("velveza:climate", generator.getAsJsonObject("biome_source").get("type").getAsString());

        // The save as Lithostitched's wrapper would persist it, loaded with Lithostitched alone installed.
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("type", "lithostitched:injector");
        wrapped.add("biome_source", generator.get("biome_source"));
        generator.add("biome_source", wrapped);
        write(save, saved.toString());
        // Deletes the links only; the mod folders under target/mods stay.
        for (String mod : MODS) {
            if (!mod.equals("lithostitched")) Files.delete(folder.resolve("mods").resolve(mod));
        }
        // Starting redirects stderr to log.txt afresh, so secondLog holds only this run.
        Server again = new Server(folder);
        again.send("naturescompass velveza:steppe");
        // Without Nature's Compass the command is unknown; waiting for that answer shows the
        // console handled it before stop.
        again.await("Unknown (or incomplete )?command.*");
        String secondLog = again.stop();
        assertTrue(secondLog.contains("Created the overworld (y -64 to 319, seed 12345) with com.velveza.worldgen.VelvezaChunkGenerator"),
                secondLog);
        // The injector wrapper is gone after the second save, and the source type is
        // velveza:climate again.
        assertEquals("velveza:climate", JsonParser.parseString(Files.readString(save)).getAsJsonObject()
                .getAsJsonObject("generator").getAsJsonObject("biome_source").get("type").getAsString());
        for (String silent : new String[] {"Biolith", "TerraBlender", "Streams Reflowing", "WWOO", "Compass"}) {
            assertFalse(secondLog.contains(silent), silent + " spoke without its mod:\n" + secondLog);
        }
    }

    @Test
    void streamsReflowingAsksVelvezaForFlowAndIsNeitherDeferredNorPrefetched() {
        // Velveza classifies the river its /locate found and gives the flow there, at its own angle.
        Matcher current = server.await("Streams current at .* \\(Velveza river classifier\\): river, flowing in direction "
                + "(\\d) \\((-?[\\d.]+) rad\\)");
        // The angle is turned into eighths of a turn: 0.80 rad gives 1.0186, which rounds to
        // sector 1. floorMod maps negatives, so -0.80 rad gives -1, which becomes 7. The 0.0186
        // distance from a whole sector, above 2e-3, shows the angle is not a multiple of π/4.
        double sectors = Double.parseDouble(current.group(2)) / (Math.PI / 4);
        assertEquals(Math.floorMod(Math.round(sectors), 8), Integer.parseInt(current.group(1)));
        assertTrue(Math.abs(sectors - Math.round(sectors)) > 2e-3, "Velveza's angle, not one of Streams' eight");
        assertTrue(log.contains("Streams Reflowing complement mode: keeping Velveza river terrain"), log);
        assertTrue(log.contains("Streams Reflowing currents now follow Velveza river trunks"), log);
        // The unload summary must report zero deferred feature steps and zero prefetched regions;
        // it captures the store seed, the chunk count and the total feature steps.
        Matcher unload = Pattern.compile("Streams Reflowing unloads minecraft:overworld \\(flow store seed (-?\\d+), "
                + "Velveza river classifier\\): river flow in \\d+ cells of (\\d+) chunks; river carver in 0 chunks; "
                + "0 of (\\d+) feature steps deferred; 0 flow regions prefetched").matcher(log);
        assertTrue(unload.find(), log);
        // The store seed is the world seed XORed with a fixed constant.
        assertEquals(12345L ^ 0x54455252414E4F03L, Long.parseLong(unload.group(1)), "the store seed is versioned");
        assertTrue(Integer.parseInt(unload.group(2)) > 0 && Integer.parseInt(unload.group(3)) > 0, log);
    }

    @Test
    void wwooRiverCarversAreVetoed() {
        assertTrue(log.contains("WWOO compatibility: retaining WWOO decoration while Velveza owns river terrain"), log);
        assertFalse(log.contains("WWOO carved"), log);
    }

    @Test
    void biolithAndTerraBlenderAreSetUpForTheVelvezaDelegateAtServerStart() {
        assertTrue(log.contains("Biolith set up the 2 biome entries of the multi-noise biome source for minecraft:overworld"), log);
        assertTrue(log.contains("TerraBlender initialized 1 region of 2 biomes for minecraft:overworld (seed 12345)"), log);
        assertTrue(log.contains("Initialized Biolith biome placement for 1 Velveza level stem(s)"), log);
        assertTrue(log.contains("Initialized TerraBlender regions for 1 Velveza level stem(s)"), log);
    }

    private static JsonObject resource(String name) throws IOException {
        try (var in = OtherModsServerTest.class.getClassLoader().getResourceAsStream(name)) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void write(Path file, String text) throws IOException {
        // Creates missing parent folders, so datapack paths can be written in any order.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** The server program as a process in the folder; its console replies are collected as they come. */
    record Server(Process process, Path log, List<String> replies) {
        /**
         * Launches a new JVM with the test's own classpath and Fabric's KnotServer main class in
         * the folder; stderr goes to log.txt, and stdout becomes the replies.
         */
        Server(Path folder) throws IOException {
            this(new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                    System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.knot.KnotServer")
                    .directory(folder.toFile()).redirectError(folder.resolve("log.txt").toFile()).start(),
                    folder.resolve("log.txt"), new CopyOnWriteArrayList<>());
            // A daemon thread copies each stdout line into the copy-on-write list, so await can
            // iterate while lines arrive, and the thread never keeps the test JVM alive.
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.UTF_8)).lines().forEach(replies::add));
            reader.setDaemon(true);
            reader.start();
        }

        void send(String... commands) throws IOException {
            // Each command ends in a newline so the console reads it as one line; one flush sends
            // the whole batch.
            for (String command : commands) process.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
        }

        /** The first reply matching the pattern, waited for up to three minutes. */
        Matcher await(String regex) {
            Pattern pattern = Pattern.compile(regex);
            // Polls every 100 ms and rescans the list from the start, so the earliest line
            // matching in full wins.
            for (long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(3); System.nanoTime() < end; ) {
                for (String reply : replies) {
                    Matcher matcher = pattern.matcher(reply);
                    if (matcher.matches()) return matcher;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
            // fail never returns normally; its generic return type only satisfies the compiler.
            return fail("no reply " + regex + " in " + replies);
        }

        /** Stops the server and returns its log. */
        String stop() throws Exception {
            send("stop");
            // Waits up to two minutes for a clean exit, then requires exit code 0 with the log as
            // the message.
            assertTrue(process.waitFor(2, TimeUnit.MINUTES), "the server did not stop");
            String text = Files.readString(log);
            assertEquals(0, process.exitValue(), text);
            return text;
        }
    }
}
