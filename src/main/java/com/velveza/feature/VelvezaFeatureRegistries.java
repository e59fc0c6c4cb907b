/*
 * Declares two features and three placement modifier types as registry suppliers under fixed ids.
 * register() submits them to the platform.
 */
package com.velveza.feature;

import com.velveza.feature.placement.CompatibilityIsolationPlacement;
import com.velveza.feature.placement.FastPoissonPlacement;
import com.velveza.feature.placement.VelvezaContextFilter;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.class_3031;
import net.minecraft.class_6798;
import net.minecraft.class_7924;

/**
 * Entries exist only as suppliers until register() hands both deferred registers to the platform
 * under the "velveza" namespace.
 */
public final class VelvezaFeatureRegistries {
	private static final DeferredRegister<class_3031<?>> FEATURES =
	DeferredRegister.create("velveza", class_7924.field_41267);
	private static final DeferredRegister<class_6798<?>> PLACEMENT_MODIFIERS =
	DeferredRegister.create("velveza", class_7924.field_41211);

	public static final RegistrySupplier<NbtTemplateFeature> NBT_TEMPLATE =
	FEATURES.register("nbt_template", NbtTemplateFeature::new);
	public static final RegistrySupplier<StoneFormationFeature> STONE_FORMATION =
	FEATURES.register("stone_formation", StoneFormationFeature::new);

	/**
	 * The outer lambda is the registry supplier. The inner lambda is the class_6798 value itself,
	 * whose single no-argument method returns the placement's CODEC.
	 */
	public static final RegistrySupplier<class_6798<FastPoissonPlacement>> FAST_POISSON_SURFACE =
	PLACEMENT_MODIFIERS.register("fast_poisson_surface", () -> () -> FastPoissonPlacement.CODEC);
	public static final RegistrySupplier<class_6798<VelvezaContextFilter>> CONTEXT_FILTER =
	PLACEMENT_MODIFIERS.register("context_filter", () -> () -> VelvezaContextFilter.CODEC);
	public static final RegistrySupplier<class_6798<CompatibilityIsolationPlacement>> COMPATIBILITY_ISOLATION =
	PLACEMENT_MODIFIERS.register("compatibility_isolation", () -> () -> CompatibilityIsolationPlacement.CODEC);

	private VelvezaFeatureRegistries() {
	}

	/**
	 * Submits the feature register first, then the placement modifier register.
	 */
	public static void register() {
		FEATURES.register();
		PLACEMENT_MODIFIERS.register();
	}
}
