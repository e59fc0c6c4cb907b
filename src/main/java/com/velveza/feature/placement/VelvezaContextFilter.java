/*
 * Gates a feature position on terrain sampled from the Velveza chunk generator. It rejects
 * outright when the generator is another type, the customBiomeFeatures setting is off, or no
 * sample exists. With no profile, the sample must lie within the height, climate, gradient and
 * river bounds, and a random float must not exceed chance. A profile, normally a tree template id
 * set through trees, adds a biome-tag habitat, a stone-forest conifer exemption and a biome-based
 * chance multiplier. When the experimental vegetation_v3 flag is also set, the chance is further
 * scaled by a viability score built from deterministic patch noise and smooth fitness curves.
 */
package com.velveza.feature.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.velveza.feature.TemplateCatalog;
import com.velveza.feature.VelvezaFeatureRegistries;
import com.velveza.worldgen.VelvezaBiomeKeys;
import com.velveza.worldgen.VelvezaChunkGenerator;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5444;
import net.minecraft.class_5819;
import net.minecraft.class_6661;
import net.minecraft.class_6798;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7924;

/**
 * Velveza vegetation placement gate using climate/terrain inputs.
 */
public final class VelvezaContextFilter extends class_6661 {
	/**
	 * Tags in the "c" namespace, consulted only by isWoodedBiome.
	 */
	private static final class_6862<class_1959> COMMON_FOREST = commonBiomeTag("is_forest");
	private static final class_6862<class_1959> COMMON_TAIGA = commonBiomeTag("is_taiga");
	private static final class_6862<class_1959> COMMON_JUNGLE = commonBiomeTag("is_jungle");

	/**
	 * Omitted keys take the same defaults the nine-argument constructor fills in: empty profile,
	 * patch scale 192, threshold 0.42, falloff 0.22, no water affinity and no minimum gradient. A
	 * minimum above its maximum is rejected by the constructor, not by these ranges.
	 */
	public static final MapCodec<VelvezaContextFilter> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
		.group(
			Codec.intRange(-64, 319).optionalFieldOf("min_height", 0).forGetter(value -> value.minHeight),
			Codec.intRange(-64, 319).optionalFieldOf("max_height", 319).forGetter(value -> value.maxHeight),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("min_temperature", 0.0F).forGetter(value -> value.minTemperature),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("max_temperature", 1.0F).forGetter(value -> value.maxTemperature),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("min_moisture", 0.0F).forGetter(value -> value.minMoisture),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("max_moisture", 1.0F).forGetter(value -> value.maxMoisture),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("max_gradient", 1.0F).forGetter(value -> value.maxGradient),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("min_river_mask", 0.0F).forGetter(value -> value.minRiverMask),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("chance", 1.0F).forGetter(value -> value.chance),
			Codec.STRING.optionalFieldOf("profile", "").forGetter(value -> value.profile),
			Codec.intRange(32, 1024).optionalFieldOf("patch_scale", 192).forGetter(value -> value.patchScale),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("patch_threshold", 0.42F).forGetter(value -> value.patchThreshold),
			Codec.floatRange(0.01F, 1.0F).optionalFieldOf("patch_falloff", 0.22F).forGetter(value -> value.patchFalloff),
			Codec.floatRange(-1.0F, 1.0F).optionalFieldOf("water_affinity", 0.0F).forGetter(value -> value.waterAffinity),
			Codec.floatRange(0.0F, 1.0F).optionalFieldOf("min_gradient", 0.0F).forGetter(value -> value.minGradient))
		.apply(instance, VelvezaContextFilter::new));

	private final int minHeight;
	private final int maxHeight;
	private final float minTemperature;
	private final float maxTemperature;
	private final float minMoisture;
	private final float maxMoisture;
	private final float maxGradient;
	private final float minRiverMask;
	private final float chance;
	private final String profile;
	private final int patchScale;
	private final float patchThreshold;
	private final float patchFalloff;
	private final float waterAffinity;
	private final float minGradient;
	/**
	 * Null whenever the profile is empty; isTreeHabitat treats null as no habitat.
	 */
	private final class_6862<class_1959> treeBiomeTag;

	public VelvezaContextFilter(
		int minHeight,
		int maxHeight,
		float minTemperature,
		float maxTemperature,
		float minMoisture,
		float maxMoisture,
		float maxGradient,
		float minRiverMask,
		float chance) {
		// The empty profile sends every filter built here down the plain bounds-and-chance path in
		// the placement method.
		this(
			minHeight,
			maxHeight,
			minTemperature,
			maxTemperature,
			minMoisture,
			maxMoisture,
			maxGradient,
			minRiverMask,
			chance,
			"",
			192,
			0.42F,
			0.22F,
			0.0F,
			0.0F);
	}

	public VelvezaContextFilter(
		int minHeight,
		int maxHeight,
		float minTemperature,
		float maxTemperature,
		float minMoisture,
		float maxMoisture,
		float maxGradient,
		float minRiverMask,
		float chance,
		String profile,
		int patchScale,
		float patchThreshold,
		float patchFalloff,
		float waterAffinity,
		float minGradient) {
		// Equal minimum and maximum values are allowed. minRiverMask, chance and the patch values
		// are not checked here, so out-of-range values from direct callers pass through unchanged.
		if (minHeight > maxHeight || minTemperature > maxTemperature || minMoisture > maxMoisture) {
			throw new IllegalArgumentException("Velveza context filter minimum exceeds maximum");
		}
		if (minGradient > maxGradient) {
			throw new IllegalArgumentException("Velveza vegetation minimum gradient exceeds maximum");
		}
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
		this.minTemperature = minTemperature;
		this.maxTemperature = maxTemperature;
		this.minMoisture = minMoisture;
		this.maxMoisture = maxMoisture;
		this.maxGradient = maxGradient;
		this.minRiverMask = minRiverMask;
		this.chance = chance;
		this.profile = profile;
		this.patchScale = patchScale;
		this.patchThreshold = patchThreshold;
		this.patchFalloff = patchFalloff;
		this.waterAffinity = waterAffinity;
		this.minGradient = minGradient;
		// The tag location comes from TemplateCatalog.biomeTagLocation for the profile.
		this.treeBiomeTag = profile.isEmpty() ? null : treeBiomeTag(profile);
	}

	/** Builds a placement gate for the tree template with the given id. */
	public static VelvezaContextFilter trees(String id) {
		// Climate bounds come from the id's prefix, and the other values are picked from
		// substrings; within each chained conditional, later tests apply only when earlier ones
		// fail.
		ClimateRange climate = ClimateRange.forTemplate(id);
		boolean huge = id.contains("huge");
		boolean redwood = id.contains("redwood");
		boolean large = id.contains("large") || id.contains("forest");
		// An id containing both huge and redwood gives 0.26 and huge alone gives 0.36. Redwood
		// alone gives 0.62 even if the id also says large; forest gives 0.82, large gives 0.72 and
		// anything else 1.0.
		float sizeChance = huge ? (redwood ? 0.26F : 0.36F) : redwood ? 0.62F : large ? (id.contains("forest") ? 0.82F : 0.72F) : 1.0F;
		// Bigger size classes get wider patches and a higher threshold, so patchFitness needs
		// stronger patch noise before it reaches 1.
		int patchScale = huge ? 300 : large ? 240 : 180;
		float patchThreshold = huge ? 0.48F : large ? 0.43F : 0.37F;
		// First match wins: willow 0.85; dark_oak or any mushroom id 0.42; acacia -0.50; spruce,
		// pine or redwood 0.12; everything else 0. A willow id that contains mushroom therefore
		// still gets 0.85.
		float waterAffinity = id.startsWith("willow") ? 0.85F : id.startsWith("dark_oak") || id.contains("mushroom") ? 0.42F
			: id.startsWith("acacia") ? -0.50F : id.startsWith("spruce") || id.startsWith("pine") || id.startsWith("redwood") ? 0.12F
			: 0.0F;
		// Every tree gate shares heights 62 to 287, a gradient ceiling of 0.62, a river-mask floor
		// of 0.32, patch falloff 0.20 and no gradient floor.
		return new VelvezaContextFilter(
			62,
			287,
			climate.minTemperature,
			climate.maxTemperature,
			climate.minMoisture,
			climate.maxMoisture,
			0.62F,
			0.32F,
			sizeChance,
			id,
			patchScale,
			patchThreshold,
			0.20F,
			waterAffinity,
			0.0F);
	}

	@Override
	protected boolean method_38918(class_5444 context, class_5819 random, class_2338 pos) {
		// Any other generator cannot supply a TerrainSample, so the feature is never placed there.
		if (!(context.method_39653() instanceof VelvezaChunkGenerator generator)) {
			return false;
		}
		// The setting counts as enabled when it is absent.
		if (!generator.settingsSnapshot().flag("miscellaneous", "customBiomeFeatures", true)) {
			return false;
		}
		VelvezaChunkGenerator.TerrainSample sample = generator.sample(pos.method_10263(), pos.method_10260()).orElse(null);
		if (sample == null) {
			return false;
		}
		// Biome facts are computed once and shared by whichever of the three paths runs.
		class_6880<class_1959> biome = context.method_34383().method_23753(pos);
		boolean treeHabitat = isTreeHabitat(biome);
		boolean woodedBiome = isWoodedBiome(biome);
		boolean stoneForest = biome.method_40225(VelvezaBiomeKeys.STONE_FOREST);
		// This viability path needs both the experimental flag and a profile; the world seed and
		// block x and z feed its patch noise.
		if (generator.settingsSnapshot().flag("experimental", "vegetation_v3", false) && !this.profile.isEmpty()) {
			return matches(
				sample,
				random.method_43057(),
				context.method_34383().method_8412(),
				pos.method_10263(),
				pos.method_10260(),
				treeHabitat,
				woodedBiome,
				stoneForest);
		}
		// Each of the three paths draws exactly one random float.
		return this.profile.isEmpty()
			? matches(sample, random.method_43057())
			: matchesTree(sample, random.method_43057(), treeHabitat, woodedBiome, stoneForest);
	}

	/**
	 * Passing false for both exemptions means climate and river mask are always checked here.
	 */
	public boolean matches(VelvezaChunkGenerator.TerrainSample sample, float randomValue) {
		return matchesBounds(sample, false, false) && randomValue <= this.chance;
	}

	/**
	 * Passes woodedBiome as the habitat flag too, so a wooded biome by itself lifts the climate
	 * and river checks.
	 */
	boolean matchesTree(VelvezaChunkGenerator.TerrainSample sample, float randomValue, boolean woodedBiome, boolean stoneForest) {
		return matchesTree(sample, randomValue, woodedBiome, woodedBiome, stoneForest);
	}

	boolean matchesTree(
		VelvezaChunkGenerator.TerrainSample sample,
		float randomValue,
		boolean treeHabitat,
		boolean woodedBiome,
		boolean stoneForest) {
		// A conifer profile inside the stone forest biome skips the climate and river checks and
		// gets a looser slope limit.
		boolean stoneForestConifer = stoneForest && isConiferProfile();
		return matchesBounds(sample, treeHabitat, stoneForestConifer)
			&& randomValue <= this.chance * treeBiomeChanceMultiplier(this.profile, woodedBiome);
	}

	/**
	 * Height and slope are always enforced, while the climate and river-mask checks drop out when
	 * either exemption is true. For stone-forest conifers the gradient limit rises to at least
	 * 0.78, so the trees default of 0.62 becomes 0.78 and a higher limit is kept as is.
	 */
	private boolean matchesBounds(VelvezaChunkGenerator.TerrainSample sample, boolean biomeControlsHabitat, boolean stoneForestConifer) {
		boolean climateMatches = biomeControlsHabitat || stoneForestConifer
			|| sample.temperature() >= this.minTemperature
				&& sample.temperature() <= this.maxTemperature
				&& sample.moisture() >= this.minMoisture
				&& sample.moisture() <= this.maxMoisture;
		boolean hydrologyMatches = biomeControlsHabitat || stoneForestConifer || sample.river() >= this.minRiverMask;
		float gradientLimit = stoneForestConifer ? Math.max(this.maxGradient, 0.78F) : this.maxGradient;
		return sample.height() >= this.minHeight
			&& sample.height() <= this.maxHeight
			&& climateMatches
			&& sample.gradient() <= gradientLimit
			&& hydrologyMatches;
	}

	boolean matches(
		VelvezaChunkGenerator.TerrainSample sample,
		float randomValue,
		long seed,
		int x,
		int z,
		boolean treeHabitat,
		boolean woodedBiome,
		boolean stoneForest) {
		boolean stoneForestConifer = stoneForest && isConiferProfile();
		// minGradient is applied only on this path; the other two ignore it.
		if (!matchesBounds(sample, treeHabitat, stoneForestConifer) || sample.gradient() < this.minGradient) {
			return false;
		}
		// XOR with the profile's hash gives each profile its own patch layout under the same world
		// seed.
		float patch = patchNoise(seed ^ this.profile.hashCode(), x, z, this.patchScale);
		// With threshold 0.43 and falloff 0.20, patch noise below 0.23 scores 0, noise above 0.63
		// scores 1, and noise of 0.43 scores 0.5.
		float patchFitness = smoothstep(this.patchThreshold - this.patchFalloff, this.patchThreshold + this.patchFalloff, patch);
		// In a wooded biome, or for a stone-forest conifer, the climate terms are fixed at 1;
		// otherwise they fade near each edge of their range.
		float temperatureFitness = woodedBiome || stoneForestConifer
			? 1.0F
			: rangeFitness(sample.temperature(), this.minTemperature, this.maxTemperature);
		float moistureFitness = woodedBiome || stoneForestConifer
			? 1.0F
			: rangeFitness(sample.moisture(), this.minMoisture, this.maxMoisture);
		float effectiveMaxGradient = stoneForestConifer ? Math.max(this.maxGradient, 0.78F) : this.maxGradient;
		// Slope fitness falls from 1 to 0 over the top 28% of the limit. With a limit of 0.62 it
		// starts to drop at 0.4464 and reaches 0 at 0.62.
		float slopeFitness = 1.0F - smoothstep(effectiveMaxGradient * 0.72F, effectiveMaxGradient, sample.gradient());
		float saturation = 1.0F - sample.river();
		// Positive affinity weights by saturation (one minus river) and negative affinity by river
		// itself, each term lying between 0.45 and 1 and blended in by the affinity's magnitude;
		// zero affinity gives 1. For willow at 0.85 with river 0.32, saturation 0.68 gives 0.824,
		// and the blend gives about 0.850.
		float waterFitness = this.waterAffinity >= 0.0F
			? lerp(1.0F, 0.45F + saturation * 0.55F, this.waterAffinity)
			: lerp(1.0F, 0.45F + sample.river() * 0.55F, -this.waterAffinity);
		// Each factor has a floor, so viability stays at or above 0.0363 times waterFitness even
		// when patch, climate and slope all score 0, and equals waterFitness when they all score
		// 1.
		float viability = (0.30F + patchFitness * 0.70F)
			* (0.55F + temperatureFitness * 0.45F)
			* (0.55F + moistureFitness * 0.45F)
			* (0.40F + slopeFitness * 0.60F)
			* waterFitness;
		// The effective chance is chance times the biome multiplier times viability. For example,
		// 0.72 × 0.14 × 0.5 ≈ 0.050 for a large tree outside a wooded biome at half viability.
		return randomValue <= this
			.chance
			* treeBiomeChanceMultiplier(this.profile, woodedBiome)
			* viability;
	}

	/**
	 * Checks run in order, so an id with both forest and huge gets 0.18. Only the exact profile
	 * pine gets 0.34, while an id like pine_tall falls through to 0.50.
	 */
	static float treeBiomeChanceMultiplier(String profile, boolean woodedBiome) {
		if (woodedBiome || profile.contains("mushroom")) {
			return 1.0F;
		}
		if (profile.contains("forest")) {
			return 0.18F;
		}
		if (profile.contains("huge")) {
			return 0.30F;
		}
		if (profile.contains("large")) {
			return 0.14F;
		}
		return profile.equals("pine") ? 0.34F : 0.50F;
	}

	/**
	 * Uses the same spruce, pine and redwood prefixes as ClimateRange and the water affinity in
	 * trees.
	 */
	private boolean isConiferProfile() {
		return this.profile.startsWith("spruce") || this.profile.startsWith("pine") || this.profile.startsWith("redwood");
	}

	private boolean isTreeHabitat(class_6880<class_1959> biome) {
		return this.treeBiomeTag != null && biome.method_40220(this.treeBiomeTag);
	}

	static class_6862<class_1959> treeBiomeTag(String profile) {
		return class_6862.method_40092(class_7924.field_41236, TemplateCatalog.biomeTagLocation(profile));
	}

	/**
	 * True for any of three tags from class_6908, the three common tags, or one of five Velveza
	 * biome keys, one of which is the stone forest.
	 */
	private static boolean isWoodedBiome(class_6880<class_1959> biome) {
		return biome.method_40220(class_6908.field_36517)
			|| biome.method_40220(class_6908.field_36515)
			|| biome.method_40220(class_6908.field_36516)
			|| biome.method_40220(COMMON_FOREST)
			|| biome.method_40220(COMMON_TAIGA)
			|| biome.method_40220(COMMON_JUNGLE)
			|| biome.method_40225(VelvezaBiomeKeys.FIR_FOREST)
			|| biome.method_40225(VelvezaBiomeKeys.SNOWY_FIR_FOREST)
			|| biome.method_40225(VelvezaBiomeKeys.TAIGA_SCRUB)
			|| biome.method_40225(VelvezaBiomeKeys.SNOWY_TAIGA_SCRUB)
			|| biome.method_40225(VelvezaBiomeKeys.STONE_FOREST);
	}

	/**
	 * Builds a biome tag key in the "c" namespace with the given path.
	 */
	private static class_6862<class_1959> commonBiomeTag(String path) {
		return class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("c", path));
	}

	/**
	 * Scores 1 inside the range and eases to 0 across an edge band 18% of the range's width at
	 * each end; the 0.0001 floor keeps the width positive when min equals max. With min 0 and max
	 * 0.58 the band is 0.1044, so a value of 0.05 scores about 0.47.
	 */
	private static float rangeFitness(float value, float min, float max) {
		float range = Math.max(0.0001F, max - min);
		float edge = range * 0.18F;
		float lower = smoothstep(min, min + edge, value);
		float upper = 1.0F - smoothstep(max - edge, max, value);
		return Math.max(0.0F, Math.min(1.0F, Math.min(lower, upper)));
	}

	/**
	 * Adds two octaves of value noise; the second uses half the scale (integer division, so 192
	 * becomes 96) and a shifted seed. The weights 0.72 and 0.28 sum to 1, which keeps the result
	 * within unitHash's 0-to-1 range.
	 */
	private static float patchNoise(long seed, int blockX, int blockZ, int scale) {
		float first = valueNoise(seed, (float) blockX / scale, (float) blockZ / scale);
		float second = valueNoise(seed + -7046029254386353131L, (float) blockX / (scale / 2), (float) blockZ / (scale / 2));
		return first * 0.72F + second * 0.28F;
	}

	private static float valueNoise(long seed, float x, float z) {
		// Math.floor rather than a cast keeps negative coordinates in the correct cell: -0.5 gives
		// cell -1 and fraction 0.5.
		int x0 = (int) Math.floor(x);
		int z0 = (int) Math.floor(z);
		float tx = smooth(x - x0);
		float tz = smooth(z - z0);
		float v00 = unitHash(seed, x0, z0);
		float v10 = unitHash(seed, x0 + 1, z0);
		float v01 = unitHash(seed, x0, z0 + 1);
		float v11 = unitHash(seed, x0 + 1, z0 + 1);
		// Blends the four hashed corners bilinearly with eased weights; for example, x = 1.25
		// gives cell 1 and weight smooth(0.25) = 0.15625.
		return lerp(lerp(v00, v10, tx), lerp(v01, v11, tx), tz);
	}

	private static float unitHash(long seed, int x, int z) {
		// The long constants widen x and z, so the products wrap in 64 bits rather than 32.
		long value = seed ^ x * 341_873_128_712L ^ z * 132_897_987_541L;
		value = (value ^ (value >>> 30)) * -4_658_895_280_553_007_687L;
		value = (value ^ (value >>> 27)) * -7_723_592_293_110_705_685L;
		value ^= value >>> 31;
		// Scaling the top 24 bits by about 2^-24 gives a value from 0 up to just under 1.
		return (value >>> 40) * 5.960465e-08F;
	}

	/**
	 * Returns 0 at or below min and 1 at or above max, and eases between them.
	 */
	private static float smoothstep(float min, float max, float value) {
		if (value <= min) {
			return 0.0F;
		}
		if (value >= max) {
			return 1.0F;
		}
		float t = (value - min) / Math.max(0.0001F, max - min);
		return smooth(t);
	}

	private static float smooth(float value) {
		// Computes the cubic 3t² − 2t³, which is 0 at 0, 0.5 at 0.5 and 1 at 1, with flat slopes
		// at both ends.
		return value * value * (3.0F - 2.0F * value);
	}

	private static float lerp(float a, float b, float alpha) {
		// Not clamped, so an alpha outside 0 to 1 extrapolates.
		return a + (b - a) * alpha;
	}

	@Override
	public class_6798<?> method_39615() {
		return VelvezaFeatureRegistries.CONTEXT_FILTER.get();
	}

	/**
	 * Tested in order, so a jungle id that contains mushroom gets the jungle range, and ids
	 * matching none of the tests get the broad default.
	 */
	private record ClimateRange(float minTemperature, float maxTemperature, float minMoisture, float maxMoisture) {
		private static ClimateRange forTemplate(String id) {
			if (id.startsWith("acacia")) {
				return new ClimateRange(0.55F, 1.0F, 0.0F, 0.68F);
			}
			if (id.startsWith("jungle")) {
				return new ClimateRange(0.62F, 1.0F, 0.50F, 1.0F);
			}
			if (id.contains("mushroom") || id.startsWith("dark_oak") || id.startsWith("willow")) {
				return new ClimateRange(0.20F, 0.85F, 0.50F, 1.0F);
			}
			if (id.startsWith("pine") || id.startsWith("redwood") || id.startsWith("spruce")) {
				return new ClimateRange(0.0F, 0.58F, 0.22F, 1.0F);
			}
			if (id.startsWith("birch")) {
				return new ClimateRange(0.18F, 0.78F, 0.20F, 0.86F);
			}
			return new ClimateRange(0.18F, 0.90F, 0.14F, 0.94F);
		}
	}
}
