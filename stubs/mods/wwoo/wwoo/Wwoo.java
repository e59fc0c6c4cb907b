// Stand-in for William Wythers' Overhauled Overworld: its river carver features, placed in every biome.
package wwoo;

import com.mojang.serialization.Codec;

import dev.architectury.registry.registries.DeferredRegister;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2893;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5821;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Wwoo implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("WWOO");

    @Override
    public void onInitialize() {
        DeferredRegister<class_3031<?>> features = DeferredRegister.create("wythers", class_7924.field_41267);
        features.register("river_carver", RiverCarver::new);
        features.register();
        for (String name : new String[] {"terrain/carver/river", "terrain/carver/river_water"}) {
            BiomeModifications.addFeature(biome -> true, class_2893.class_2895.field_13174,
                    class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("wythers", name)));
        }
    }

    /** water: false lowers the surface of river-biome columns by a block; true fills the lowered surface with water. */
    public record CarverConfig(boolean water) implements class_3037 {
        static final Codec<CarverConfig> CODEC = Codec.BOOL.optionalFieldOf("water", false).codec()
                .xmap(CarverConfig::new, CarverConfig::water);
    }

    /** Carves the river columns of the chunk whose corner it is placed at. */
    static final class RiverCarver extends class_3031<CarverConfig> {
        RiverCarver() {
            super(CarverConfig.CODEC);
        }

        @Override
        public boolean method_13151(class_5821<CarverConfig> context) {
            class_5281 world = context.method_33652();
            class_2338 origin = context.method_33655();
            class_2680 fill = (context.method_33656().water() ? class_2246.field_10382 : class_2246.field_10124).method_9564();
            int carved = 0;
            for (int i = 0; i < 256; i++) {
                int x = origin.method_10263() + i % 16;
                int z = origin.method_10260() + i / 16;
                int top = world.method_8624(class_2902.class_2903.field_13200, x, z) - 1;
                class_2338 pos = new class_2338(x, top, z);
                if (world.method_23753(pos).method_40230().filter(key -> key.method_29177().method_12832().contains("river")).isPresent()
                        && world.method_8652(pos, fill, 2)) carved++;
            }
            if (carved > 0) LOGGER.info("WWOO carved {} river column(s) at {}", carved, origin);
            return carved > 0;
        }
    }
}
