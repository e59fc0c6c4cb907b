package com.velveza.mixin;

import com.velveza.worldgen.VelvezaSpawnPlacement;

import net.minecraft.class_3218;
import net.minecraft.class_5268;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets Velveza choose the world spawn when the server sets up a new level. Vanilla selection runs
 * only when Velveza declines.
 */
@Mixin(MinecraftServer.class)
abstract class MinecraftServerSpawnMixin {
    /**
     * Static, to match the static target. trySetSpawn returns false for other dimensions and
     * generators, and when its own search fails, so those keep the vanilla spawn.
     */
    @Inject(method = "setInitialSpawn", at = @At("HEAD"), cancellable = true)
    private static void velveza$placeSpawn(class_3218 level, class_5268 levelData, boolean generateBonusChest,
            boolean debug, CallbackInfo callback) {
        // The debug world keeps its fixed spawn.
        if (!debug && VelvezaSpawnPlacement.trySetSpawn(level, levelData, generateBonusChest)) {
            callback.cancel();
        }
    }
}
