/*
 * Declares fixed biome key lists: VANILLA takes keys from class_1972, ALL holds the seventeen keys
 * built by key, and NATIVE joins them with VANILLA first. ALL and NATIVE read fields declared
 * above them, so their declarations must stay below what they use.
 */
package com.velveza.worldgen;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Fixed biome keys. NATIVE gates which "minecraft" and "velveza" biomes registryEntry accepts and
 * seeds nativeFallbackCatalog.
 */
public final class VelvezaBiomeKeys {
	/**
	 * Order has no effect on nativeFallbackCatalog, which sorts its result. A "minecraft" biome
	 * missing from this list makes registryEntry return null for it.
	 */
	public static final List<class_5321<class_1959>> VANILLA = List.of(
		class_1972.field_9451,
		class_1972.field_9455,
		class_1972.field_9409,
		class_1972.field_9412,
		class_1972.field_9475,
		class_1972.field_35112,
		class_1972.field_42720,
		class_1972.field_9417,
		class_1972.field_35118,
		class_1972.field_9440,
		class_1972.field_9449,
		class_1972.field_35114,
		class_1972.field_9424,
		class_1972.field_9415,
		class_1972.field_35110,
		class_1972.field_9443,
		class_1972.field_9420,
		class_1972.field_9454,
		class_1972.field_35119,
		class_1972.field_35113,
		class_1972.field_35117,
		class_1972.field_9453,
		class_1972.field_34471,
		class_1972.field_34470,
		class_1972.field_34475,
		class_1972.field_35115,
		class_1972.field_34474,
		class_1972.field_35116,
		class_1972.field_35120,
		class_1972.field_35111,
		class_1972.field_9434,
		class_1972.field_9478,
		class_1972.field_9419,
		class_1972.field_9438,
		class_1972.field_9463,
		class_1972.field_9471,
		class_1972.field_38748,
		class_1972.field_9423,
		class_1972.field_9467,
		class_1972.field_9441,
		class_1972.field_9435,
		class_1972.field_9408,
		class_1972.field_9446,
		class_1972.field_9470,
		class_1972.field_9418,
		class_1972.field_9439,
		class_1972.field_29218,
		class_1972.field_28107,
		class_1972.field_37543
	);
	/**
	 * These paths feed the fallbackCategory heuristics: "stone_forest" becomes VOLCANO, "bryce"
	 * becomes DESERT by exact match, and "cold_steppe" becomes COLD_STEPPE. Renaming a path can
	 * change the detected category.
	 */
	public static final class_5321<class_1959> BRYCE = key("bryce");
	public static final class_5321<class_1959> COLD_STEPPE = key("cold_steppe");
	public static final class_5321<class_1959> COLD_MARSHLAND = key("cold_marshland");
	public static final class_5321<class_1959> FIR_FOREST = key("fir_forest");
	public static final class_5321<class_1959> FLOWER_PLAINS = key("flower_plains");
	public static final class_5321<class_1959> FROZEN_LAKE = key("frozen_lake");
	public static final class_5321<class_1959> FROZEN_MARSH = key("frozen_marsh");
	public static final class_5321<class_1959> LAKE = key("lake");
	public static final class_5321<class_1959> MARSHLAND = key("marshland");
	public static final class_5321<class_1959> SAVANNA_SCRUB = key("savanna_scrub");
	public static final class_5321<class_1959> SHATTERED_SAVANNA_SCRUB = key("shattered_savanna_scrub");
	public static final class_5321<class_1959> SNOWY_FIR_FOREST = key("snowy_fir_forest");
	public static final class_5321<class_1959> SNOWY_TAIGA_SCRUB = key("snowy_taiga_scrub");
	public static final class_5321<class_1959> STEPPE = key("steppe");
	public static final class_5321<class_1959> STONE_FOREST = key("stone_forest");
	public static final class_5321<class_1959> TAIGA_SCRUB = key("taiga_scrub");
	public static final class_5321<class_1959> WARM_BEACH = key("warm_beach");
	/**
	 * Only keys listed here reach NATIVE, so a key declared above but left out is not treated as
	 * native.
	 */
	public static final List<class_5321<class_1959>> ALL = List.of(
		BRYCE, COLD_STEPPE, COLD_MARSHLAND, FIR_FOREST, FLOWER_PLAINS, FROZEN_LAKE, FROZEN_MARSH, LAKE,
		MARSHLAND, SAVANNA_SCRUB, SHATTERED_SAVANNA_SCRUB, SNOWY_FIR_FOREST, SNOWY_TAIGA_SCRUB, STEPPE,
		STONE_FOREST, TAIGA_SCRUB, WARM_BEACH
	);
	/**
	 * Membership checks on this list use equals, and duplicates are not removed.
	 */
	public static final List<class_5321<class_1959>> NATIVE = Stream
		.concat(VANILLA.stream(), ALL.stream())
		.toList();

	private VelvezaBiomeKeys() {
	}

	/**
	 * Every key made here lives in the "velveza" namespace, which registryEntry treats as native.
	 */
	private static class_5321<class_1959> key(String path) {
		return class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("velveza", path));
	}
}
