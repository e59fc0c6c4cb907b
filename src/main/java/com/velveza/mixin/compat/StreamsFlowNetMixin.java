/*
 * Hooks another mod's chunk-sent network handler, if that class exists, so Velveza can send its
 * own flow grid for the chunk in place of that handler's work.
 */
package com.velveza.mixin.compat;

import com.velveza.compat.VelvezaStreamsReflowingCompatibility;

import net.neoforged.neoforge.event.level.ChunkWatchEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "dev.streamsreflowing.neoforge.net.StreamFlowNet", remap = false)
abstract class StreamsFlowNetMixin {
    @Inject(
        method = "onChunkSent",
        at = @At(value = "INVOKE", target = "Lnet/neoforged/neoforge/event/level/ChunkWatchEvent$Sent;getLevel()Lnet/minecraft/server/level/ServerLevel;"),
        cancellable = true,
        require = 0
    )
    private static void velveza$sendReadyFlowGrid(ChunkWatchEvent.Sent event, CallbackInfo callback) {
        // A true result means the grid went out directly, so the original handler is cancelled
        // just before its own getLevel call.
        if (VelvezaStreamsReflowingCompatibility.sendDirectFlowGrid(event.getLevel(), event.getPos(), event.getPlayer())) {
            callback.cancel();
        }
    }
}
