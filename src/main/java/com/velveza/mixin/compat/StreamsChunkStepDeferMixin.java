package com.velveza.mixin.compat;

import com.velveza.compat.VelvezaStreamsReflowingCompatibility;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2791;
import net.minecraft.class_9312;
import net.minecraft.class_9761;
import net.minecraft.class_9762;
import net.minecraft.class_9770;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skips Streams' chunk-step deferral for levels that use Velveza's complement. */
@Pseudo
@Mixin(targets = "dev.streamsreflowing.worldgen.ChunkStepDefer", remap = false)
abstract class StreamsChunkStepDeferMixin {
    /**
     * Static, to match the static target. With require = 0, loading still succeeds without
     * Streams.
     */
    @Inject(method = "defer", at = @At("HEAD"), cancellable = true, require = 0)
    private static void velveza$doNotWaitForSecondRiverNetwork(
            class_9770 step,
            class_9312 context,
            class_9762<class_9761> cache,
            class_2791 chunk,
            CallbackInfoReturnable<CompletableFuture<class_2791>> callback
    ) {
        // For levels on Velveza's complement, null is returned in place of Streams' deferral
        // future. Other levels defer as before.
        if (VelvezaStreamsReflowingCompatibility.usesVelvezaComplement(context.comp_2434())) {
            callback.setReturnValue(null);
        }
    }
}
