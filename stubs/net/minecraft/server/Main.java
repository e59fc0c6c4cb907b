// Stand-in for Minecraft's dedicated server entry point (net.minecraft.server.Main, same name in intermediary).
package net.minecraft.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_3176;
import net.minecraft.class_3806;
import net.minecraft.class_7723;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The working folder is the server folder. Command-line options (--nogui and the others) are
 * accepted and ignored. The order follows the game's: properties, blocks, data, the world's
 * dimensions from the level-type preset, then the server, which runs until stopped.
 */
public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Main");

    private Main() {
    }

    public static void main(String[] args) {
        int exitCode = 0;
        try {
            Path folder = Path.of("").toAbsolutePath();
            LOGGER.info("Starting minecraft server version 1.21.1");
            LOGGER.info("Loading properties");
            class_3806 properties = class_3806.load(folder.resolve("server.properties"));
            Files.createDirectories(folder.resolve("config"));
            // Bootstrap: the blocks register themselves when their class is first used.
            LOGGER.debug("Bootstrapped {}", class_2246.field_10124);
            ServerDataLoader.Loaded data = ServerDataLoader.load(folder,
                    folder.resolve(properties.levelName).resolve("datapacks"));
            // A saved world keeps its own seed and generator; server.properties only sets up a new one.
            LevelSave.Saved saved = LevelSave.read(folder.resolve(properties.levelName), data.registries());
            class_7723 dimensions = saved == null ? properties.worldGenProperties.method_41242(data.registries())
                    : new class_7723(Map.of()).method_45522(data.registries(), saved.generator());
            class_3176 server = new class_3176(properties, data, dimensions, saved == null ? properties.seed : saved.seed());
            server.run(System.in);
        } catch (Throwable error) {
            LOGGER.error("Failed to start the minecraft server", error);
            exitCode = 1;
        }
        System.out.flush();
        System.exit(exitCode);
    }
}
