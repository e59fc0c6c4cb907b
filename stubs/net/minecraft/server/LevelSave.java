// The stand-in server's world save: what the game's level.dat keeps of world generation (the seed and the overworld generator), as JSON in <level>/level.json.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2794;
import net.minecraft.class_5455;
import net.minecraft.class_6903;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LevelSave {
    private static final Logger LOGGER = LoggerFactory.getLogger("LevelSave");

    private LevelSave() {
    }

    /** A saved world's seed and overworld generator. */
    public record Saved(long seed, class_2794 generator) {
    }

    /** The save in the level folder, decoded through the generator codec, or null for a new world. */
    public static Saved read(Path level, class_5455 registries) {
        Path file = level.resolve("level.json");
        if (!Files.exists(file)) return null;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            class_2794 generator = class_2794.CODEC.parse(class_6903.method_46632(JsonOps.INSTANCE, registries),
                    json.get("generator")).getOrThrow();
            return new Saved(json.get("seed").getAsLong(), generator);
        } catch (IOException error) {
            throw new UncheckedIOException("Could not read " + file, error);
        }
    }

    /** Writes the save, encoding the generator through its codec as the game does when it saves; a failure is logged. */
    public static void write(Path level, long seed, class_5455 registries, class_2794 generator) {
        try {
            JsonElement encoded = class_2794.CODEC.encodeStart(class_6903.method_46632(JsonOps.INSTANCE, registries),
                    generator).getOrThrow();
            JsonObject json = new JsonObject();
            json.addProperty("seed", seed);
            json.add("generator", encoded);
            Files.createDirectories(level);
            Files.writeString(level.resolve("level.json"), json.toString());
            LOGGER.info("Saved the world to {}", level.resolve("level.json"));
        } catch (IOException | RuntimeException error) {
            LOGGER.error("Couldn't save the world to {}", level, error);
        }
    }
}
