// Stand-in for Minecraft's ChunkGenerator (intermediary class_2794): the members the mod calls and overrides, abstract where the game's are.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public abstract class class_2794 {
    /** biomeSource */
    protected final class_1966 field_12761;

    public class_2794(class_1966 biomeSource) {
        this.field_12761 = biomeSource;
    }

    /** getCodec */
    protected abstract MapCodec<? extends class_2794> method_28506();

    /** createStructurePlacementCalculator */
    public class_7869 method_46696(class_7225<class_7059> structureSetRegistry, class_7138 noiseConfig, long seed) {
        return class_7869.method_46702(noiseConfig, seed, field_12761, structureSetRegistry);
    }

    /** populateBiomes: every quart of the chunk from the biome source and the level's climate sampler. */
    public CompletableFuture<class_2791> method_38275(class_7138 noiseConfig, class_6748 blender,
            class_5138 structureAccessor, class_2791 chunk) {
        chunk.method_38257(field_12761, noiseConfig.method_42371());
        return CompletableFuture.completedFuture(chunk);
    }

    /** getBiomeSource */
    public class_1966 method_12098() {
        return field_12761;
    }

    /** carve */
    public abstract void method_12108(class_3233 chunkRegion, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
            class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep);

    /** buildSurface */
    public abstract void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk);

    /** populateEntities */
    public abstract void method_12107(class_3233 region);

    /** populateNoise */
    public abstract CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig,
            class_5138 structureAccessor, class_2791 chunk);

    /** generateFeatures: placing the biomes' features and the structures is not done by the stand-in yet. */
    public void method_12102(class_5281 world, class_2791 chunk, class_5138 structureAccessor) {
    }

    /** getWorldHeight */
    public abstract int method_12104();

    /** getSeaLevel */
    public abstract int method_16398();

    /** getMinimumY */
    public abstract int method_33730();

    /** getHeight: one above the highest block of the column that the heightmap type counts. */
    public abstract int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig);

    /** getColumnSample */
    public abstract class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig);

    /** getDebugHudText */
    public abstract void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos);
}
