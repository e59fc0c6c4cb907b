// Stand-in for Minecraft's MinecraftDedicatedServer (intermediary class_3176): the console server the program runs.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Lifecycle;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.LevelSave;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerDataLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts as the game's dedicated server does, for the overworld only: commands are registered when
 * the server is made; run() fires the start event, creates the level, sets the spawn, generates the
 * spawn chunks, fires the started event, then runs console commands from standard input and the
 * tasks other threads hand over, until stop (or the end of the input, once pending work is done).
 */
public class class_3176 extends MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private static final class_5321<class_5363> OVERWORLD_OPTIONS =
            class_5321.method_29179(class_7924.field_41224, class_2960.method_60655("minecraft", "overworld"));
    /** A line of the console reader meaning the input has ended. */
    private static final String END_OF_INPUT = new String("end of input");

    private final class_3806 properties;
    private final ServerDataLoader.Loaded data;
    private final class_7723 dimensions;
    private final WorldProperties worldProperties;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean stopRequested;

    public class_3176(class_3806 properties, ServerDataLoader.Loaded data, class_7723 dimensions) {
        this(properties, data, dimensions, properties.seed);
    }

    /** For a saved world: its own seed rather than server.properties' level-seed. */
    public class_3176(class_3806 properties, ServerDataLoader.Loaded data, class_7723 dimensions, long seed) {
        this(properties, data, dimensions, new WorldProperties(seed));
    }

    private class_3176(class_3806 properties, ServerDataLoader.Loaded data, class_7723 dimensions,
            WorldProperties worldProperties) {
        super(withDimensions(data.registries(), dimensions), worldProperties);
        TextLanguage.loadEnglish(class_3176.class.getClassLoader());
        this.properties = properties;
        this.data = data;
        this.dimensions = dimensions;
        this.worldProperties = worldProperties;
        registerCommands();
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, new class_7157() {
        }, null);
    }

    /** The loaded registries plus the dimension registry holding this world's dimensions, as the game's server has. */
    private static class_5455.class_6890 withDimensions(class_5455.class_6890 loaded, class_7723 dimensions) {
        class_2370<class_5363> stems = new class_2370<>(class_7924.field_41224, Lifecycle.stable());
        for (Map.Entry<class_5321<class_5363>, class_5363> entry : dimensions.comp_1014().entrySet()) {
            stems.method_10272(entry.getKey(), entry.getValue(), class_9248.field_49136);
        }
        stems.method_40276();
        return new class_5455.class_6890() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
                if (key.equals(class_7924.field_41224)) {
                    return Optional.of((class_2378<E>) stems);
                }
                return loaded.method_33310(key);
            }
        };
    }

    /** The world spawn, set when run() prepares the world; the integrated server's client joins there. */
    public class_2338 spawn() {
        return worldProperties.spawn;
    }

    /** Tasks from any thread run on the server thread, between console commands. */
    @Override
    public void execute(Runnable task) {
        // Every task is queued, even one handed over on the server thread itself, and waits for
        // the next runTasks; the game's server instead runs a task at once when execute is called
        // on its own thread.
        tasks.add(task);
    }

    @Override
    public void method_3747(boolean waitForShutdown) {
        super.method_3747(waitForShutdown);
        stopRequested = true;
    }

    /** Runs the server until it stops; console lines come from the input. */
    public void run(InputStream console) {
        LifecycleEvent.SERVER_BEFORE_START.invoker().stateChanged(this);
        long started = System.nanoTime();
        class_3218 overworld = createOverworld();
        prepareSpawn(overworld);
        LOGGER.info("Done ({})! For help, type \"help\"",
                String.format(Locale.ROOT, "%.3fs", (System.nanoTime() - started) / 1.0E9));
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(this);
        class_2338 spawn = worldProperties.spawn;
        class_2168 source = new class_2168(class_3176::print,
                new class_243(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5),
                overworld, 4, this);
        runConsole(console, source);
        LOGGER.info("Stopping server");
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this);
        runTasks();
        LevelSave.write(Path.of(properties.levelName), overworld.method_8412(), method_30611(),
                overworld.method_14178().method_12129());
        LOGGER.info("Server stopped");
    }

    private class_3218 createOverworld() {
        LOGGER.info("Preparing level \"{}\"", properties.levelName);
        class_5363 options = dimensions.comp_1014().get(OVERWORLD_OPTIONS);
        if (options == null) {
            throw new IllegalStateException("The world preset has no overworld");
        }
        class_2874 type = options.comp_1012().comp_349();
        class_2794 generator = options.comp_1013();
        class_3485 templates = data.templates();
        // The stand-in's chunk map reads none of the storage, fixer, executor or listener arguments.
        class_3218 overworld = new class_3218(class_1937.field_25179, method_30611(), type.comp_651(), type.comp_652(),
                worldProperties.method_28057().method_28028(), templates,
                level -> new class_3215(level, new class_32.class_5143(), null, templates, Runnable::run, this,
                        generator, 10, false, null, null, class_26::new),
                level -> new class_5138(level.method_14178()::structureStartChunk));
        worlds.put(class_1937.field_25179, overworld);
        LOGGER.info("Created the overworld (y {} to {}, seed {}) with {}", type.comp_651(),
                type.comp_651() + type.comp_652() - 1, overworld.method_8412(), generator.getClass().getName());
        return overworld;
    }

    /** Sets the spawn as the game does for a new world, then generates the chunks within the spawn chunk radius. */
    private void prepareSpawn(class_3218 overworld) {
        LOGGER.info("Preparing start region for dimension minecraft:overworld");
        long started = System.nanoTime();
        MinecraftServer.method_27901(overworld, worldProperties, false, false);
        class_2338 spawn = worldProperties.spawn;
        class_2680 ground = overworld.method_8320(spawn.method_10074());
        LOGGER.info("World spawn at [{}, {}, {}] on {}", spawn.method_10263(), spawn.method_10264(), spawn.method_10260(),
                class_7923.field_41175.method_10221(ground.method_26204()));
        int radius = properties.spawnChunkRadius;
        int centerX = spawn.method_10263() >> 4;
        int centerZ = spawn.method_10260() >> 4;
        int total = (2 * radius + 1) * (2 * radius + 1);
        int done = 0;
        for (int chunkZ = centerZ - radius; chunkZ <= centerZ + radius; chunkZ++) {
            for (int chunkX = centerX - radius; chunkX <= centerX + radius; chunkX++) {
                class_2818 chunk = overworld.method_8497(chunkX, chunkZ);
                done++;
                LOGGER.info("Preparing spawn area: {}% ({}/{}) {}", done * 100 / total, done, total, summary(overworld, chunk));
            }
        }
        LOGGER.info("Time elapsed: {} ms", (System.nanoTime() - started) / 1_000_000);
    }

    /** Chunk position, ground height range, water-topped columns and the biome at the chunk's middle. */
    private static String summary(class_3218 level, class_2818 chunk) {
        class_1923 pos = chunk.method_12004();
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        int water = 0;
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int ground = chunk.method_12005(class_2902.class_2903.field_13200, x, z);
                low = Math.min(low, ground);
                high = Math.max(high, ground);
                int top = chunk.method_12005(class_2902.class_2903.field_13202, x, z);
                cursor.method_10103(pos.method_8326() + x, top, pos.method_8328() + z);
                if (!chunk.method_8320(cursor).method_26227().method_15769()) water++;
            }
        }
        class_2338 middle = new class_2338(pos.method_8326() + 8, high, pos.method_8328() + 8);
        String biome = level.method_23753(middle).method_40230().map(key -> key.method_29177().toString()).orElse("?");
        return String.format(Locale.ROOT, "chunk [%d, %d] ground y %d..%d, %d water columns, %s",
                pos.field_9181, pos.field_9180, low, high, water, biome);
    }

    private void runConsole(InputStream console, class_2168 source) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(console, StandardCharsets.UTF_8))) {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    lines.add(line);
                }
            } catch (IOException error) {
                LOGGER.error("Exception handling console input", error);
            }
            lines.add(END_OF_INPUT);
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        while (!stopRequested) {
            runTasks();
            // A server tick: the game's is 50 ms, the time a console line is waited for.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
            String line;
            try {
                line = lines.poll(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                return;
            }
            // The end of the input stops this server once the pending work is done, unlike the
            // game's dedicated server, whose console reader simply ends while the server keeps
            // running.
            if (line == END_OF_INPUT) {
                finishPendingWork();
                return;
            }
            if (line != null) {
                runCommand(source, line);
            }
        }
        runTasks();
    }

    /** At the end of the input: keeps running handed-over tasks until no task is queued and no background work runs. */
    private void finishPendingWork() {
        while (!stopRequested) {
            runTasks();
            if (tasks.isEmpty() && ForkJoinPool.commonPool().isQuiescent()) {
                runTasks();
                if (tasks.isEmpty()) return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            try {
                task.run();
            } catch (RuntimeException error) {
                LOGGER.error("Error executing task", error);
            }
        }
    }

    private void runCommand(class_2168 source, String line) {
        String command = line.strip();
        if (command.startsWith("/")) command = command.substring(1);
        if (command.isEmpty()) return;
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException syntax) {
            // As the game's console: the message, then the input up to the error and the rest, marked.
            print(class_2561.method_43470(syntax.getRawMessage().getString()));
            if (syntax.getInput() != null && syntax.getCursor() >= 0) {
                int cursor = Math.min(syntax.getCursor(), syntax.getInput().length());
                print(class_2561.method_43470((cursor > 10 ? "..." : "")
                        + syntax.getInput().substring(Math.max(0, cursor - 10)) + "<--[HERE]"));
            }
        } catch (RuntimeException error) {
            LOGGER.error("Command exception: /{}", command, error);
            print(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + error));
        }
    }

    private static void print(class_2561 text) {
        synchronized (System.out) {
            System.out.println(text.getString());
            System.out.flush();
        }
    }

    /** The stand-in's own commands: help, stop and locate biome. */
    private void registerCommands() {
        // Each root command is listed by its name alone, unlike the game's help, which prints each
        // command's usage.
        dispatcher.register(class_2170.method_9247("help").executes(context -> {
            dispatcher.getRoot().getChildren().forEach(node ->
                    context.getSource().method_9226(() -> class_2561.method_43470("/" + node.getName()), false));
            return dispatcher.getRoot().getChildren().size();
        }));
        dispatcher.register(class_2170.method_9247("stop").requires(source -> source.method_9259(4)).executes(context -> {
            context.getSource().method_9226(() -> class_2561.method_43470("Stopping the server"), true);
            context.getSource().method_9211().method_3747(false);
            return 1;
        }));
        dispatcher.register(class_2170.method_9247("locate").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("biome")
                        .then(class_2170.method_9244("biome", IDENTIFIER)
                                .executes(context -> locateBiome(context.getSource(),
                                        context.getArgument("biome", class_2960.class))))));
    }

    /** Vanilla's locate biome: the level's biome search from the source's block, 6400 blocks out. */
    private static int locateBiome(class_2168 source, class_2960 id) throws CommandSyntaxException {
        class_3218 level = source.method_9225();
        class_5321<class_1959> key = class_5321.method_29179(class_7924.field_41236, id);
        if (level.method_30349().method_30530(class_7924.field_41236).method_40264(key).isEmpty()) {
            throw new CommandSyntaxException(new LiteralMessage("There is no biome with type \"" + id + "\""));
        }
        class_2338 origin = class_2338.method_49638(source.method_9222());
        Pair<class_2338, class_6880<class_1959>> found = level.method_42108(biome -> biome.method_40225(key), origin, 6400, 32, 64);
        if (found == null) {
            source.method_9213(class_2561.method_43470("Could not find a biome of type " + id + " within reasonable distance"));
            return 0;
        }
        class_2338 pos = found.getFirst();
        double dx = pos.method_10263() - origin.method_10263();
        double dz = pos.method_10260() - origin.method_10260();
        int distance = (int) Math.floor(Math.sqrt(dx * dx + dz * dz));
        source.method_9226(() -> class_2561.method_43470("The nearest " + id + " is at [" + pos.method_10263() + ", "
                + pos.method_10264() + ", " + pos.method_10260() + "] (" + distance + " blocks away)"), false);
        return distance;
    }

    /** A namespaced id such as velveza:steppe (the game's identifier argument). */
    private static final ArgumentType<class_2960> IDENTIFIER = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && isIdentifierChar(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            return class_2960.method_60654(text);
        } catch (RuntimeException invalid) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid resource location");
        }
    };

    private static boolean isIdentifierChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    /** The level's saved properties: the seed and the spawn. */
    private static final class WorldProperties implements class_5219, class_5268 {
        private final class_5285 generatorOptions;
        private class_2338 spawn = class_2338.field_10980;

        WorldProperties(long seed) {
            this.generatorOptions = new class_5285(seed);
        }

        @Override
        public class_5285 method_28057() {
            return generatorOptions;
        }

        @Override
        public void method_187(class_2338 pos, float angle) {
            spawn = pos;
        }
    }
}
