package com.velveza.mixin;

import com.velveza.worldgen.VelvezaChunkGenerator;

import java.util.List;

import net.minecraft.class_2794;
import net.minecraft.class_3790;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Keeps jigsaw pieces off river water in Velveza worlds. A rejected piece is never added to the
 * structure, so the placer neither keeps it nor joins children to it.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement$Placer")
abstract class JigsawRiverGuardMixin {
    @Shadow @Final private class_2794 field_18704;

    /**
     * Wraps the add of each fitting candidate piece to the structure's piece list. Returning false
     * tells the placer the piece was not kept. Other generators add every piece as before.
     */
    @Redirect(method = "tryPlacingChildren", at = @At(value = "INVOKE", target = "Ljava/util/List;add(Ljava/lang/Object;)Z"))
    private boolean velveza$skipRiverPieces(List<Object> pieces, Object piece) {
        if (field_18704 instanceof VelvezaChunkGenerator velveza && piece instanceof class_3790 poolPiece
                && velveza.rejectsRiverStructurePiece(poolPiece.method_16644(), poolPiece.method_14935())) {
            return false;
        }
        return pieces.add(piece);
    }
}
