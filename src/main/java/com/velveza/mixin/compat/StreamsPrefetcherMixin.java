/*
 * Cancels two static entry points of the targeted prefetcher at their head: onServerTick when
 * VelvezaStreamsReflowingCompatibility.skipsStreamsPrefetch(server) is true, and submitUrgentAt
 * when the given level uses Velveza's complement. Both hooks take a CallbackInfo, so cancelling
 * skips the method's whole body for that call; other servers and levels run unchanged.
 */
package com.velveza.mixin.compat;

import com.velveza.compat.VelvezaStreamsReflowingCompatibility;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips Streams' stream prefetching where Velveza handles the terrain. */
@Pseudo
@Mixin(targets = "dev.streamsreflowing.worldgen.StreamPrefetcher", remap = false)
abstract class StreamsPrefetcherMixin {
    /**
     * The check runs on every server tick, so prefetching is skipped for each tick on which the
     * condition holds.
     */
    @Inject(method = "onServerTick", at = @At("HEAD"), cancellable = true, require = 0)
    private static void velveza$skipOverworldPrefetch(MinecraftServer server, CallbackInfo callback) {
        if (VelvezaStreamsReflowingCompatibility.skipsStreamsPrefetch(server)) {
            callback.cancel();
        }
    }

    @Inject(method = "submitUrgentAt", at = @At("HEAD"), cancellable = true, require = 0)
    private static void velveza$skipUrgentPrefetch(class_3218 level, int blockX, int blockZ, CallbackInfo callback) {
        // Cancelling drops the urgent request entirely for levels that use Velveza's complement.
        if (VelvezaStreamsReflowingCompatibility.usesVelvezaComplement(level)) {
            callback.cancel();
        }
    }
}
