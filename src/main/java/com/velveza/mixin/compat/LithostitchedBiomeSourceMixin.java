/*
 * Hooks the static getRootSource of the targeted InjectorBiomeSource. When the given source is a
 * VelvezaBiomeSource whose compatibilityBiomeSource is present and is a class_4766, that delegate
 * is returned and the original method is skipped. In every other case, including an empty Optional
 * or a delegate of another type, the original body runs.
 */
package com.velveza.mixin.compat;

import com.velveza.worldgen.VelvezaBiomeSource;

import net.minecraft.class_1966;
import net.minecraft.class_4766;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
        targets = "dev.worldgen.lithostitched.impl.worldgen.biomeinjector.internal.InjectorBiomeSource",
        remap = false
)
abstract class LithostitchedBiomeSourceMixin {
    @Inject(method = "getRootSource", at = @At("HEAD"), cancellable = true, require = 0)
    private static void velveza$exposeCompatibilityDelegate(
            class_1966 source,
            CallbackInfoReturnable<class_1966> callback
    ) {
        if (source instanceof VelvezaBiomeSource velveza) {
            velveza.compatibilityBiomeSource()
                    .filter(class_4766.class::isInstance)
                    .ifPresent(callback::setReturnValue);
        }
    }
}
