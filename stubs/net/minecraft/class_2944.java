// Stand-in for Minecraft's TreeFeature (intermediary class_2944): the type the mod tests features against, growing the simplest tree.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class class_2944 extends class_3031<class_3037> {
    /** The stand-in reads only a tree configuration's "trunk_provider" and "foliage_provider". */
    public static final Codec<class_3037> CONFIG = RecordCodecBuilder.<Config>create(instance -> instance.group(
            class_4651.CODEC.fieldOf("trunk_provider").forGetter(Config::trunk),
            class_4651.CODEC.fieldOf("foliage_provider").forGetter(Config::foliage)
    ).apply(instance, Config::new)).xmap(config -> (class_3037) config, config -> (Config) config);

    record Config(class_4651 trunk, class_4651 foliage) implements class_3037 {
    }

    public class_2944(Codec<class_3037> configCodec) {
        super(configCodec);
    }

    /**
     * Vanilla tree shapes are not part of the stand-in: a trunk five blocks high from the origin with
     * a cross of foliage on top, written where the world has air (the soil is not checked).
     */
    @Override
    public boolean method_13151(class_5821<class_3037> context) {
        if (!(context.method_33656() instanceof Config config)) return false;
        class_5281 world = context.method_33652();
        class_2338 origin = context.method_33655();
        boolean placed = false;
        for (int y = 0; y < 7; y++) {
            for (int[] offset : y < 5 ? new int[][] {{0, 0}} : new int[][] {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                class_2338 pos = origin.method_10081(new class_2382(offset[0], y, offset[1]));
                if (world.method_37368(pos) && world.method_8320(pos).method_26215()) {
                    world.method_8652(pos, (y < 5 ? config.trunk : config.foliage).method_23455(context.method_33654(), pos), 2);
                    placed = true;
                }
            }
        }
        return placed;
    }
}
