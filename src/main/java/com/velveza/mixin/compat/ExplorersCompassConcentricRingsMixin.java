/*
 * Hooks the concentric-rings search worker's doWork so that before each step the chunk at
 * chunkIndex is handed to VelvezaStructureSearchSupport.awaitCandidate with the worker's level,
 * placement and structure list. When awaitCandidate answers false, doWork is cancelled and returns
 * false, so the worker's own step does not run on that call; on true its own code runs. After each
 * doWork return, a worker whose hasWork is false is passed to
 * VelvezaStructureSearchSupport.forget.
 */
package com.velveza.mixin.compat;

import com.velveza.compat.VelvezaStructureSearchSupport;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.chaosthedude.explorerscompass.worker.ConcentricRingsSearchWorker", remap = false)
abstract class ExplorersCompassConcentricRingsMixin {
    @Shadow private List<class_1923> potentialChunks;
    @Shadow private int chunkIndex;

    @Inject(method = "doWork", at = @At("HEAD"), cancellable = true, require = 0)
    private void velveza$prepareCandidate(CallbackInfoReturnable<Boolean> callback) {
        ExplorersCompassWorkerAccessor accessor = (ExplorersCompassWorkerAccessor) this;
        // With no work, or an index outside potentialChunks (for example index 5 with 5 chunks),
        // doWork runs unmodified and potentialChunks.get is never reached, so it cannot throw.
        if (!accessor.velveza$hasWork()
                || potentialChunks == null
                || chunkIndex < 0
                || chunkIndex >= potentialChunks.size()) {
            return;
        }

        class_3218 level = accessor.velveza$getLevel();
        if (!VelvezaStructureSearchSupport.awaitCandidate(
                this,
                level,
                potentialChunks.get(chunkIndex),
                accessor.velveza$getPlacement(),
                accessor.velveza$getStructures()
        )) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "doWork", at = @At("RETURN"), require = 0)
    private void velveza$releaseFinishedWorker(CallbackInfoReturnable<Boolean> callback) {
        if (!((ExplorersCompassWorkerAccessor) this).velveza$hasWork()) {
            VelvezaStructureSearchSupport.forget(this);
        }
    }
}
