// Stand-in for Minecraft's ServerChunkLoadingManager (intermediary class_3898, Mojang ChunkMap): its noise config, built in the constructor the mod's mixin hooks, and the level's chunk generation.
package net.minecraft;

import com.mojang.datafixers.DataFixer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chunks are generated on the calling thread, one status after the other as the game's chunk
 * statuses run them: structure starts, structure references, biomes, noise, surface, carvers,
 * features, then the finished world chunk. A step first brings the chunks it depends on to the
 * status it needs (references: starts within 8 chunks; features: carvers within 1 chunk).
 */
public class class_3898 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ChunkMap");
    static final int STRUCTURE_STARTS = 1;
    private static final int STRUCTURE_REFERENCES = 2;
    private static final int BIOMES = 3;
    private static final int NOISE = 4;
    private static final int SURFACE = 5;
    private static final int CARVERS = 6;
    private static final int FEATURES = 7;
    static final int FULL = 8;
    /** How far, in chunks, structure pieces may reach from their start chunk. */
    private static final int STRUCTURE_REACH = 8;

    /** Mojang randomState (the mod's accessor string; a refmap maps it here). */
    private final class_7138 field_37278;
    /** Mojang chunkGeneratorState: the generator's structure state, built from the final noise config. */
    private final class_7869 structurePlacement;
    private final class_3218 world;
    private final class_2794 chunkGenerator;
    private final Map<Long, class_2791> chunks = new HashMap<>();
    private final Map<Long, Integer> statuses = new HashMap<>();

    /**
     * As in the game, a noise generator's own settings give the noise config and any other generator gets
     * the missing-settings placeholder; these are the first and second writes of the field (the mod's mixin
     * runs after the second). The generator's structure state is then created from the field, as the
     * game does; that call binds a Velveza generator to the level seed.
     */
    public class_3898(class_3218 world, class_32.class_5143 session, DataFixer dataFixer,
            class_3485 structureTemplateManager, Executor executor, class_1255<Runnable> mainThreadExecutor,
            class_2823 chunkProvider, class_2794 chunkGenerator, class_3949 progressListener,
            class_5567 chunkStatusChangeListener, Supplier<class_26> persistentStateManagerFactory,
            int viewDistance, boolean dsync) {
        long seed = world.method_8412();
        if (chunkGenerator instanceof class_3754 noiseGenerator) {
            this.field_37278 = class_7138.method_41556(noiseGenerator.method_41541().comp_349(),
                    world.method_30349().method_46762(class_7924.field_41244), seed);
        } else {
            this.field_37278 = class_7138.method_41556(class_5284.method_44323(),
                    world.method_30349().method_46762(class_7924.field_41244), seed);
        }
        this.world = world;
        this.chunkGenerator = chunkGenerator;
        this.structurePlacement = chunkGenerator.method_46696(
                world.method_30349().method_46762(class_7924.field_41248), this.field_37278, seed);
    }

    /** getNoiseConfig: what the chunk manager hands out. */
    public class_7138 method_41244() {
        return field_37278;
    }

    /** The structure state the generator created. */
    public class_7869 structurePlacement() {
        return structurePlacement;
    }

    /** The chunk at these coordinates if it has reached the status, else null; never generates. */
    synchronized class_2791 chunkIfAtLeast(int chunkX, int chunkZ, int status) {
        long key = class_1923.method_8331(chunkX, chunkZ);
        return statuses.getOrDefault(key, 0) >= status ? chunks.get(key) : null;
    }

    /** The chunk brought to the status (generating what is missing) and returned. */
    synchronized class_2791 generate(int chunkX, int chunkZ, int status) {
        long key = class_1923.method_8331(chunkX, chunkZ);
        int current = statuses.getOrDefault(key, 0);
        for (int next = current + 1; next <= status; next++) {
            runStep(chunkX, chunkZ, key, next);
            statuses.put(key, next);
        }
        return chunks.get(key);
    }

    private void runStep(int chunkX, int chunkZ, long key, int step) {
        class_5138 structures = world.method_27056();
        switch (step) {
            case STRUCTURE_STARTS -> {
                class_2839 chunk = new class_2839(new class_1923(chunkX, chunkZ), world.method_31607(), world.method_31605());
                chunks.put(key, chunk);
                chunkGenerator.method_16129(world.method_30349(), structurePlacement, structures, chunk, world.method_14183());
            }
            case STRUCTURE_REFERENCES -> {
                List<class_2791> around = around(chunkX, chunkZ, STRUCTURE_REACH, STRUCTURE_STARTS);
                chunkGenerator.method_16130(region(key, around, 0), structures, chunks.get(key));
            }
            case BIOMES -> chunkGenerator.method_38275(field_37278, new class_6748(), structures, chunks.get(key)).join();
            case NOISE -> chunkGenerator.method_12088(new class_6748(), field_37278, structures, chunks.get(key)).join();
            case SURFACE -> chunkGenerator.method_12110(region(key, List.of(chunks.get(key)), 0), structures, field_37278,
                    chunks.get(key));
            case CARVERS -> {
                class_2791 chunk = chunks.get(key);
                chunkGenerator.method_12108(region(key, List.of(chunk), 0), world.method_8412(), field_37278,
                        new class_4543(chunk), structures, chunk, class_2893.class_2894.field_12860);
            }
            case FEATURES -> {
                class_2791 chunk = chunks.get(key);
                List<class_2791> around = around(chunkX, chunkZ, 1, CARVERS);
                class_2902.method_16684(chunk, EnumSet.of(class_2902.class_2903.field_13197, class_2902.class_2903.field_13203,
                        class_2902.class_2903.field_13200, class_2902.class_2903.field_13202));
                class_3233 region = region(key, around, 1);
                chunkGenerator.method_12102(region, chunk, structures);
                chunkGenerator.method_12107(region);
            }
            case FULL -> {
                class_2791 chunk = chunks.get(key);
                class_2818 finished = chunk instanceof class_2818 done ? done : new class_2818((class_2839) chunk);
                chunks.put(key, finished);
                world.chunks.put(key, finished);
            }
            default -> throw new IllegalArgumentException("Unknown chunk status " + step);
        }
    }

    /** The chunks within radius, each brought to at least the status first. */
    private List<class_2791> around(int chunkX, int chunkZ, int radius, int status) {
        List<class_2791> found = new ArrayList<>();
        for (int z = chunkZ - radius; z <= chunkZ + radius; z++) {
            for (int x = chunkX - radius; x <= chunkX + radius; x++) {
                found.add(generate(x, z, status));
            }
        }
        return found;
    }

    private class_3233 region(long key, List<class_2791> regionChunks, int placementRadius) {
        return new class_3233(world, regionChunks, chunks.get(key), placementRadius);
    }
}
