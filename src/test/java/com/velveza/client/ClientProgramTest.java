/*
 * Runs three client processes one after another, each in its own folder under the shared temp dir.
 * For each, the exit code, standard error and report are stored in runs by name. The tests only
 * read these records: the smoke and ui runs are checked through log lines and screenshots, and the
 * driver run through the text stored for each job id. Driver does all its work inside one client
 * tick. It runs the jobs in a fixed order, and each job finds widgets on the current screen by
 * label or type, clicks, types and waits for drawn text. Driver writes the report before it stops
 * the client.
 */
package com.velveza.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velveza.Velveza;
import com.velveza.worldgen.VelvezaChunkGenerator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.SoftwareClient;
import net.minecraft.class_1937;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_410;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_525;
import net.minecraft.class_7529;
import net.minecraft.class_7924;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts the client program through the loader (headless) three times: twice with the mod's own
 * smoke runner (default and uiOnly mode), then driven by this file's Driver, the client entrypoint
 * of the test mod in src/test/resources, which clicks widgets by their labels, types and presses
 * keys as a user does and writes one line per job to client-test-report.properties.
 */
class ClientProgramTest {
    /**
     * run reads this file from the process's working folder, so Driver has to write it into the
     * folder the client runs in.
     */
    private static final String REPORT = "client-test-report.properties";
    /**
     * A LinkedHashMap keeps the runs in start order. The keys are smoke, ui and driver.
     */
    private static final Map<String, Run> runs = new LinkedHashMap<>();

    @TempDir
    static Path folder;

    /**
     * report is empty when the client never wrote the file.
     */
    private record Run(Path dir, int exit, String log, Properties report) {
        String job(String id) {
            // A job missing from the report reads as "not run". Its test then fails with that text
            // when the driver stopped before reaching the job.
            return report.getProperty(id, "not run");
        }
    }

    /** One after the other: the smoke runner's time limits count ticks of a client that has the machine to itself. */
    @BeforeAll
    static void runClients() throws Exception {
        run("smoke", "-Dvelveza.clientSmoke=true");
        run("ui", "-Dvelveza.clientSmoke=true", "-Dvelveza.clientSmoke.uiOnly=true");
        // Only this run sets velveza.clientTest, the flag Driver checks before registering its
        // tick listener.
        run("driver", "-Dvelveza.clientTest=true");
    }

    private static void run(String name, String... options) throws Exception {
        // Each run has its own folder, so the saves, config, screenshots and logs of one run never
        // mix with those of another.
        Path dir = Files.createDirectories(folder.resolve(name));
        // The child gets this test's class path, so the loader finds the mod and the test mod
        // whose client entrypoint is Driver.
        List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dvelveza.headless=true", "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(options));
        command.add("net.fabricmc.loader.impl.launch.knot.KnotClient");
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectOutput(dir.resolve("stdout.txt").toFile())
                .redirectError(dir.resolve("stderr.txt").toFile()).start();
        // waitFor returns false after 8 minutes if the process is still running.
        boolean ended = process.waitFor(8, TimeUnit.MINUTES);
        // The process has surely ended before its files are read. For a process that already
        // exited, destroyForcibly has no effect.
        process.destroyForcibly().waitFor();
        Properties report = new Properties();
        // A client that died before storing the report leaves no file, and all its jobs then read
        // as not run.
        if (Files.exists(dir.resolve(REPORT))) {
            try (Reader reader = Files.newBufferedReader(dir.resolve(REPORT))) {
                report.load(reader);
            }
        }
        // -1 marks a run that hit the time limit, whatever exit code the kill produced.
        runs.put(name, new Run(dir, ended ? process.exitValue() : -1, Files.readString(dir.resolve("stderr.txt")), report));
    }

    /**
     * Every driver test first requires exit 0, with standard error as the message, so a crashed
     * client fails each test with its log.
     */
    private static Run driver() {
        Run run = runs.get("driver");
        assertEquals(0, run.exit(), run.log());
        return run;
    }

    @Test
    void d28CustomizeOnTheVelvezaWorldTypeOpensThePresetSelection() {
        assertEquals("ok", driver().job("D28"));
    }

    @Test
    void c1ChosenPresetIsTheCreatedWorldsGenerator() {
        Run run = driver();
        assertEquals("ok", run.job("C1"));
        // The folder name is the world name typed in D28, so it proves the world was created from
        // that screen.
        assertTrue(Files.isDirectory(run.dir().resolve("saves/Client World/datapacks")));
        // The log line is matched on the seed typed in D28 and on the generator's class.
        assertTrue(run.log().contains("seed 12345) with com.velveza.worldgen.VelvezaChunkGenerator"), run.log());
    }

    @Test
    void c2AdvancedEditorSavesLoadsDeletesAndImportsPresets() {
        Run run = driver();
        assertEquals("ok", run.job("C2"));
        Path presets = run.dir().resolve("config/velveza/presets");
        // C2 saved client_test.json and then deleted it. import.json ends up in the presets folder
        // after the second Import.
        assertFalse(Files.exists(presets.resolve("client_test.json")));
        assertTrue(Files.exists(presets.resolve("import.json")));
    }

    @Test
    void c3BiomeCompatibilityRulesReachTheEditorsSettings() {
        assertEquals("ok", driver().job("C3"));
    }

    @Test
    void c4RawJsonIsValidatedFormattedAndUsed() {
        assertEquals("ok", driver().job("C4"));
    }

    @Test
    void k2SmokeRunnerRunsToItsEndInItsDefaultAndUiModes() throws IOException {
        Run smoke = runs.get("smoke");
        assertEquals(0, smoke.exit(), smoke.log());
        assertTrue(smoke.log().contains("Velveza Fabric client smoke captured: Saved screenshot as velveza-fabric-client-smoke.png"), smoke.log());
        assertTrue(smoke.log().contains("biome compatibility smoke captured"), smoke.log());
        // The overview map fills the middle square (388 GUI pixels from y 30): many colours, not the flat waiting fill.
        BufferedImage overview = assertDrawn(smoke.dir().resolve("screenshots/velveza-fabric-client-smoke.png"), 40);
        // The middle square is 388 GUI pixels, which is 776 screenshot pixels at scale 2. It
        // starts at GUI y 30, or pixel 60, so y runs from 60 to 836 and x from 466 to 1242.
        assertTrue(Driver.colours(overview, 466, 60, 1242, 836) > 20, "no overview map drawn");
        assertDrawn(smoke.dir().resolve("screenshots/velveza-fabric-client-smoke-biomes.png"), 40);
        Run ui = runs.get("ui");
        assertEquals(0, ui.exit(), ui.log());
        // The uiOnly run must log and save a screenshot for each of these five screens, and each
        // must be more than a blank frame.
        for (String name : List.of("presets", "designer", "search", "biomes", "json")) {
            assertTrue(ui.log().contains("UI smoke captured " + name), ui.log());
            assertDrawn(ui.dir().resolve("screenshots/velveza-ui-" + name + ".png"), 40);
        }
        // The presets screen has to reach over 1000 distinct colours, far beyond the roughly 50 of
        // text and buttons alone.
        assertDrawn(ui.dir().resolve("screenshots/velveza-ui-presets.png"), 1000);
    }

    /** The image has more distinct colours than a blank frame (a screen of text and buttons has about 50). */
    private static BufferedImage assertDrawn(Path png, int colours) throws IOException {
        assertTrue(Files.exists(png), png + " missing");
        BufferedImage image = ImageIO.read(png.toFile());
        assertTrue(Driver.colours(image, 0, 0, image.getWidth(), image.getHeight()) > colours, png.toString());
        return image;
    }

    /** The test mod's client entrypoint: runs every job on the first client tick, then stops the client. */
    public static final class Driver implements ClientModInitializer {
        /**
         * job fills this with "ok" or the failure's text for each id. It is stored once, after the
         * last job.
         */
        private final Properties report = new Properties();
        private SoftwareClient p;
        /**
         * The tick listener stays registered, so this flag limits the jobs to the first tick.
         */
        private boolean started;

        @Override
        public void onInitializeClient() {
            // The smoke runs leave this flag unset, so the test mod does nothing in them.
            if (!Boolean.getBoolean("velveza.clientTest")) return;
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                if (started) return;
                started = true;
                p = SoftwareClient.current();
                // The editors' previews leave work running after their screens close, so C1 comes first.
                job("D28", this::customize);
                job("C1", this::presetSelection);
                job("C4", this::rawJson);
                job("C3", this::biomeCompatibility);
                job("C2", this::advancedEditor);
                // Stored only after every job has run. A client that dies midway therefore leaves
                // no report, and all its jobs read as not run.
                try (Writer writer = Files.newBufferedWriter(client.field_1697.toPath().resolve(REPORT))) {
                    report.store(writer, null);
                } catch (IOException error) {
                    throw new java.io.UncheckedIOException(error);
                }
                // Ends the client, so the process exits and run's waitFor returns well within its
                // 8 minutes.
                client.method_1592();
            });
        }

        private void job(String id, Runnable steps) {
            // Catching Throwable stops a failed assertion in one job from skipping the jobs after
            // it. Its text becomes the job's value, which the matching test shows as the actual
            // value.
            try {
                steps.run();
                report.setProperty(id, "ok");
            } catch (Throwable failure) {
                Velveza.LOGGER.error("Client test job {} failed", id, failure);
                report.setProperty(id, String.valueOf(failure));
            }
        }

        /** C4: Mods, Raw JSON; a JSON array is refused, an object is formatted, validated and used. */
        private void rawJson() {
            // Every job except C1 starts on the title screen, which home provides.
            home();
            click("Mods");
            on(AdvancedPresetEditorScreen.class);
            click("Raw JSON");
            on(VelvezaRawSettingsScreen.class);
            class_339 editor = widget(class_7529.class::isInstance, "JSON editor");
            // An array is valid JSON but not an object, so the screen must refuse it with this
            // message.
            typeInto(editor, "[1, 2]");
            click("Validate");
            assertShows("JSON: Expected a JSON object");
            // Use Settings with refused text must keep the raw screen open and show the same
            // error.
            click("Use Settings");
            on(VelvezaRawSettingsScreen.class);
            assertShows("JSON: Expected a JSON object");
            // The Format button must rewrite the text with two-space indentation. The exact string
            // is checked below.
            typeInto(editor, "{\"rivers\": {\"riverCount\": 5}}");
            click("Format");
            assertEquals("{\n  \"rivers\": {\n    \"riverCount\": 5\n  }\n}", ((class_7529) editor).method_44405());
            assertShows("The JSON is valid.");
            p.screenshot("c4-json.png");
            click("Use Settings");
            on(AdvancedPresetEditorScreen.class);
            // Using the settings marks the editor as changed. The Rivers page must then show a
            // slider whose label is the riverCount 5 from the JSON.
            assertShows("Unsaved changes");
            click("Rivers");
            assertTrue(widgets().stream().anyMatch(w -> w instanceof class_357 && w.method_25369().getString().equals("5")),
                    this::describe);
            // With unsaved changes, Cancel asks for confirmation, and Discard drops the changes
            // and returns to the title screen.
            click("Cancel");
            on(class_410.class);
            click("Discard");
            on(class_442.class);
        }

        /** C3: Mods, Biomes; Desert is disabled and the rule comes back in the editor's settings. */
        private void biomeCompatibility() {
            home();
            click("Mods");
            click("Biomes");
            on(VelvezaBiomeCompatibilityScreen.class);
            assertShows("Page 1 of");
            // Searching narrows the list, so the Desert entry is on screen to be clicked.
            typeInto(widget(class_342.class::isInstance, "search field"), "desert");
            click("Desert");
            assertShows("minecraft:desert");
            // Clicking Enabled turns the rule off, so a button labelled Disabled must appear.
            click("Enabled");
            widget(w -> w.method_25369().getString().equals("Disabled"), "Disabled toggle");
            // Shown again after the confirmation, the screen is rebuilt with the cleared rules.
            click("Reset All");
            click("Yes");
            click("Enabled");
            widget(w -> w.method_25369().getString().equals("Disabled"), "Disabled toggle");
            p.screenshot("c3-biomes.png");
            click("Use Settings");
            on(AdvancedPresetEditorScreen.class);
            assertShows("Unsaved changes");
            // The raw view shows the editor's current settings. The disabled desert must appear
            // under biome_compatibility there.
            click("Raw JSON");
            String json = ((class_7529) widget(class_7529.class::isInstance, "JSON editor")).method_44405();
            JsonObject rules = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("biome_compatibility");
            assertNotNull(rules, json);
            assertTrue(rules.toString().contains("minecraft:desert"), json);
            // Two Cancels leave the raw view and then the editor. The unsaved change then has to
            // be discarded.
            click("Cancel");
            click("Cancel");
            click("Discard");
            on(class_442.class);
        }

        /**
         * C2 as the config screen: categories, a toggle, a slider and its reset, search, both
         * previews, then the preset library: save, new, load, delete, import, done.
         */
        private void advancedEditor() {
            home();
            click("Mods");
            on(AdvancedPresetEditorScreen.class);
            // Each of the twelve category labels must be present as a widget.
            for (String category : List.of("World", "Continents", "Terrain", "Terrain Types", "Climate", "Rivers",
                    "Lakes & Wetlands", "Erosion", "Caves", "Features", "Biomes", "Advanced")) {
                widget(w -> w.method_25369().getString().equals(category), category);
            }
            // The terrain model has to be ready before the map can be switched on.
            waitShows("Terrain model ready");
            click("Map");
            waitShows("Preview ready");
            BufferedImage frame = p.frame();
            // The map must put over 200 colours into the region right of four fifths of the width,
            // between one sixth and one half of the height. A 1920 x 1080 frame, for example,
            // gives x 1536 to 1920 and y 180 to 540.
            assertTrue(colours(frame, frame.getWidth() * 4 / 5, frame.getHeight() / 6, frame.getWidth(), frame.getHeight() / 2) > 200,
                    "no map preview drawn");
            p.screenshot("c2-map.png");
            click("Model");
            click("Terrain");
            assertShows("Natural Terrain Transitions");
            // The transitions toggle starts as ON here. The saved preset below must hold the OFF
            // as false.
            click("ON");
            widget(w -> w.method_25369().getString().equals("OFF"), "OFF toggle");
            class_339 slider = widget(class_357.class::isInstance, "slider");
            String before = slider.method_25369().getString();
            // The slider is looked up again by this y after each press, so the check reads
            // whichever widget sits on that row at that moment.
            int row = slider.method_46427();
            // The press lands 3 pixels right of the slider's left end rather than at its middle,
            // and it must change the label.
            press(slider, slider.method_46426() + 3);
            class_339 moved = widget(w -> w instanceof class_357 && w.method_46427() == row, "slider");
            assertNotEquals(before, moved.method_25369().getString());
            // The reset button is the active widget with that arrow label on the same row.
            // Pressing it must bring back the label read before the press.
            press(widget(w -> w.method_25369().getString().equals("\u21ba") && w.method_46427() == row && w.field_22763, "reset"), -1);
            assertEquals(before, widget(w -> w instanceof class_357 && w.method_46427() == row, "slider").method_25369().getString());
            typeInto(widget(w -> w.method_25369().getString().equals("Search settings..."), "search field"), "mountains");
            // The search for mountains must report exactly 4 matching settings.
            assertShows("(4 results)");
            p.screenshot("c2-search.png");
            // Escape here clears the search rather than closing the screen: the result count goes
            // away and the editor stays open.
            p.pressKey(GLFW.GLFW_KEY_ESCAPE, 0);
            p.runTicks(2);
            assertFalse(shows("(4 results)"), this::describe);
            on(AdvancedPresetEditorScreen.class);

            // The presets folder under the client's folder, where Save writes and Import places
            // its result.
            Path presets = p.client().field_1697.toPath().resolve("config/velveza/presets");
            typeInto(widget(w -> w.method_25369().getString().equals("Name"), "name field"), "Client Test");
            click("Save");
            // The name "Client Test" must be saved under the id client_test in the local
            // namespace.
            assertShows("Saved preset local:client_test");
            JsonObject saved = read(presets.resolve("client_test.json"));
            assertEquals("Client Test", saved.get("display_name").getAsString());
            // The OFF toggle from earlier must be in the file as naturalTerrainTransitions false.
            assertFalse(saved.getAsJsonObject("settings").getAsJsonObject("terrain").getAsJsonObject("general")
                    .get("naturalTerrainTransitions").getAsBoolean(), saved.toString());
            // New gives a default "My Preset" that counts as unsaved, so Load must ask to discard
            // it first.
            click("New");
            assertShows("My Preset");
            assertShows("Unsaved changes");
            click("Load");
            on(class_410.class);
            click("Discard");
            assertShows("Preset loaded");
            assertShows("Client Test");
            // Delete asks for confirmation, and the confirming button is also labelled Delete.
            click("Delete");
            on(class_410.class);
            click("Delete");
            assertShows("Deleted preset local:client_test");
            assertFalse(Files.exists(presets.resolve("client_test.json")));
            // The first Import only says where to put a file. The file is then written beside the
            // presets folder, and the second Import reads it.
            click("Import");
            assertShows("Place a preset file at");
            try {
                Files.writeString(presets.resolveSibling("import.json"), "{\"format_version\": 1, \"display_name\": \"Imported Hills\","
                        + " \"description\": \"\", \"settings\": {\"terrain\": {\"hills\": {\"weight\": 2.0}}}}");
            } catch (IOException error) {
                throw new java.io.UncheckedIOException(error);
            }
            click("Import");
            assertShows("Imported");
            assertShows("Imported Hills");
            // The weight 2.0 from the written file must survive in the copy in the presets folder.
            assertEquals(2.0, read(presets.resolve("import.json")).getAsJsonObject("settings")
                    .getAsJsonObject("terrain").getAsJsonObject("hills").get("weight").getAsDouble());
            click("Done");
            on(class_442.class);
        }

        /** D28: Singleplayer; Customize is offered for the Velveza world type and opens the mod's preset selection. */
        private void customize() {
            home();
            click("Singleplayer");
            on(class_525.class);
            typeInto(widget(w -> w.method_25369().getString().equals("World Name"), "name field"), "Client World");
            typeInto(widget(w -> w.method_25369().getString().equals("Seed for the world generator"), "seed field"), "12345");
            // The World Type button cycles the presets; only Velveza's has an editor (the mixin's).
            for (int turns = 0; !shows("World Type: Velveza"); turns++) {
                // Each turn checks that Customize is still inactive and that fewer than 5 turns
                // have been used, so a missing Velveza type fails rather than looping.
                assertTrue(turns < 5 && !widget(w -> w.method_25369().getString().equals("Customize"), "Customize").field_22763,
                        this::describe);
                press(widget(w -> w.method_25369().getString().startsWith("World Type: "), "World Type"), -1);
            }
            // C1 continues on the selection screen this opens, without going through home.
            click("Customize");
            on(VelvezaPresetSelectionScreen.class);
        }

        /**
         * C1: the preset cards and the seed's preview, the world overview (modes, zoom in and out),
         * Lite customised in the editor, Use Preset, then Create New World: the new world's
         * generator has those settings and answers /velveza query.
         */
        private void presetSelection() {
            VelvezaPresetSelectionScreen selection = on(VelvezaPresetSelectionScreen.class);
            // The Velveza world type's settings are those of the Velveza card, so no custom choice is offered yet.
            widget(w -> w.method_25369().getString().equals("Create Custom"), "Create Custom");
            for (String card : List.of("Velveza", "Beautiful", "Huge biomes", "Lite", "Vanilla-ish")) {
                widget(w -> w.method_25369().getString().equals(card), card + " card");
            }
            assertShows("Balanced continents, rivers and lakes");
            assertShows("Preview seed: 12345");
            waitShows("Preview ready");
            // The default card's preview pixels are kept, to prove that Lite draws a different
            // map.
            int[] first = previewPixels(selection);
            p.screenshot("c1-presets.png");
            click("Lite");
            waitShows("Preview ready");
            assertFalse(java.util.Arrays.equals(first, previewPixels(selection)), "the Lite preview is the same map");

            click("World Overview");
            // The overview shows "Generating preview..." until its map is done.
            waitFor("the overview map", () -> !shows("Generating preview..."));
            assertShows("Zoom 1 of 5: 98304 x 98304 blocks");
            // Each click advances the mode button to the next label, so after clicking Simple,
            // Height and Climate it reads Simple again.
            for (String mode : List.of("Simple", "Height", "Climate")) click(mode);
            widget(w -> w.method_25369().getString().equals("Simple"), "mode button back at Simple");
            // A left click in the map zooms in one step, from 98304 to 32768 blocks across, a
            // third.
            p.click(selection.field_22789 / 2.0, 100);
            waitShows("Zoom 2 of 5: 32768 x 32768 blocks");
            waitFor("the zoomed map", () -> !shows("Generating preview..."));
            p.screenshot("c1-overview.png");
            // A right press and release zooms back out to step 1.
            p.mousePressed(selection.field_22789 / 2.0, 100, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            p.mouseReleased(selection.field_22789 / 2.0, 100, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            waitShows("Zoom 1 of 5");
            // After leaving the overview and a cancelled Biome Compatibility screen, the selection
            // must draw its preview again. previewPixels asserts that.
            click("Back");
            click("Biome Compatibility");
            click("Cancel");
            waitShows("Preview ready");
            previewPixels(selection);

            // With Lite chosen, the editor opens on Lite's settings.
            click("Create Custom");
            on(AdvancedPresetEditorScreen.class);
            assertShows("Lite");
            click("Terrain");
            class_339 toggle = widget(w -> w.method_25369().getString().equals("ON") || w.method_25369().getString().equals("OFF"),
                    "Natural Terrain Transitions toggle");
            // transitions is the value after the press: a toggle reading OFF will become ON, so
            // true is expected in the world.
            boolean transitions = toggle.method_25369().getString().equals("OFF");
            press(toggle, -1);
            click("Use Settings");
            on(VelvezaPresetSelectionScreen.class);
            // Edit Custom in place of Create Custom shows that the custom settings were kept.
            widget(w -> w.method_25369().getString().equals("Edit Custom"), "Edit Custom");
            click("Use Preset");
            on(class_525.class);
            click("Create New World");
            assertShows("Preparing for world creation...");
            p.screenshot("c1-create.png");
            // The wait ends once field_1687 is set. A null field_1755 after that means no screen
            // is left over the world.
            waitFor("the world", () -> p.client().field_1687 != null);
            assertNull(p.client().field_1755, this::describe);

            // The overworld's generator must be a VelvezaChunkGenerator, and its settings are read
            // back as JSON.
            JsonObject settings = ((VelvezaChunkGenerator) p.client().method_1562().method_29091().method_30530(class_7924.field_41224)
                    .method_10223(class_2960.method_60655("minecraft", "overworld")).comp_1013()).settingsSnapshot().toJson();
            // Lite's terrain_overhaul stays off, and the toggle value chosen in the editor must
            // reach the world.
            assertFalse(settings.getAsJsonObject("experimental").get("terrain_overhaul").getAsBoolean(), settings.toString());
            assertEquals(transitions, settings.getAsJsonObject("terrain").getAsJsonObject("general")
                    .get("naturalTerrainTransitions").getAsBoolean(), settings.toString());
            int x = p.client().field_1724.method_31477();
            int z = p.client().field_1724.method_31479();
            // The top block at the player's column must be above 63, so the player stands on land.
            assertTrue(p.client().field_1687.method_8624(class_2902.class_2903.field_13197, x, z) > 63, "no land under the player");
            assertEquals(class_1937.field_25179, p.client().field_1687.method_27983());

            // The command's reply is printed by the server; it is read back from standard output.
            ByteArrayOutputStream replies = new ByteArrayOutputStream();
            PrintStream console = System.out;
            // Only println(String) is passed through and recorded. Any other output to this stream
            // is dropped.
            System.setOut(new PrintStream(OutputStream.nullOutputStream()) {
                @Override
                public void println(String line) {
                    console.println(line);
                    // synchronized, because the server may print from another thread while the
                    // tick polls replies.
                    synchronized (replies) {
                        replies.writeBytes((line + "\n").getBytes());
                    }
                }
            });
            try {
                p.client().method_1562().method_45730("velveza query");
                // The reply must name the player's own x and z, so an unrelated line cannot end
                // the wait.
                waitFor("the reply to /velveza query", () -> {
                    synchronized (replies) {
                        return replies.toString().contains("Velveza x=" + x + " z=" + z + " ");
                    }
                });
            } finally {
                // System.out is put back even when the wait times out.
                System.setOut(console);
            }
        }

        private int[] previewPixels(VelvezaPresetSelectionScreen selection) {
            // The preview square is centred in the detail column. For example, detailX 200,
            // detailWidth 300 and previewSize 160 give GUI x 270, and both are multiplied by
            // GUI_SCALE to get frame pixels.
            VelvezaUi.ChooserLayout layout = VelvezaUi.ChooserLayout.of(selection.field_22789, selection.field_22790, 5);
            int scale = SoftwareClient.GUI_SCALE;
            int x = (layout.detailX() + (layout.detailWidth() - layout.previewSize()) / 2) * scale;
            int size = layout.previewSize() * scale;
            BufferedImage frame = p.frame();
            assertTrue(colours(frame, x, layout.top() * scale, x + size, layout.top() * scale + size) > 100, "no preview map drawn");
            // Returns the square's pixels row by row, size wide, so two previews can be compared
            // with Arrays.equals.
            return frame.getRGB(x, layout.top() * scale, size, size, null, 0, size);
        }

        /**
         * Counts distinct RGB values with x from x0 to x1 - 1 and y from y0 to y1 - 1. An empty
         * rectangle gives 0.
         */
        static int colours(BufferedImage image, int x0, int y0, int x1, int y1) {
            Set<Integer> seen = new HashSet<>();
            for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) seen.add(image.getRGB(x, y));
            return seen.size();
        }

        private static JsonObject read(Path file) {
            try {
                return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            } catch (IOException error) {
                throw new java.io.UncheckedIOException(error);
            }
        }

        private <T> T on(Class<T> type) {
            class_437 screen = p.client().field_1755;
            // Also fails when there is no screen at all, and the message then names the widgets
            // found.
            assertInstanceOf(type, screen, this::describe);
            return type.cast(screen);
        }

        private List<class_339> widgets() {
            class_437 screen = p.client().field_1755;
            // Children that are not class_339 are skipped, and so are those whose field_22764 is
            // false. With no screen the list is empty.
            return screen == null ? List.of() : screen.method_25396().stream()
                    .filter(class_339.class::isInstance).map(class_339.class::cast).filter(w -> w.field_22764).toList();
        }

        private class_339 widget(Predicate<class_339> test, String what) {
            // The first match in the screen's order wins. When nothing matches, the error lists
            // what the screen holds.
            return widgets().stream().filter(test).findFirst().orElseThrow(() -> new AssertionError("no " + what + " on " + describe()));
        }

        /** Each job but C1 starts on the title screen (the created world stays open behind it). */
        private void home() {
            // A new title screen is set only when a different screen is current. The tick after
            // that lets it take over.
            if (!(p.client().field_1755 instanceof class_442)) p.client().method_1507(new class_442());
            p.runTicks(1);
        }

        private void click(String label) {
            // When clickWidget reports false, the message lists the screen's widgets and texts.
            assertTrue(p.clickWidget(label), () -> "no active \"" + label + "\" on " + describe());
            p.runTicks(2);
        }

        /** Clicks the widget in its middle, or at x when x is not -1. */
        private void press(class_339 widget, double x) {
            // When x is -1 the middle is clicked. y is always the middle of the widget's height.
            p.click(x < 0 ? widget.method_46426() + widget.method_25368() / 2.0 : x, widget.method_46427() + widget.method_25364() / 2.0);
            p.runTicks(2);
        }

        /** Clicks into the field, selects all its text and types over it. */
        private void typeInto(class_339 field, String text) {
            press(field, -1);
            // Ctrl+A selects everything, so the typed text replaces the old content, which the
            // exact checks after Format and search rely on.
            p.pressKey(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
            p.type(text);
            p.runTicks(2);
        }

        private boolean shows(String text) {
            // A substring match over the drawn texts, so a longer text that contains the wanted
            // one also counts.
            return p.texts().stream().anyMatch(drawn -> drawn.contains(text));
        }

        private void assertShows(String text) {
            assertTrue(shows(text), () -> "\"" + text + "\" not shown on " + describe());
        }

        private void waitShows(String text) {
            waitFor("\"" + text + "\"", () -> shows(text));
        }

        private void waitFor(String what, BooleanSupplier condition) {
            // Every wait gets 180000 ms, three minutes, before it fails with the screen's
            // description.
            assertTrue(p.runUntil(condition, 180_000), () -> "timed out waiting for " + what + " on " + describe());
        }

        private String describe() {
            class_437 screen = p.client().field_1755;
            // Widgets whose field_22763 is false are marked "(inactive)", so a failed click shows
            // whether the label was there but inactive.
            return (screen == null ? "no screen" : screen.getClass().getSimpleName()) + " with widgets "
                    + widgets().stream().map(w -> w.method_25369().getString() + (w.field_22763 ? "" : " (inactive)")).toList()
                    + " showing " + p.texts();
        }
    }
}
