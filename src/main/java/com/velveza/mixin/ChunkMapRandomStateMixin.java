/*
 * Hooks the chunk map constructor just after its second access to the randomState field. When the
 * generator is a Velveza one, it overwrites the stored random state with one built from that
 * generator's own settings holder. Any other generator leaves the field as the constructor set it.
 */
package com.velveza.mixin;

import com.mojang.datafixers.DataFixer;
import com.velveza.worldgen.VelvezaChunkGenerator;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

import net.minecraft.class_1255;
import net.minecraft.class_26;
import net.minecraft.class_2794;
import net.minecraft.class_2823;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_3485;
import net.minecraft.class_3898;
import net.minecraft.class_3949;
import net.minecraft.class_5284;
import net.minecraft.class_5567;
import net.minecraft.class_7138;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rebuilds field_37278 from the Velveza generator's own noise settings, so the chunk map's random
 * state uses the same settings the generator holds.
 */
@Mixin(class_3898.class)
public abstract class ChunkMapRandomStateMixin {
    /**
     * Mutable removes the final modifier, so the injected method can reassign this field after the
     * constructor has already set it.
     */
    @Shadow @Final @Mutable
    private class_7138 field_37278;

    /**
     * With ordinal 1 and Shift.AFTER, the hook runs right after the second matching access to the
     * field, so this assignment lands after that point in the constructor.
     */
    @Inject(method = "<init>", at = @At(
        value = "FIELD", target = "Lnet/minecraft/server/level/ChunkMap;randomState:Lnet/minecraft/world/level/levelgen/RandomState;",
        ordinal = 1, shift = At.Shift.AFTER))
    private void velveza$restoreNoiseSettings(class_3218 level, class_32.class_5143 storageAccess,
            DataFixer fixerUpper, class_3485 structureTemplateManager, Executor dispatcher,
            class_1255<Runnable> mainThreadExecutor, class_2823 lightChunk, class_2794 generator,
            class_3949 progressListener, class_5567 chunkStatusListener,
            Supplier<class_26> overworldDataStorage, int viewDistance, boolean sync,
            CallbackInfo ci) {
        // Only Velveza generators are handled here. For every other generator the random state
        // from the constructor stays.
        if (generator instanceof VelvezaChunkGenerator velveza) {
            // The settings are unwrapped from the generator's own settings holder through
            // comp_349, not taken from the level.
            class_5284 settings = velveza.generatorSettings().comp_349();
            // Uses the level's seed with the Velveza settings in place of the ones the constructor
            // used.
            field_37278 = class_7138.method_41556(settings,
                    level.method_30349().method_46762(class_7924.field_41244), level.method_8412());
        }
    }
}
