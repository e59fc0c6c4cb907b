/*
 * Gives read and write access to the generator's globalFluidPicker field, a Supplier of
 * class_6350.class_6565; @Mutable lets the setter assign that field even if it is declared final.
 */
package com.velveza.mixin.accessor;

import java.util.function.Supplier;

import net.minecraft.class_3754;
import net.minecraft.class_6350;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3754.class)
public interface NoiseBasedChunkGeneratorAccessor {
    @Mutable
    @Accessor("globalFluidPicker")
    void velveza$setGlobalFluidPicker(Supplier<class_6350.class_6565> globalFluidPicker);

    @Accessor("globalFluidPicker")
    Supplier<class_6350.class_6565> velveza$getGlobalFluidPicker();
}
