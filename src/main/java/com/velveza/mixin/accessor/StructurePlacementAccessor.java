/*
 * Reads five placement fields of class_6874: locateOffset, frequencyReductionMethod, frequency,
 * salt and exclusionZone. Each getter returns the field's current value, with exclusionZone kept
 * as the Optional it holds.
 */
package com.velveza.mixin.accessor;

import java.util.Optional;

import net.minecraft.class_2382;
import net.minecraft.class_6874;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_6874.class)
public interface StructurePlacementAccessor {
    @Accessor("locateOffset")
    class_2382 velveza$getLocateOffset();

    @Accessor("frequencyReductionMethod")
    class_6874.class_7154 velveza$getFrequencyReductionMethod();

    @Accessor("frequency")
    float velveza$getFrequency();

    @Accessor("salt")
    int velveza$getSalt();

    @Accessor("exclusionZone")
    Optional<class_6874.class_7152> velveza$getExclusionZone();
}
