/*
 * Hooks the generic search worker's doWork: CompassSearchPositions.genericCandidate turns the
 * shadowed chunkX, chunkZ and direction into the chunk to check, and
 * VelvezaStructureSearchSupport.awaitCandidate is asked about it with the worker's level,
 * placement and structures. A false answer cancels doWork with a false result; true lets the
 * worker's own step run. Once hasWork is false after doWork returns, the worker is passed to
 * VelvezaStructureSearchSupport.forget.
 */
package com.velveza.mixin.compat;

import com.velveza.compat.CompassSearchPositions;
import com.velveza.compat.VelvezaStructureSearchSupport;

import net.minecraft.class_1923;
import net.minecraft.class_2350;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.chaosthedude.explorerscompass.worker.GenericSearchWorker", remap = false)
abstract class ExplorersCompassGenericMixin {
    @Shadow public int chunkX;
    @Shadow public int chunkZ;
    @Shadow public class_2350 direction;

    @Inject(method = "doWork", at = @At("HEAD"), cancellable = true, require = 0)
    private void velveza$prepareCandidate(CallbackInfoReturnable<Boolean> callback) {
        ExplorersCompassWorkerAccessor accessor = (ExplorersCompassWorkerAccessor) this;
        // No candidate is computed for a worker without work, so the original doWork decides what
        // to return.
        if (!accessor.velveza$hasWork()) {
            return;
        }

        class_3218 level = accessor.velveza$getLevel();
        class_1923 candidate =
                CompassSearchPositions.genericCandidate(chunkX, chunkZ, direction);
        if (!VelvezaStructureSearchSupport.awaitCandidate(
                this,
                level,
                candidate,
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
