/*
 * Reads the target's preliminarySurfaceLevel Long2IntMap; the accessor returns the field's own
 * map, so changes made through it affect the target.
 */
package com.velveza.mixin.accessor;

import it.unimi.dsi.fastutil.longs.Long2IntMap;

import net.minecraft.class_6568;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_6568.class)
public interface NoiseChunkAccessor {
    @Accessor("preliminarySurfaceLevel")
    Long2IntMap velveza$getPreliminarySurfaceLevel();
}
