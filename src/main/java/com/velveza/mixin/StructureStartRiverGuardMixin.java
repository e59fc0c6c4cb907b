package com.velveza.mixin;

import com.velveza.worldgen.VelvezaChunkGenerator;

import net.minecraft.class_2794;
import net.minecraft.class_3449;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Keeps surface structure starts off river water in Velveza worlds. A rejected start counts as not
 * valid, so tryGenerateStructure does not store it and the structure set may try its next structure.
 */
@Mixin(class_2794.class)
abstract class StructureStartRiverGuardMixin {
    @Redirect(method = "tryGenerateStructure", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/levelgen/structure/StructureStart;isValid()Z"))
    private boolean velveza$rejectRiverStarts(class_3449 start) {
        // The guard itself only looks at starts that are valid, so validity is checked first.
        if (!start.method_16657()) return false;
        return !((Object) this instanceof VelvezaChunkGenerator velveza)
                || !velveza.rejectsRiverStructureStart(start);
    }
}
