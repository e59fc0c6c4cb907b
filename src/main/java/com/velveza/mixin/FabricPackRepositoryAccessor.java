/*
 * Exposes the pack repository's sources set for reading and replacing. The setter is marked
 * mutable, so the final field can be reassigned.
 */
package com.velveza.mixin;

import java.util.Set;

import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3283.class)
public interface FabricPackRepositoryAccessor {
    @Accessor("sources")
    Set<class_3285> velveza$getSources();

    @Mutable
    @Accessor("sources")
    void velveza$setSources(Set<class_3285> sources);
}
