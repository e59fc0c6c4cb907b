// Stand-in for Minecraft's ServerChunkLoadingManager (intermediary class_3898, Mojang ChunkMap): its noise config, built in the constructor the mod's mixin hooks.
package net.minecraft;

import com.mojang.datafixers.DataFixer;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class class_3898 {
    /** Mojang randomState (the mod's accessor string; a refmap maps it here). */
    private final class_7138 field_37278;

    /**
     * As in the game, a noise generator's own settings give the noise config and any other generator gets
     * the missing-settings placeholder; these are the first and second writes of the field (the mod's mixin
     * runs after the second).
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
    }

    /** getNoiseConfig: what the chunk manager hands out. */
    public class_7138 method_41244() {
        return field_37278;
    }
}
