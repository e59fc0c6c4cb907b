/*
 * Scatters surface positions across a chunk in a blue-noise pattern. The placement method converts
 * the origin into the chunk coordinates it passes on, folds the world seed with a salt, and hands
 * both, plus a long drawn from the supplied random, to the visitor from FastPoisson.LOCAL_POISSON.
 * Each (x, z) the visitor reports is raised to the height that a heightmap lookup through the
 * placement context returns. The static points helper holds the whole computation and takes the
 * height lookup as an operator, so it can run without a live context.
 */
package com.velveza.feature.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.velveza.engine.util.fastpoisson.FastPoisson;
import com.velveza.engine.util.fastpoisson.FastPoissonContext;
import com.velveza.feature.VelvezaFeatureRegistries;
import com.velveza.noise.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.IntBinaryOperator;
import java.util.stream.Stream;

import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_4076;
import net.minecraft.class_5444;
import net.minecraft.class_5819;
import net.minecraft.class_6797;
import net.minecraft.class_6798;

/**
 * Blue-noise placement for surface vegetation.
 */
public final class FastPoissonPlacement extends class_6797 {
	/**
	 * Out-of-range values fail decoding; omitted keys fall back to radius 5, scale 0.12, jitter
	 * 0.80 and salt 234523.
	 */
	public static final MapCodec<FastPoissonPlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
		.group(
			Codec.intRange(1, 64).optionalFieldOf("radius", 5).forGetter(value -> value.radius),
			Codec.floatRange(0.005F, 0.5F).optionalFieldOf("scale", 0.12F).forGetter(value -> value.scale),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("jitter", 0.80F).forGetter(value -> value.jitter),
			Codec.INT.optionalFieldOf("salt", 234_523).forGetter(value -> value.salt))
		.apply(instance, FastPoissonPlacement::new));

	private final int radius;
	private final float scale;
	private final float jitter;
	private final int salt;

	public FastPoissonPlacement(int radius, float scale, float jitter, int salt) {
		this.radius = radius;
		this.scale = scale;
		this.jitter = jitter;
		this.salt = salt;
	}

	/**
	 * Fixes jitter at the codec default of 0.80, so only radius, scale and salt vary.
	 */
	public static FastPoissonPlacement surface(int radius, float scale, int salt) {
		return new FastPoissonPlacement(radius, scale, 0.80F, salt);
	}

	@Override
	public Stream<class_2338> method_14452(class_5444 context, class_5819 random, class_2338 origin) {
		int chunkX = class_4076.method_18675(origin.method_10263());
		int chunkZ = class_4076.method_18675(origin.method_10260());
		long worldSeed = context.method_34383().method_8412();
		return points(
			worldSeed,
			chunkX,
			chunkZ,
			random.method_43055(),
			this.radius,
			this.scale,
			this.jitter,
			this.salt,
			(x, z) -> context.method_30460(class_2902.class_2903.field_13203, x, z)).stream();
	}

	static List<class_2338> points(
		long worldSeed,
		int chunkX,
		int chunkZ,
		long randomSeed,
		int radius,
		float scale,
		float jitter,
		int salt,
		IntBinaryOperator surface) {
		// Shift binds tighter than XOR, so the high half of the seed is folded into the low half
		// before the cast keeps 32 bits. For example, seed 0x100000002 folds to 3, and with the
		// default salt that gives 3 + 234523 = 234526.
		int seed = (int) (worldSeed ^ worldSeed >>> 32) + salt;
		Random placementRandom = new Random(randomSeed);
		FastPoissonContext poissonContext = new FastPoissonContext(radius, jitter, scale, Source.ONE);
		ArrayList<class_2338> points = new ArrayList<>();
		FastPoisson.LOCAL_POISSON.get().visit(
			seed,
			chunkX,
			chunkZ,
			placementRandom,
			poissonContext,
			points,
			(x, z, output) -> output.add(new class_2338(x, surface.applyAsInt(x, z), z)));
		// Returns an unmodifiable copy, so callers of points cannot change the collected list.
		return List.copyOf(points);
	}

	@Override
	public class_6798<?> method_39615() {
		return VelvezaFeatureRegistries.FAST_POISSON_SURFACE.get();
	}

	public int radius() { return this.radius; }
	public float scale() { return this.scale; }
	public float jitter() { return this.jitter; }
	public int salt() { return this.salt; }
}
