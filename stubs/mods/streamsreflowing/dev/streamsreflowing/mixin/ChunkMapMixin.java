// Streams Reflowing stand-in's hook into the chunk map: each chunk's feature step asks ChunkStepDefer first.
package dev.streamsreflowing.mixin;

import dev.streamsreflowing.StreamsReflowing;
import dev.streamsreflowing.worldgen.ChunkStepDefer;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2791;
import net.minecraft.class_3218;
import net.minecraft.class_3898;
import net.minecraft.class_9312;
import net.minecraft.class_9762;
import net.minecraft.class_9770;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_3898.class, remap = false)
abstract class ChunkMapMixin {
    /** The chunk map's features status. */
    private static final int FEATURES = 7;

    @Shadow @Final private class_3218 world;
    @Shadow @Final private Map<Long, class_2791> chunks;

    @Inject(method = "runStep", at = @At("HEAD"))
    private void streams$deferFeatures(int chunkX, int chunkZ, long key, int step, CallbackInfo callback) {
        if (step != FEATURES) return;
        StreamsReflowing.FEATURE_STEPS.incrementAndGet();
        CompletableFuture<class_2791> deferred =
                ChunkStepDefer.defer(new class_9770(), new class_9312(world), new class_9762<>(), chunks.get(key));
        if (deferred != null) deferred.join();
    }
}
