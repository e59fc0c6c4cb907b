// Stand-in for Minecraft's CreateWorldScreen (intermediary class_525): the Create World screen (name, seed, world type, Customize) and its world-creation state.
package net.minecraft;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.minecraft.server.ServerDataLoader;

import org.slf4j.Logger;

/**
 * One screen with every option in view: world name, seed, a World Type button cycling through the
 * loaded world presets, Customize (the preset's editor, when there is one), Create New World and
 * Cancel. Create New World starts an integrated server (the dedicated server's machinery, on its
 * own thread, with the options chosen here) in saves/<name>, then joins its world at the spawn.
 */
public class class_525 extends class_437 {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int SPAWN_CHUNK_RADIUS = 2;
    private static final class_5321<class_7145> NORMAL =
            class_5321.method_29179(class_7924.field_41250, class_2960.method_60655("minecraft", "normal"));

    private final class_437 parent;
    private final class_8100 worldCreator;
    private class_342 nameField;
    private class_342 seedField;
    /** The typed name and seed, kept for the fields when the screen is rebuilt, as the game's world creator keeps them. */
    private String name;
    private String seed = "";
    private class_4185 worldTypeButton;
    private class_4185 customizeButton;
    private class_4185 createButton;
    private class_2561 status = class_2561.method_43473();
    /** The data packs and registries loaded for this world, handed to its server. */
    private ServerDataLoader.Loaded data;

    public class_525(class_437 parent, class_8100 worldCreator) {
        super(class_2561.method_43471("selectWorld.create"));
        this.parent = parent;
        this.worldCreator = worldCreator;
    }

    /**
     * Loads the data packs and registries as a server would (the run folder's data, with an empty
     * data-pack folder for the new world), starts with the minecraft:normal world preset (else the
     * first one) and a random seed, and opens the screen.
     */
    public static void method_31130(class_310 client, class_437 parent) {
        Path worldDatapacks;
        try {
            worldDatapacks = Files.createTempDirectory("mcworld-");
            worldDatapacks.toFile().deleteOnExit();
        } catch (IOException error) {
            throw new UncheckedIOException("Could not create the new world's data-pack folder", error);
        }
        ServerDataLoader.Loaded data = ServerDataLoader.load(client.field_1697.toPath(), worldDatapacks);
        class_5455.class_6890 registries = data.registries();
        class_2378<class_7145> presets = registries.method_30530(class_7924.field_41250);
        class_6880<class_7145> initial = presets.method_40264(NORMAL)
                .<class_6880<class_7145>>map(entry -> entry)
                .orElseGet(() -> presets.method_40270().findFirst().orElse(null));
        class_7723 dimensions = new class_7723(initial != null ? initial.comp_349().dimensions() : java.util.Map.of());
        class_8100 worldCreator = new class_8100(new class_7193(new class_5285(0L), dimensions, registries),
                new class_8100.class_8101(initial), preset -> new class_7723(preset.dimensions()));
        worldCreator.method_48716("");
        class_525 screen = new class_525(parent, worldCreator);
        screen.data = data;
        client.method_1507(screen);
    }

    public class_8100 method_48657() {
        return worldCreator;
    }

    @Override
    protected void method_25426() {
        int center = field_22789 / 2;
        nameField = method_37063(new class_342(field_22793, center - 100, 60, 200, 20,
                class_2561.method_43471("selectWorld.enterName")));
        nameField.method_1852(name != null ? name : class_2561.method_43471("selectWorld.newWorld").getString());
        nameField.method_1863(text -> worldCreator.method_48710(name = text));
        seedField = method_37063(new class_342(field_22793, center - 100, 104, 200, 20,
                class_2561.method_43471("selectWorld.enterSeed")));
        seedField.method_47404(class_2561.method_43471("selectWorld.seedInfo"));
        seedField.method_1852(seed);
        seedField.method_1863(text -> worldCreator.method_48716(seed = text));
        worldTypeButton = method_37063(class_4185.method_46430(worldTypeMessage(), button -> cycleWorldType())
                .method_46434(center - 155, 150, 150, 20).method_46431());
        customizeButton = method_37063(class_4185.method_46430(class_2561.method_43471("selectWorld.customizeType"),
                button -> openCustomize()).method_46434(center + 5, 150, 150, 20).method_46431());
        createButton = method_37063(class_4185.method_46430(class_2561.method_43471("selectWorld.create"), button -> createWorld())
                .method_46434(center - 155, field_22790 - 28, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(center + 5, field_22790 - 28, 150, 20).method_46431());
        method_25395(nameField);
        refresh();
    }

    /** The world presets in registry order. */
    private List<class_6880.class_6883<class_7145>> worldTypes() {
        return worldCreator.method_48728().method_45689().method_30530(class_7924.field_41250).method_40270().toList();
    }

    private void cycleWorldType() {
        List<class_6880.class_6883<class_7145>> types = worldTypes();
        if (types.isEmpty()) return;
        class_6880<class_7145> current = worldCreator.method_48730().comp_1238();
        int index = current == null ? -1 : types.indexOf(current);
        worldCreator.method_48705(new class_8100.class_8101(types.get((index + 1) % types.size())));
        refresh();
    }

    private void openCustomize() {
        class_5293 editor = worldCreator.method_48731();
        if (editor != null) field_22787.method_1507(editor.createEditScreen(this, worldCreator.method_48728()));
    }

    /** The seed and name fields keep the state current, so the world gets the seed its previews showed. */
    private void createWorld() {
        class_7193 options = worldCreator.method_48728();
        long seed = options.comp_616().method_28028();
        class_310 client = field_22787;
        Path folder = worldFolder(nameField.method_1882());
        PipedOutputStream commands = new PipedOutputStream();
        class_3176 server;
        PipedInputStream console;
        try {
            Files.createDirectories(folder.resolve("datapacks"));
            console = new PipedInputStream(commands);
            Properties properties = new Properties();
            properties.setProperty("level-name", folder.toString());
            properties.setProperty("level-seed", Long.toString(seed));
            properties.setProperty("level-type", worldTypeId());
            properties.setProperty("generator-settings", "{}");
            properties.setProperty("spawn-chunk-radius", Integer.toString(SPAWN_CHUNK_RADIUS));
            server = new class_3176(new class_3806(properties), data, options.comp_1028());
        } catch (IOException | RuntimeException error) {
            LOGGER.error("Could not create the world {}", folder, error);
            status = class_2561.method_43470("Could not create the world: " + error.getMessage());
            return;
        }
        LOGGER.info("Create New World \"{}\" in {}: world type {}, seed {}, overworld generator {}", nameField.method_1882(),
                folder, worldTypeId(), seed, options.comp_1028().method_45513().getClass().getName());
        createButton.field_22763 = false;
        status = class_2561.method_43471("createWorld.preparing");
        // The first task the server runs comes after its start: the world is ready, so the client joins it.
        server.execute(() -> {
            class_3218 overworld = server.method_3847(class_1937.field_25179);
            class_2338 spawn = server.spawn();
            List<class_2818> chunks = new ArrayList<>();
            for (int z = -SPAWN_CHUNK_RADIUS; z <= SPAWN_CHUNK_RADIUS; z++) {
                for (int x = -SPAWN_CHUNK_RADIUS; x <= SPAWN_CHUNK_RADIUS; x++) {
                    chunks.add(overworld.method_8497((spawn.method_10263() >> 4) + x, (spawn.method_10260() >> 4) + z));
                }
            }
            client.execute(() -> join(server, overworld, spawn, chunks, commands, seed));
        });
        Thread thread = new Thread(() -> {
            try {
                server.run(console);
            } catch (RuntimeException | Error crash) {
                LOGGER.error("The integrated server stopped with an error", crash);
                client.execute(() -> status = class_2561.method_43470("The world could not start: " + crash));
            }
        }, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    /** The client's world holds the chunks the server sent around the spawn; chat commands go to the server's console. */
    private void join(class_3176 server, class_3218 overworld, class_2338 spawn, List<class_2818> chunks,
            PipedOutputStream commands, long seed) {
        class_638 world = new class_638(class_1937.field_25179, server.method_30611(), overworld.method_31607(),
                overworld.method_31605(), class_5819.method_43049(seed));
        for (class_2818 chunk : chunks) world.chunks.put(chunk.method_12004().method_8324(), chunk);
        field_22787.networkHandler = new class_634(server.method_30611(), command -> {
            try {
                commands.write((command + "\n").getBytes(StandardCharsets.UTF_8));
                commands.flush();
            } catch (IOException error) {
                LOGGER.warn("Could not send /{} to the server", command, error);
            }
        });
        field_22787.field_1687 = world;
        field_22787.field_1724 = new class_746(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        LOGGER.info("Joined the world at [{}, {}, {}]", spawn.method_10263(), spawn.method_10264(), spawn.method_10260());
        field_22787.method_1507(null);
    }

    /** saves/<name> as the game names world folders: unsafe characters replaced, " (n)" added when taken. */
    private Path worldFolder(String name) {
        String base = name.trim().replaceAll("[./\\\\:*?\"<>|]", "_");
        if (base.isEmpty()) base = "World";
        Path saves = field_22787.field_1697.toPath().resolve("saves");
        Path folder = saves.resolve(base);
        for (int n = 1; Files.exists(folder); n++) folder = saves.resolve(base + " (" + n + ")");
        return folder;
    }

    private String worldTypeId() {
        class_6880<class_7145> preset = worldCreator.method_48730().comp_1238();
        return preset == null ? "none" : preset.method_40230().map(key -> key.method_29177().toString()).orElse("inline");
    }

    /** generator.<namespace>.<path> as the game names world types, else the id itself. */
    private class_2561 worldTypeMessage() {
        class_6880<class_7145> preset = worldCreator.method_48730().comp_1238();
        class_2561 name = preset == null ? class_2561.method_43470("-") : preset.method_40230()
                .map(key -> (class_2561) class_2561.method_48321("generator." + key.method_29177().method_12836() + "."
                        + key.method_29177().method_12832().replace('/', '.'), key.method_29177().toString()))
                .orElse(class_2561.method_43470("-"));
        return class_2561.method_43471("selectWorld.mapType").method_27661().method_27693(": ").method_10852(name);
    }

    /** The world type may change under the screen (a preset editor's Apply), so its label and Customize follow each tick. */
    private void refresh() {
        worldTypeButton.method_25355(worldTypeMessage());
        customizeButton.field_22763 = worldCreator.method_48731() != null;
    }

    @Override
    public void method_25393() {
        refresh();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int center = field_22789 / 2;
        context.method_27534(field_22793, field_22785, center, 20, 0xFFFFFFFF);
        context.method_27535(field_22793, class_2561.method_43471("selectWorld.enterName"), center - 100, 48, 0xFFA0A0A0);
        context.method_27535(field_22793, class_2561.method_43471("selectWorld.enterSeed"), center - 100, 92, 0xFFA0A0A0);
        context.method_27534(field_22793, status, center, 184, 0xFFFFFFFF);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
