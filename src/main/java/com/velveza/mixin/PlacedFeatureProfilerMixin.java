/*
 * Wraps placed-feature placement with a head hook and a return hook that share a per-thread start
 * time. At the head, for Velveza generators, it opens the surface lava scope, may cancel vanilla
 * tree placements or river terrain, opens the streams compatibility scope and records a start
 * time. At the return it closes both scopes and reports the elapsed time.
 */
package com.velveza.mixin;

import com.velveza.compat.VelvezaStreamsReflowingCompatibility;
import com.velveza.compat.VelvezaWwooCompatibility;
import com.velveza.profile.WorldgenProfiler;
import com.velveza.worldgen.VelvezaChunkGenerator;
import com.velveza.worldgen.VelvezaSurfaceLavaGuard;
import com.velveza.worldgen.VelvezaTreePlacementGuard;

import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6796;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Times each placed feature in Velveza worlds and can veto it before it runs. Timings are reported
 * under "feature/<id>".
 */
@Mixin(class_6796.class)
abstract class PlacedFeatureProfilerMixin {
    @Unique
    private static final ThreadLocal<Long> VELVEZA$STARTED = new ThreadLocal<>();

    @Inject(method = "placeWithBiomeCheck", at = @At("HEAD"), cancellable = true)
    private void velveza$startFeature(class_5281 level, class_2794 generator,
            class_5819 random, class_2338 position, CallbackInfoReturnable<Boolean> callback) {
        if (generator instanceof VelvezaChunkGenerator velveza) {
            class_6796 self = (class_6796) (Object) this;
            VelvezaSurfaceLavaGuard.beginFeature(level.method_30349(), self);
            // The settings snapshot's miscellaneous.customBiomeFeatures flag is read with true as
            // the fallback. When it is on, tree placements the guard identifies as vanilla are
            // cancelled.
            if (velveza.settingsSnapshot().flag("miscellaneous", "customBiomeFeatures", true)
                    && VelvezaTreePlacementGuard.isVanillaTreePlacement(level.method_30349(), self)) {
                callback.setReturnValue(false);
                return;
            }
            if (VelvezaWwooCompatibility.suppressesRiverTerrain(self, level.method_30349())) {
                callback.setReturnValue(false);
                return;
            }
            VelvezaStreamsReflowingCompatibility.beginFeature(self);
            // Timing starts only after every veto has passed, so a cancelled feature never reaches
            // the profiler.
            VELVEZA$STARTED.set(WorldgenProfiler.start());
        }
    }

    @Inject(method = "placeWithBiomeCheck", at = @At("RETURN"))
    private void velveza$finishFeature(class_5281 level, class_2794 generator,
            class_5819 random, class_2338 position, CallbackInfoReturnable<Boolean> callback) {
        if (generator instanceof VelvezaChunkGenerator) {
            VelvezaStreamsReflowingCompatibility.endFeature();
            VelvezaSurfaceLavaGuard.endFeature();
        }
        // The entry is cleared at once, so a start time cannot carry over to the next feature
        // placed on this thread.
        Long started = VELVEZA$STARTED.get();
        VELVEZA$STARTED.remove();
        if (started == null || !(generator instanceof VelvezaChunkGenerator)) return;
        class_6796 self = (class_6796) (Object) this;
        // A feature with a registry key reports that key, for example feature/namespace:path. One
        // without a key reports feature/inline.
        String id = self.comp_334().method_40230()
                .map(key -> key.method_29177().toString()).orElse("inline");
        WorldgenProfiler.finish("feature/" + id, started);
    }
}
