/*
 * When a structure search worker's stop is called, the worker is passed to
 * VelvezaStructureSearchSupport.forget before stop's own body runs, which also covers workers that
 * end without a doWork return seeing hasWork false.
 */
package com.velveza.mixin.compat;

import com.velveza.compat.VelvezaStructureSearchSupport;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Forgets pending Explorer's Compass candidates when a search worker stops. */
@Pseudo
@Mixin(targets = "com.chaosthedude.explorerscompass.worker.StructureSearchWorker", remap = false)
abstract class ExplorersCompassStructureSearchMixin {
    @Inject(method = "stop", at = @At("HEAD"), require = 0)
    private void velveza$cancelCandidate(CallbackInfo callback) {
        VelvezaStructureSearchSupport.forget(this);
    }
}
