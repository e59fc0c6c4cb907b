/*
 * Hands the level's 3D closest-biome search to the Velveza generator when the level's chunk source
 * uses one. It passes the search parameters, the level's method_31607 and method_31600 heights,
 * and a value taken from the chunk source's method_41248 state.
 */
package com.velveza.mixin;

import com.mojang.datafixers.util.Pair;
import com.velveza.worldgen.VelvezaChunkGenerator;

import java.util.function.Predicate;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
abstract class ServerLevelBiomeSearchMixin {
    /**
     * In Velveza levels the generator's own search replaces the built-in one entirely, and the
     * original body never runs. Other generators fall through.
     */
    @Inject(method = "findClosestBiome3d", at = @At("HEAD"), cancellable = true)
    private void velveza$useOverviewBiomeSearch(Predicate<class_6880<class_1959>> biomePredicate,
            class_2338 origin, int radius, int horizontalStep, int verticalStep,
            CallbackInfoReturnable<Pair<class_2338, class_6880<class_1959>>> callback) {
        class_3218 level = (class_3218) (Object) this;
        // The generator is read from the chunk source on every call. When it is not Velveza, no
        // value is set and the built-in search runs.
        if (level.method_14178().method_12129() instanceof VelvezaChunkGenerator generator) {
            callback.setReturnValue(generator.findClosestBiome3d(origin, radius,
                    horizontalStep, verticalStep, level.method_31607(), level.method_31600(),
                    biomePredicate, level.method_14178().method_41248().method_42371()));
        }
    }
}
