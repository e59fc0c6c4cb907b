/*
 * Fills in a preset editor when the built-in lookup returns none, supplying the Velveza preset
 * selection screen only for the Velveza default world preset.
 */
package com.velveza.mixin;

import com.velveza.client.VelvezaPresetSelectionScreen;
import com.velveza.data.VelvezaWorldPresets;

import net.minecraft.class_5293;
import net.minecraft.class_8100;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_8100.class)
public abstract class FabricPresetEditorMixin {
    @Inject(method = "getPresetEditor", at = @At("RETURN"), cancellable = true)
    private void velveza$fabricPresetEditor(CallbackInfoReturnable<class_5293> callback) {
        // A non-null editor from the original method always wins, so this hook only fills gaps.
        if (callback.getReturnValue() != null) return;
        class_8100 state = (class_8100) (Object) this;
        // The preset holder may be null. Only the Velveza default preset gets the selection
        // screen.
        if (state.method_48730().comp_1238() != null
                && state.method_48730().comp_1238().method_40225(VelvezaWorldPresets.DEFAULT)) {
            callback.setReturnValue(VelvezaPresetSelectionScreen::new);
        }
    }
}
