package com.velveza.mixin.compat;

import com.velveza.compat.VelvezaStreamsReflowingCompatibility;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets Velveza answer Streams Reflowing flow queries directly when its
 * flow adapters are in use, skipping the redundant flow field region.
 *
 * <p>Every target is optional ({@code require = 0}), so the mixin does
 * nothing when the target class or methods are absent.
 */
@Pseudo
@Mixin(targets = "dev.streamsreflowing.worldgen.RiverFlowFields", remap = false)
abstract class StreamsRiverFlowFieldsMixin {

    /**
     * NO_DIRECTION_OVERRIDE from directFlowDirection means Velveza has no answer for this query, so
     * the original dirAt runs unchanged.
     */
    @Inject(method = "dirAt", at = @At("HEAD"), cancellable = true,
            require = 0)
    private static void velveza$directDirection(@Coerce Object classifier,
                                                @Coerce Object orientation,
                                                int x, int z,
                                                CallbackInfoReturnable<Integer> cir) {
        int direction = VelvezaStreamsReflowingCompatibility.directFlowDirection(
                classifier, orientation, x, z);
        if (direction != VelvezaStreamsReflowingCompatibility.NO_DIRECTION_OVERRIDE) {
            cir.setReturnValue(direction);
        }
    }

    /**
     * The original flowRadAt runs only when handlesFlowAdapters rejects this classifier and
     * orientation pair.
     */
    @Inject(method = "flowRadAt", at = @At("HEAD"), cancellable = true,
            require = 0)
    private static void velveza$directRadians(@Coerce Object classifier,
                                              @Coerce Object orientation,
                                              int x, int z,
                                              CallbackInfoReturnable<Double> cir) {
        if (VelvezaStreamsReflowingCompatibility.handlesFlowAdapters(
                classifier, orientation)) {
            cir.setReturnValue(VelvezaStreamsReflowingCompatibility
                    .directFlowRadians(classifier, orientation, x, z));
        }
    }

    /**
     * This uses the same check as flowRadAt, so the flow field region is skipped exactly when
     * radians come from Velveza directly.
     */
    @Inject(method = "ensureRegion", at = @At("HEAD"), cancellable = true,
            require = 0)
    private static void velveza$skipRedundantFlowField(@Coerce Object classifier,
                                                       @Coerce Object orientation,
                                                       int x, int z,
                                                       CallbackInfo ci) {
        if (VelvezaStreamsReflowingCompatibility.handlesFlowAdapters(
                classifier, orientation)) {
            ci.cancel();
        }
    }

    /**
     * A null result leaves the original classifier lookup in place.
     */
    @Inject(method = "classifierFor", at = @At("HEAD"), cancellable = true,
            require = 0)
    private static void velveza$classifier(class_3218 level,
                                           CallbackInfoReturnable<Object> cir) {
        Object classifier =
                VelvezaStreamsReflowingCompatibility.classifierFor(level);
        if (classifier != null) {
            cir.setReturnValue(classifier);
        }
    }

    /**
     * A null result leaves the original orientation lookup in place.
     */
    @Inject(method = "orientationFor", at = @At("HEAD"), cancellable = true,
            require = 0)
    private static void velveza$orientation(class_3218 level,
                                            CallbackInfoReturnable<Object> cir) {
        Object orientation =
                VelvezaStreamsReflowingCompatibility.orientationFor(level);
        if (orientation != null) {
            cir.setReturnValue(orientation);
        }
    }

    /** Replaces the flow store seed with Velveza's versioned seed. */
    @ModifyVariable(method = "initStore", at = @At("HEAD"),
            argsOnly = true, ordinal = 0, require = 0)
    private static long velveza$versionFlowCache(long seed) {
        // This runs at the head of initStore, so the store is built from the versioned seed and
        // never sees the raw one.
        return VelvezaStreamsReflowingCompatibility.versionFlowStoreSeed(seed);
    }

    /**
     * This is not cancellable. Velveza drops its per-level state, and then the original unload
     * still runs.
     */
    @Inject(method = "unloadLevel", at = @At("HEAD"), require = 0)
    private static void velveza$forgetLevel(class_3218 level, CallbackInfo ci) {
        VelvezaStreamsReflowingCompatibility.forget(level);
    }
}
