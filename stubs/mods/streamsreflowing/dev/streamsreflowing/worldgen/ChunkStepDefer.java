// Stand-in for Streams Reflowing's ChunkStepDefer: holds a chunk's feature step back until its flow region is built.
package dev.streamsreflowing.worldgen;

import dev.streamsreflowing.StreamsReflowing;
import dev.streamsreflowing.core.river.RiverFlowField.BiomeClass;
import dev.streamsreflowing.core.river.RiverFlowField.OrientationField;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2791;
import net.minecraft.class_3218;
import net.minecraft.class_9312;
import net.minecraft.class_9761;
import net.minecraft.class_9762;
import net.minecraft.class_9770;

public final class ChunkStepDefer {
    private ChunkStepDefer() {
    }

    /**
     * Null when the step may run now; else the chunk, once its flow region is built off the server
     * thread. The regions around it are queued for the prefetcher.
     */
    public static CompletableFuture<class_2791> defer(class_9770 step, class_9312 context, class_9762<class_9761> cache,
            class_2791 chunk) {
        class_3218 level = context.comp_2434();
        int x = chunk.method_12004().method_8326();
        int z = chunk.method_12004().method_8328();
        BiomeClass classifier = RiverFlowFields.classifierFor(level);
        if (RiverFlowFields.hasRegion(classifier, x, z)) return null;
        StreamsReflowing.DEFERRED.incrementAndGet();
        StreamPrefetcher.submitUrgentAt(level, x, z);
        OrientationField orientation = RiverFlowFields.orientationFor(level);
        return CompletableFuture.supplyAsync(() -> {
            RiverFlowFields.ensureRegion(classifier, orientation, x, z);
            return chunk;
        });
    }
}
