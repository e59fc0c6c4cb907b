/*
 * Runs at the head of configured-feature placement and acts only for Velveza generators. It
 * applies its vetoes in a fixed order: the surface lava guard, the streams compatibility filter,
 * then tree and plant checks against the generator and the fluid at the spot. The first veto that
 * fires sets false and stops. If none fires, the callback is left unset and the feature body runs
 * as usual.
 */
package com.velveza.mixin;

import com.velveza.compat.VelvezaStreamsReflowingCompatibility;
import com.velveza.worldgen.VelvezaChunkGenerator;
import com.velveza.worldgen.VelvezaSurfaceLavaGuard;
import com.velveza.worldgen.VelvezaTreePlacementGuard;

import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2975;
import net.minecraft.class_3486;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vetoes configured-feature placement in Velveza worlds. Returning false cancels the feature
 * before its body runs; other generators are left untouched.
 */
@Mixin(class_2975.class)
abstract class ConfiguredFeatureRiverTreeGuardMixin {
    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private void velveza$keepTreesOutOfRiverBeds(class_5281 level, class_2794 generator,
            class_5819 random, class_2338 position, CallbackInfoReturnable<Boolean> callback) {
        // The double cast through Object lets the mixin treat itself as the target feature
        // instance.
        class_2975<?, ?> self = (class_2975<?, ?>) (Object) this;
        if (!(generator instanceof VelvezaChunkGenerator velveza)) return;
        if (VelvezaSurfaceLavaGuard.shouldSuppress(level, position)) {
            callback.setReturnValue(false);
            return;
        }
        if (VelvezaStreamsReflowingCompatibility.suppressesTerrainFeature(self)) {
            callback.setReturnValue(false);
            return;
        }
        if (VelvezaTreePlacementGuard.isTreeFeature(self)) {
            // A tree is refused when the generator disallows trees at this x/z column or when
            // water sits at or under the position. Either condition alone is enough.
            if (!velveza.allowsTreeAt(position.method_10263(), position.method_10260())
                    || velveza$isWaterColumn(level, position)) callback.setReturnValue(false);
            // Tree features return here whether refused or not, so the plant check below only sees
            // features that are not trees.
            return;
        }
        if (VelvezaTreePlacementGuard.isTerrestrialPlantFeature(self)
                && velveza$isWaterColumn(level, position)) {
            callback.setReturnValue(false);
        }
    }

    /**
     * True when the fluid at the position or at the block below it (method_10074) carries the
     * class_3486.field_15517 tag. One match is enough.
     */
    private static boolean velveza$isWaterColumn(class_5281 level, class_2338 position) {
        return level.method_8316(position).method_15767(class_3486.field_15517)
                || level.method_8316(position.method_10074()).method_15767(class_3486.field_15517);
    }
}
