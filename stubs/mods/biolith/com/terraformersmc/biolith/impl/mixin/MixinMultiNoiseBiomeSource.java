// Biolith stand-in's hook into multi-noise biome sources: the dimension they serve, and refreshing their entries.
package com.terraformersmc.biolith.impl.mixin;

import com.terraformersmc.biolith.impl.biome.BiomeCoordinator;

import net.minecraft.class_1966;
import net.minecraft.class_2874;
import net.minecraft.class_4766;
import net.minecraft.class_5321;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_4766.class, remap = false)
public abstract class MixinMultiNoiseBiomeSource {
    @Unique
    private class_5321<class_2874> biolith$dimensionType;

    public void biolith$setDimensionType(class_5321<class_2874> dimensionType) {
        biolith$dimensionType = dimensionType;
    }

    public void biolith$refreshBiomeEntries() {
        // Only overworld sources refresh in this stub; Biolith also places Nether and End biomes.
        if (biolith$dimensionType != null && biolith$dimensionType.method_29177().method_12832().equals("overworld")) {
            BiomeCoordinator.OVERWORLD.refresh((class_1966) (Object) this, biolith$dimensionType);
        }
    }
}
