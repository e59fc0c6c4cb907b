/*
 * Declares the mod's custom biome source and chunk generator codecs in two deferred registers;
 * none of the three entries exists in the game registries until register() runs.
 */
package com.velveza.worldgen;

import com.mojang.serialization.MapCodec;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.class_1966;
import net.minecraft.class_2794;
import net.minecraft.class_7924;

public final class VelvezaWorldgenRegistries {

	/**
	 * Both registers use the "velveza" namespace, so the entries become velveza:climate,
	 * velveza:structure_search and velveza:generator.
	 */
	private static final DeferredRegister<MapCodec<? extends class_1966>> BIOME_SOURCES =
		DeferredRegister.create("velveza", class_7924.field_41253);
	private static final DeferredRegister<MapCodec<? extends class_2794>> CHUNK_GENERATORS =
		DeferredRegister.create("velveza", class_7924.field_41260);

	/**
	 * The lambda reads VelvezaBiomeSource.CODEC only when the entry is created, not when this
	 * class loads; the two entries below work the same way.
	 */
	public static final RegistrySupplier<MapCodec<VelvezaBiomeSource>> CLIMATE =
		BIOME_SOURCES.register("climate", () -> VelvezaBiomeSource.CODEC);
	static final RegistrySupplier<MapCodec<VelvezaStructureBiomeSource>> STRUCTURE_SEARCH =
		BIOME_SOURCES.register("structure_search", () -> VelvezaStructureBiomeSource.CODEC);
	public static final RegistrySupplier<MapCodec<VelvezaChunkGenerator>> GENERATOR =
		CHUNK_GENERATORS.register("generator", () -> VelvezaChunkGenerator.CODEC);

	private VelvezaWorldgenRegistries() {}

	public static void register() {
		// Submits both deferred registers so their entries are created, biome sources first and
		// chunk generators second.
		BIOME_SOURCES.register();
		CHUNK_GENERATORS.register();
	}
}
