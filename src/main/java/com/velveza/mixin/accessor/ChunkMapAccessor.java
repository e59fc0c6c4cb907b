package com.velveza.mixin.accessor;

import net.minecraft.class_3898;
import net.minecraft.class_7138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the chunk map's private random state. */
@Mixin(class_3898.class)
public interface ChunkMapAccessor {
    /**
     * Getter only: no setter is declared, so callers cannot replace this state.
     */
    @Accessor("randomState")
    class_7138 velveza$getRandomState();
}
