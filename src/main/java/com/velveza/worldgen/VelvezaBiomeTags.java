package com.velveza.worldgen;

import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Holds Velveza biome tag keys; the private constructor prevents instances.
 */
public final class VelvezaBiomeTags {
    /** Biome tag {@code velveza:external_overworld}. */
    public static final class_6862<class_1959> EXTERNAL_OVERWORLD = class_6862.method_40092(
            class_7924.field_41236,
            class_2960.method_60655("velveza", "external_overworld"));

    private VelvezaBiomeTags() {}
}
