// Stand-in for Minecraft's RegistryKeys (intermediary class_7924): the registry keys the mod names.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** Keys are interned, so class_5321.method_29180 with the same id gives these same objects. */
public final class class_7924 {
    public static final class_5321<class_2378<class_2248>> field_41254 = of("block");
    public static final class_5321<class_2378<class_3031<?>>> field_41267 = of("worldgen/feature");
    public static final class_5321<class_2378<class_6798<?>>> field_41211 = of("worldgen/placement_modifier_type");
    public static final class_5321<class_2378<MapCodec<? extends class_1966>>> field_41253 = of("worldgen/biome_source");
    public static final class_5321<class_2378<MapCodec<? extends class_2794>>> field_41260 = of("worldgen/chunk_generator");
    public static final class_5321<class_2378<class_5363>> field_41224 = of("dimension");
    public static final class_5321<class_2378<class_2874>> field_41241 = of("dimension_type");
    public static final class_5321<class_2378<class_5284>> field_41243 = of("worldgen/noise_settings");
    public static final class_5321<class_2378<class_1959>> field_41236 = of("worldgen/biome");
    public static final class_5321<class_2378<class_2922<?>>> field_41238 = of("worldgen/configured_carver");
    public static final class_5321<class_2378<class_2975<?, ?>>> field_41239 = of("worldgen/configured_feature");
    public static final class_5321<class_2378<class_5216.class_5487>> field_41244 = of("worldgen/noise");
    public static final class_5321<class_2378<class_6796>> field_41245 = of("worldgen/placed_feature");
    public static final class_5321<class_2378<class_3195>> field_41246 = of("worldgen/structure");
    public static final class_5321<class_2378<class_7059>> field_41248 = of("worldgen/structure_set");
    public static final class_5321<class_2378<class_7145>> field_41250 = of("worldgen/world_preset");

    private class_7924() {}

    private static <T> class_5321<class_2378<T>> of(String path) {
        return class_5321.method_29180(class_2960.method_60655("minecraft", path));
    }
}
