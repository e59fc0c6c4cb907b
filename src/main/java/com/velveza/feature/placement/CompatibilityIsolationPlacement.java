/*
 * Pairs a source feature id with a target biome id, both serialized as identifiers through the
 * codec, while leaving placement positions untouched. The placement method returns a stream
 * holding only the origin, so the feature runs once, exactly where it would have run anyway, and
 * the two ids are exposed through plain accessors.
 */
package com.velveza.feature.placement;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.velveza.feature.VelvezaFeatureRegistries;

import java.util.stream.Stream;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5444;
import net.minecraft.class_5819;
import net.minecraft.class_6797;
import net.minecraft.class_6798;

/** Pass-through placement that carries the source feature and target biome it applies to. */
public final class CompatibilityIsolationPlacement extends class_6797 {
	/**
	 * Both keys are required; fieldOf has no default, so decoding fails if either is missing.
	 */
	public static final MapCodec<CompatibilityIsolationPlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
		.group(
			class_2960.field_25139.fieldOf("source_feature").forGetter(CompatibilityIsolationPlacement::sourceFeature),
			class_2960.field_25139.fieldOf("target_biome").forGetter(CompatibilityIsolationPlacement::targetBiome))
		.apply(instance, CompatibilityIsolationPlacement::new));

	private final class_2960 sourceFeature;
	private final class_2960 targetBiome;

	public CompatibilityIsolationPlacement(class_2960 sourceFeature, class_2960 targetBiome) {
		this.sourceFeature = sourceFeature;
		this.targetBiome = targetBiome;
	}

	@Override
	public Stream<class_2338> method_14452(class_5444 context, class_5819 random, class_2338 origin) {
		// Yields exactly one position, the origin itself, so neither the placement count nor the
		// location changes.
		return Stream.of(origin);
	}

	@Override
	public class_6798<?> method_39615() {
		return VelvezaFeatureRegistries.COMPATIBILITY_ISOLATION.get();
	}

	public class_2960 sourceFeature() {
		return this.sourceFeature;
	}

	public class_2960 targetBiome() {
		return this.targetBiome;
	}
}
