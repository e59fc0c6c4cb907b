// Stand-in for Minecraft's NoiseChunkGenerator (intermediary class_3754): the vanilla generator the mod wraps, doing the simplest terrain from its noise settings.
package net.minecraft;

import com.google.common.base.Suppliers;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/**
 * The game fills chunks from the noise router's density functions, which this stand-in cannot
 * evaluate. Here the terrain is flat: the settings' default block below sea level, and every other
 * position gets what the global fluid picker gives, as the game's aquifer does for open space.
 * Below y 48 there are simple caves, which the picker fills (water, lava, or air above its level),
 * and scattered single ore blocks. The
 * surface step turns the top of each column to grass over dirt (gravel under fluid) and the stone
 * below y 8 to deepslate as the game's overworld rule does; no carvers or entities are run.
 * Not final (the game's class is), so the mod's instanceof test against its accessor mixin compiles.
 */
public class class_3754 extends class_2794 {
    /** CODEC (type "minecraft:noise"). */
    public static final MapCodec<class_3754> field_24773 = RecordCodecBuilder.mapCodec(instance -> instance.group(
            class_1966.field_24713.fieldOf("biome_source").forGetter(generator -> generator.field_12761),
            class_5284.field_24781.fieldOf("settings").forGetter(generator -> generator.settings)
    ).apply(instance, class_3754::new));

    /** The overworld noise shape (min_y -64, height 384); the class_5284 stand-in does not keep the shape. */
    private static final int MINIMUM_Y = -64;
    private static final int WORLD_HEIGHT = 384;

    private final class_6880<class_5284> settings;
    /** Mojang globalFluidPicker; the mod's accessor mixin reads and replaces it. */
    private final Supplier<class_6350.class_6565> field_34591;

    public class_3754(class_1966 biomeSource, class_6880<class_5284> settings) {
        super(biomeSource);
        this.settings = settings;
        this.field_34591 = Suppliers.memoize(() -> createFluidPicker(settings.comp_349()));
    }

    /** Lava below y -54 (or below sea level, when that is lower), the default fluid below sea level. */
    private static class_6350.class_6565 createFluidPicker(class_5284 settings) {
        class_6350.class_6351 lava = new class_6350.class_6351(-54, class_2246.field_10164.method_9564());
        int seaLevel = settings.comp_479();
        class_6350.class_6351 sea = new class_6350.class_6351(seaLevel, settings.comp_476());
        return (x, y, z) -> y < Math.min(-54, seaLevel) ? lava : sea;
    }

    /** getSettings */
    public class_6880<class_5284> method_41541() {
        return settings;
    }

    @Override
    protected MapCodec<? extends class_2794> method_28506() {
        return field_24773;
    }

    private class_2680 noiseState(class_6350.class_6565 fluidPicker, int x, int y, int z) {
        class_5284 noiseSettings = settings.comp_349();
        if (y >= noiseSettings.comp_479() || cave(x, y, z)) return fluidPicker.computeFluid(x, y, z).method_38319(y);
        long hash = hash(x, y, z, 0x51ED27L);
        if ((hash & 127) != 0) return noiseSettings.comp_475();
        // One block in 128 is an ore: the kind from the hash, deepslate ores below y 0.
        String ore = ORES[(int) ((hash >>> 8) & 0xFFFF) % ORES.length];
        return class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", (y < 0 ? "deepslate_" : "") + ore))
                .method_9564();
    }

    private static final String[] ORES = {"coal_ore", "iron_ore", "copper_ore", "gold_ore", "redstone_ore", "lapis_ore", "diamond_ore"};

    /** Caves between y -60 and 48: where a value noise on an 8-block lattice is high (a few percent of the blocks). */
    private static boolean cave(int x, int y, int z) {
        if (y >= 48 || y < MINIMUM_Y + 4) return false;
        double fx = (x & 7) / 8.0, fy = (y & 7) / 8.0, fz = (z & 7) / 8.0, value = 0;
        for (int i = 0; i < 8; i++) {
            int dx = i & 1, dy = i >> 1 & 1, dz = i >> 2;
            value += (hash((x >> 3) + dx, (y >> 3) + dy, (z >> 3) + dz, 0xCA7EL) >>> 40) / (double) (1L << 24)
                    * (dx == 1 ? fx : 1 - fx) * (dy == 1 ? fy : 1 - fy) * (dz == 1 ? fz : 1 - fz);
        }
        return value > 0.7;
    }

    private static long hash(int x, int y, int z, long salt) {
        long value = x * 3129871L ^ z * 116129781L ^ y * 0x9E3779B97F4A7C15L ^ salt;
        value = (value ^ value >>> 31) * 0xBF58476D1CE4E5B9L;
        return value ^ value >>> 29;
    }

    @Override
    public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig, class_5138 structureAccessor,
            class_2791 chunk) {
        chunk.method_38255(c -> new class_6568());
        chunk.method_12032(class_2902.class_2903.field_13195);
        chunk.method_12032(class_2902.class_2903.field_13194);
        class_6350.class_6565 fluidPicker = field_34591.get();
        int bottom = Math.max(MINIMUM_Y, chunk.method_31607());
        int top = Math.min(MINIMUM_Y + WORLD_HEIGHT, chunk.method_31600());
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = chunk.method_12004().method_8326(); x < chunk.method_12004().method_8326() + 16; x++) {
            for (int z = chunk.method_12004().method_8328(); z < chunk.method_12004().method_8328() + 16; z++) {
                for (int y = bottom; y < top; y++) {
                    class_2680 state = noiseState(fluidPicker, x, y, z);
                    if (!state.method_26215()) {
                        chunk.method_12010(pos.method_10103(x, y, z), state, false);
                    }
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk) {
        class_2680 defaultBlock = settings.comp_349().comp_475();
        class_2680 deepslate = class_2246.field_28888.method_9564();
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = chunk.method_12004().method_8326(); x < chunk.method_12004().method_8326() + 16; x++) {
            for (int z = chunk.method_12004().method_8328(); z < chunk.method_12004().method_8328() + 16; z++) {
                int top = chunk.method_12005(class_2902.class_2903.field_13194, x, z);
                int y = top;
                while (y >= chunk.method_31607() && !chunk.method_8320(pos.method_10103(x, y, z)).method_26227().method_15769()) {
                    y--;
                }
                if (y >= chunk.method_31607() && chunk.method_8320(pos.method_10103(x, y, z)).equals(defaultBlock)) {
                    boolean submerged = y < top;
                    chunk.method_12010(pos, (submerged ? class_2246.field_10255 : class_2246.field_10219).method_9564(), false);
                    for (int below = y - 1; below >= Math.max(chunk.method_31607(), y - 3); below--) {
                        if (chunk.method_8320(pos.method_10103(x, below, z)).equals(defaultBlock)) {
                            chunk.method_12010(pos, class_2246.field_10566.method_9564(), false);
                        }
                    }
                }
                for (int low = chunk.method_31607(); low < Math.min(8, chunk.method_31600()); low++) {
                    if (chunk.method_8320(pos.method_10103(x, low, z)).equals(defaultBlock) && deepslateAt(x, low, z)) {
                        chunk.method_12010(pos, deepslate, false);
                    }
                }
            }
        }
    }

    /** Always below y 0, never from y 8, and in between with a chance falling linearly with height. */
    private static boolean deepslateAt(int x, int y, int z) {
        if (y < 0) {
            return true;
        }
        long value = (x * 3129871L) ^ (z * 116129781L) ^ y;
        value = value * value * 42317861L + value * 11L;
        return ((value >> 16) & 7) < 8 - y;
    }

    /** The stand-in runs no carvers. */
    @Override
    public void method_12108(class_3233 chunkRegion, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
            class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep) {
    }

    /** The stand-in spawns no entities. */
    @Override
    public void method_12107(class_3233 region) {
    }

    @Override
    public int method_12104() {
        return WORLD_HEIGHT;
    }

    @Override
    public int method_16398() {
        return settings.comp_349().comp_479();
    }

    @Override
    public int method_33730() {
        return MINIMUM_Y;
    }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        class_6350.class_6565 fluidPicker = field_34591.get();
        int bottom = Math.max(MINIMUM_Y, world.method_31607());
        int top = Math.min(MINIMUM_Y + WORLD_HEIGHT, world.method_31600());
        for (int y = top - 1; y >= bottom; y--) {
            if (heightmap.method_16402().test(noiseState(fluidPicker, x, y, z))) {
                return y + 1;
            }
        }
        return world.method_31607();
    }

    @Override
    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        class_6350.class_6565 fluidPicker = field_34591.get();
        int bottom = Math.max(MINIMUM_Y, world.method_31607());
        int top = Math.min(MINIMUM_Y + WORLD_HEIGHT, world.method_31600());
        class_2680[] states = new class_2680[Math.max(0, top - bottom)];
        for (int y = bottom; y < top; y++) {
            states[y - bottom] = noiseState(fluidPicker, x, y, z);
        }
        return new class_4966(bottom, states);
    }

    /** The climate the level's sampler gives at the position. */
    @Override
    public void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos) {
        class_6544.class_6553 point = noiseConfig.method_42371().method_40444(class_5742.method_33100(pos.method_10263()),
                class_5742.method_33100(pos.method_10264()), class_5742.method_33100(pos.method_10260()));
        text.add(String.format(Locale.ROOT, "NoiseRouter T: %.3f V: %.3f C: %.3f E: %.3f D: %.3f W: %.3f",
                class_6544.method_38666(point.comp_112()), class_6544.method_38666(point.comp_113()),
                class_6544.method_38666(point.comp_114()), class_6544.method_38666(point.comp_115()),
                class_6544.method_38666(point.comp_116()), class_6544.method_38666(point.comp_117())));
    }
}
