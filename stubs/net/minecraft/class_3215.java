// Stand-in for Minecraft's ServerChunkManager (intermediary class_3215): the members the mod calls.
package net.minecraft;

import com.mojang.datafixers.DataFixer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class class_3215 implements class_2823 {
    public final class_3898 field_17254;
    private final class_3218 world;
    private final class_2794 chunkGenerator;

    public class_3215(class_3218 world, class_32.class_5143 session, DataFixer dataFixer,
            class_3485 structureTemplateManager, Executor workerExecutor, class_1255<Runnable> mainThreadExecutor,
            class_2794 chunkGenerator, int viewDistance, boolean dsync, class_3949 progressListener,
            class_5567 chunkStatusChangeListener, Supplier<class_26> persistentStateManagerFactory) {
        this.world = world;
        this.chunkGenerator = chunkGenerator;
        this.field_17254 = new class_3898(world, session, dataFixer, structureTemplateManager, workerExecutor,
                mainThreadExecutor, this, chunkGenerator, progressListener, chunkStatusChangeListener,
                persistentStateManagerFactory, viewDistance, dsync);
    }

    public class_2794 method_12129() {
        return chunkGenerator;
    }

    public class_7138 method_41248() {
        return field_17254.method_41244();
    }

    /** The finished chunk, generated through every step if it is not there yet. */
    public class_2818 fullChunk(int chunkX, int chunkZ) {
        return (class_2818) field_17254.generate(chunkX, chunkZ, class_3898.FULL);
    }

    /** The chunk if it has reached structure starts, else null (what the structure accessor reads). */
    public class_2791 structureStartChunk(class_1923 pos) {
        return field_17254.chunkIfAtLeast(pos.field_9181, pos.field_9180, class_3898.STRUCTURE_STARTS);
    }

    /** getChunk: the chunk at the status (structure starts), generated first when create is set, else null when missing. */
    public class_2791 method_12121(int chunkX, int chunkZ, class_2806 status, boolean create) {
        return create ? field_17254.generate(chunkX, chunkZ, class_3898.STRUCTURE_STARTS)
                : field_17254.chunkIfAtLeast(chunkX, chunkZ, class_3898.STRUCTURE_STARTS);
    }

    /**
     * Mojang getChunkFutureMainThread: the chunk at the status (structure starts, the one status the
     * stand-in names), generated first when create is set, or an error naming the missing chunk.
     */
    private CompletableFuture<class_9259<class_2791>> method_14134(int chunkX, int chunkZ, class_2806 status,
            boolean create) {
        class_2791 chunk = create ? field_17254.generate(chunkX, chunkZ, class_3898.STRUCTURE_STARTS)
                : field_17254.chunkIfAtLeast(chunkX, chunkZ, class_3898.STRUCTURE_STARTS);
        String error = chunk == null ? "Chunk " + chunkX + ", " + chunkZ + " is not loaded" : null;
        return CompletableFuture.completedFuture(new class_9259<class_2791>() {
            @Override
            public boolean method_57122() {
                return chunk != null;
            }

            @Override
            public String method_57129() {
                return error;
            }
        });
    }
}
