/*
 * Reads the level, placement and structureSet fields of the structure search worker and calls its
 * hasWork method; the doWork mixins in this package cast their worker to this interface to reach
 * these members.
 */
package com.velveza.mixin.compat;

import java.util.List;

import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_6874;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes Explorer's Compass worker fields to Velveza's structure search support. */
@Pseudo
@Mixin(targets = "com.chaosthedude.explorerscompass.worker.StructureSearchWorker", remap = false)
public interface ExplorersCompassWorkerAccessor {
    @Accessor("level")
    class_3218 velveza$getLevel();

    @Accessor("placement")
    class_6874 velveza$getPlacement();

    @Accessor("structureSet")
    List<class_3195> velveza$getStructures();

    @Invoker("hasWork")
    boolean velveza$hasWork();
}
