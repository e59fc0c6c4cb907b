/*
 * Before each doWork of the random-spread search worker, the chunk to test is computed by
 * CompassSearchPositions.randomSpreadCandidate from the placement, level.method_8412() and the
 * shadowed startSectionPosX, startSectionPosZ, spacing, x, z and length fields, then passed to
 * VelvezaStructureSearchSupport.awaitCandidate. A false answer cancels doWork with a false result;
 * true lets the worker's own step run. After doWork returns, a worker whose hasWork is false is
 * handed to VelvezaStructureSearchSupport.forget.
 */
package com.velveza.mixin.compat;

import com.velveza.compat.CompassSearchPositions;
import com.velveza.compat.VelvezaStructureSearchSupport;

import net.minecraft.class_1923;
import net.minecraft.class_3218;
import net.minecraft.class_6872;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.chaosthedude.explorerscompass.worker.RandomSpreadSearchWorker", remap = false)
abstract class ExplorersCompassRandomSpreadMixin {
    @Shadow private int spacing;
    @Shadow private int length;
    @Shadow private int startSectionPosX;
    @Shadow private int startSectionPosZ;
    @Shadow private int x;
    @Shadow private int z;

    @Inject(method = "doWork", at = @At("HEAD"), cancellable = true, require = 0)
    private void velveza$prepareCandidate(CallbackInfoReturnable<Boolean> callback) {
        ExplorersCompassWorkerAccessor accessor = (ExplorersCompassWorkerAccessor) this;
        // Only class_6872 placements are handled, because randomSpreadCandidate takes that type;
        // any other placement, or a worker with no work, leaves doWork untouched.
        if (!accessor.velveza$hasWork()
                || !(accessor.velveza$getPlacement() instanceof class_6872 spread)) {
            return;
        }

        class_3218 level = accessor.velveza$getLevel();
        class_1923 candidate = CompassSearchPositions.randomSpreadCandidate(
                spread,
                level.method_8412(),
                startSectionPosX,
                startSectionPosZ,
                spacing,
                x,
                z,
                length
        );
        // With a null candidate nothing is awaited and the worker's own step runs.
        if (candidate == null) {
            return;
        }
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
