/*
 * Pairs a head hook and a return hook on per-chunk structure placement through a per-thread start
 * time. The head records the time only for Velveza generators. The return hook reads and clears
 * it, then reports the elapsed time under the structure's registry key.
 */
package com.velveza.mixin;

import com.velveza.profile.WorldgenProfiler;
import com.velveza.worldgen.VelvezaChunkGenerator;

import net.minecraft.class_1923;
import net.minecraft.class_2378;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Times structure placement per chunk in Velveza worlds. Timings are reported under
 * "structure/<id>".
 */
@Mixin(class_3449.class)
abstract class StructureProfilerMixin {
    @Unique
    private static final ThreadLocal<Long> VELVEZA$STARTED = new ThreadLocal<>();

    @Inject(method = "placeInChunk", at = @At("HEAD"))
    private void velveza$startStructure(class_5281 level, class_5138 structureManager,
            class_2794 generator, class_5819 random, class_3341 box,
            class_1923 chunkPos, CallbackInfo callback) {
        if (generator instanceof VelvezaChunkGenerator) {
            VELVEZA$STARTED.set(WorldgenProfiler.start());
        }
    }

    @Inject(method = "placeInChunk", at = @At("RETURN"))
    private void velveza$finishStructure(class_5281 level, class_5138 structureManager,
            class_2794 generator, class_5819 random, class_3341 box,
            class_1923 chunkPos, CallbackInfo callback) {
        Long started = VELVEZA$STARTED.get();
        // Removing the entry before any early return keeps a recorded time from being picked up by
        // a later structure on this thread.
        VELVEZA$STARTED.remove();
        // Non-Velveza generators never record a start time, so the null check normally ends those
        // calls here. The instanceof check guards the same case again.
        if (started == null || !(generator instanceof VelvezaChunkGenerator)) return;
        class_3449 self = (class_3449) (Object) this;
        class_2378<class_3195> registry =
                level.method_30349().method_30530(class_7924.field_41246);
        // The lookup returns null for a structure without a registry key, and that case is
        // reported as structure/unknown.
        class_2960 key = registry.method_10221(self.method_16656());
        WorldgenProfiler.finish("structure/" + (key == null ? "unknown" : key), started);
    }
}
