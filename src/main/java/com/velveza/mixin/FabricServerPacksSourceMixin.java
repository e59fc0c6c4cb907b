/*
 * Extends each pack repository created here by copying its current sources, appending a folder
 * source for the Velveza datapacks directory, and writing an immutable copy back through the
 * accessor.
 */
package com.velveza.mixin;

import com.velveza.Velveza;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_3264;
import net.minecraft.class_3279;
import net.minecraft.class_3283;
import net.minecraft.class_3285;
import net.minecraft.class_3286;
import net.minecraft.class_5352;
import net.minecraft.class_8580;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3286.class)
public abstract class FabricServerPacksSourceMixin {
    /**
     * Adds the Velveza config datapacks directory as one more pack source on every repository
     * created here.
     */
    @Inject(method = "createPackRepository(Ljava/nio/file/Path;Lnet/minecraft/world/level/validation/DirectoryValidator;)Lnet/minecraft/server/packs/repository/PackRepository;", at = @At("RETURN"))
    private static void velveza$addConfigDatapacks(Path worldDatapacks, class_8580 validator,
            CallbackInfoReturnable<class_3283> callback) {
        // Skipped when no preset registry is loaded, since the datapacks directory comes from it.
        if (Velveza.presets() == null) return;
        class_3283 repository = callback.getReturnValue();
        FabricPackRepositoryAccessor accessor = (FabricPackRepositoryAccessor) repository;
        // Copying into a LinkedHashSet keeps every existing source and lets one more be added
        // before the set is written back.
        Set<class_3285> sources = new LinkedHashSet<>(accessor.velveza$getSources());
        // The decorator labels each pack from this source with the pack.velveza.config translation
        // key, passing the pack name as its argument.
        class_5352 source = class_5352.method_45281(
                name -> class_2561.method_43469("pack.velveza.config", name), true);
        // class_3264.field_14190 sets the pack type for this folder source. The validator from the
        // original call is reused.
        sources.add(new class_3279(Velveza.presets().datapacksDirectory(),
                class_3264.field_14190, source, validator));
        accessor.velveza$setSources(Set.copyOf(sources));
    }
}
