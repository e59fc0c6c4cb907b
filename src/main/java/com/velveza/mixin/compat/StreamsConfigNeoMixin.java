/*
 * Makes the static generateRivers setting return false without running its body whenever
 * VelvezaStreamsReflowingCompatibility.suppressesStreamsTerrainHooks() is true; otherwise the
 * setting's own value is returned. With @Pseudo and require = 0, nothing fails when the target
 * class or method is absent.
 */
package com.velveza.mixin.compat;

import com.velveza.compat.VelvezaStreamsReflowingCompatibility;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Turns off Streams' river generation while Velveza suppresses its terrain hooks. */
@Pseudo
@Mixin(targets = "dev.streamsreflowing.neoforge.StreamsConfigNeo", remap = false)
abstract class StreamsConfigNeoMixin {
    @Inject(method = "generateRivers", at = @At("HEAD"), cancellable = true, require = 0)
    private static void velveza$disableForeignTerrainHooks(CallbackInfoReturnable<Boolean> callback) {
        if (VelvezaStreamsReflowingCompatibility.suppressesStreamsTerrainHooks()) {
            callback.setReturnValue(false);
        }
    }
}
