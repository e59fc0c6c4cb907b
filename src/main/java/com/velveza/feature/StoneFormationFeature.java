/*
 * Builds a stone formation shaped as a leaning sharp spire, a stepped terrace or a dome, and
 * writes it only if every cell passes its checks. placeProfiled posts a cancellable event, takes
 * an ordered map of method_10063 keys to states from plan, checks it with validateBody, then adds
 * filler columns down to ground found by supportDepth. Nothing is written until every cell has
 * passed method_37368, so a rejected formation leaves the level untouched. Shape comes from the
 * context random, while outline and materials come from a salt fed to the deterministic unitHash.
 */
package com.velveza.feature;

import com.velveza.api.VelvezaApi;
import com.velveza.profile.WorldgenProfiler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3481;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_5821;

public final class StoneFormationFeature extends class_3031<StoneFormationConfiguration> {
	private static final class_2960 EVENT_ID = class_2960.method_60655("velveza", "stone_formation");
	private static final int MAX_SUPPORT_DEPTH = 4;

	public StoneFormationFeature() {
		super(StoneFormationConfiguration.CODEC);
	}

	@Override
	public boolean method_13151(class_5821<StoneFormationConfiguration> context) {
		long started = WorldgenProfiler.start();
		try {
			return this.placeProfiled(context);
		} finally {
			WorldgenProfiler.finish("feature/stone_formation", started);
		}
	}

	private boolean placeProfiled(class_5821<StoneFormationConfiguration> context) {
		class_5281 level = context.method_33652();
		class_2338 origin = context.method_33655();
		VelvezaApi.FeatureEvent event = VelvezaApi.post(new VelvezaApi.FeatureEvent(EVENT_ID, origin));
		if (event.cancelled() || !isNaturalGround(level.method_8320(origin.method_10074()))) {
			return false;
		}
		// The salt is drawn before plan uses the same random, so reordering these calls changes
		// every later draw. It seeds all unitHash calls for this formation.
		int salt = context.method_33654().method_43054();
		LinkedHashMap<Long, class_2680> planned = plan(origin, context.method_33654(), context.method_33656(), salt);
		if (planned.isEmpty() || !validateBody(level, planned, origin.method_10264())) {
			return false;
		}

		// plan puts layer n at origin y + n, so this keeps only layer 0, and only those cells get
		// support columns.
		List<class_2338> base = planned.keySet().stream()
		.map(class_2338::method_10092)
		.filter(pos -> pos.method_10264() == origin.method_10264())
		.toList();
		for (class_2338 support : base) {
			int extension = supportDepth(level, support);
			if (extension < 0) {
				return false;
			}
			for (int depth = 1; depth <= extension; depth++) {
				class_2338 below = support.method_10087(depth);
				// Filler cells are added after validateBody and rely on supportDepth's checks
				// instead. putIfAbsent keeps any state plan already chose.
				planned.putIfAbsent(below.method_10063(),
				selectMaterial(context.method_33656(), salt, below));
			}
		}

		// This pass covers filler cells too and runs before the first write, so a failure here
		// still leaves the level unchanged.
		for (Map.Entry<Long, class_2680> entry : planned.entrySet()) {
			class_2338 pos = class_2338.method_10092(entry.getKey());
			if (!level.method_37368(pos)) {
				return false;
			}
		}
		for (Map.Entry<Long, class_2680> entry : planned.entrySet()) {
			level.method_8652(class_2338.method_10092(entry.getKey()), entry.getValue(), 2);
		}
		return true;
	}

	static LinkedHashMap<Long, class_2680> plan(class_2338 origin, class_5819 random,
		StoneFormationConfiguration config, int salt) {
		// The random is drawn in a fixed order: sharp roll, height, radius, angle, turn. The
		// height and radius draws are skipped when their range is zero.
		boolean sharp = random.method_43057() < config.sharpChance();
		int heightRange = config.maxHeight() - config.minHeight();
		int configuredHeight = config.minHeight()
			+ (heightRange == 0 ? 0 : random.method_43048(heightRange + 1));
		int radius = config.minRadius()
			+ (config.maxRadius() == config.minRadius()
				? 0
				: random.method_43048(config.maxRadius() - config.minRadius() + 1));
		double domeRadius = radius + 0.65;
		// Domes ignore the configured height: radius 3 gives domeRadius 3.65 and a height of
		// ceil(3.65) = 4.
		int height = sharp || config.terraced()
			? configuredHeight
			: Math.max(2, (int) Math.ceil(domeRadius));
		double initialAngle = random.method_43058() * Math.PI * 2;
		double turn = (random.method_43058() * 2 - 1) * 1.1;
		LinkedHashMap<Long, class_2680> result = new LinkedHashMap<>();

		for (int layer = 0; layer < height; layer++) {
			double progress = height == 1 ? 1 : (double) layer / (height - 1);
			double upperCurve = smoothstep(0.45, 1, progress);
			// Only sharp formations bend, mostly in the upper half via upperCurve. For example,
			// curveStrength 0.5 and height 8 give a 4-block offset at the top, where progress and
			// upperCurve are both 1.
			double bend = config.curveStrength() * height
				* (sharp ? progress * 0.25 + upperCurve * 0.75 : 0);
			double angle = initialAngle + (sharp ? turn * upperCurve : 0);
			int centerX = origin.method_10263() + (int) Math.round(Math.cos(angle) * bend);
			int centerZ = origin.method_10260() + (int) Math.round(Math.sin(angle) * bend);
			double layerRadius;
			if (sharp) {
				layerRadius = 0.42 + radius * Math.pow(1 - progress, 0.72);
			} else if (config.terraced()) {
				double ledge = progress < 0.18
					? 1 : progress < 0.48
					? 0.82 : progress < 0.72 ? 0.64 : 0.46;
				layerRadius = 0.65 + radius * ledge;
			} else {
				// Dome layers are sphere slices taken 0.35 above each layer's base. With
				// domeRadius 3.65 this gives sqrt(13.3225 - 0.1225) ≈ 3.63 at layer 0 and
				// sqrt(2.1) ≈ 1.45 at layer 3, and the 0.23 floor keeps the root positive.
				double vertical = layer + 0.35;
				layerRadius = Math.sqrt(Math.max(0.23, domeRadius * domeRadius - vertical * vertical));
			}
			double layerVariation = sharp
				? 0.92 + unitHash(salt + layer * 31L, centerX, layer, centerZ) * 0.16
				: 0.97 + unitHash(salt + layer * 31L, centerX, layer, centerZ) * 0.06;
			layerRadius *= layerVariation;
			int reach = Math.max(1, (int) Math.ceil(layerRadius));
			for (int dz = -reach; dz <= reach; dz++) {
				for (int dx = -reach; dx <= reach; dx++) {
					// The normalised squared distance is compared with a per-cell boundary in
					// [0.84, 1.08), which roughens the outline. The center cell has distance 0 and
					// always passes.
					double distance = (dx * dx + dz * dz) / (layerRadius * layerRadius);
					double boundary = 0.84 + unitHash(salt ^ 0x61C88647L, dx, layer, dz) * 0.24;
					if (distance > boundary) {
						continue;
					}
					class_2338 pos = new class_2338(centerX + dx, origin.method_10264() + layer, centerZ + dz);
					result.put(pos.method_10063(), selectMaterial(config, salt, pos));
				}
			}
			if (sharp) {
				class_2338 center = new class_2338(centerX, origin.method_10264() + layer, centerZ);
				result.put(center.method_10063(), selectMaterial(config, salt, center));
			}
		}
		return result;
	}

	/**
	 * Every cell must lie in the method_31607..method_31600 y range, pass method_37368, have a
	 * method_26227() accepted by method_15769, and carry neither tag. A single failing cell
	 * rejects the whole body.
	 */
	private static boolean validateBody(class_5281 level, Map<Long, class_2680> planned, int originY) {
		for (long packed : planned.keySet()) {
			class_2338 pos = class_2338.method_10092(packed);
			if (pos.method_10264() < level.method_31607()
				|| pos.method_10264() >= level.method_31600()
				|| !level.method_37368(pos)) {
				return false;
			}
			class_2680 existing = level.method_8320(pos);
			if (!existing.method_26227().method_15769()
				|| existing.method_26164(class_3481.field_15475)
				|| existing.method_26164(class_3481.field_15503)) {
				return false;
			}
			// A cell that is neither method_26215 nor method_45474 may be replaced only if it is
			// natural ground at y up to originY + 1, so only layers 0 and 1 cut into terrain.
			if (!existing.method_26215() && !existing.method_45474()
				&& (pos.method_10264() > originY + 1 || !isNaturalGround(existing))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts method_26215/method_45474 cells below base and returns that count (0 to
	 * MAX_SUPPORT_DEPTH) if the next cell is natural ground passing method_26206 for field_11036;
	 * any other outcome gives -1. For example, two open cells over ground at depth 3 return 2.
	 */
	private static int supportDepth(class_5281 level, class_2338 base) {
		for (int depth = 1; depth <= MAX_SUPPORT_DEPTH + 1; depth++) {
			class_2338 below = base.method_10087(depth);
			class_2680 state = level.method_8320(below);
			if (!state.method_26227().method_15769()
				|| state.method_26164(class_3481.field_15475)
				|| state.method_26164(class_3481.field_15503)) {
				return -1;
			}
			if (state.method_26215() || state.method_45474()) {
				continue;
			}
			return isNaturalGround(state) && state.method_26206(level, below, class_2350.field_11036)
				? depth - 1 : -1;
		}
		return -1;
	}

	private static boolean isNaturalGround(class_2680 state) {
		return state.method_26164(class_3481.field_25806)
			|| state.method_26164(class_3481.field_29822)
			|| state.method_26164(class_3481.field_15466)
			|| state.method_26164(class_3481.field_36265)
			|| state.method_26164(class_3481.field_29823)
			|| state.method_27852(class_2246.field_10255);
	}

	private static class_2680 selectMaterial(StoneFormationConfiguration config, int salt, class_2338 pos) {
		List<class_2680> palette = config.palette();
		if (palette.size() == 1) {
			return palette.getFirst();
		}
		if (config.layered()) {
			int horizontalOffset = Math.round((unitHash(salt ^ 0x5F356495,
			pos.method_10263() >> 3, 0, pos.method_10260() >> 3) - 0.5f) * 2);
			// Bands repeat every 18 blocks, and horizontalOffset is -1, 0 or 1 per 8x8 column. For
			// example, y 64, offset 0 and salt & 7 = 5 give band 15, index 5, clamped to 2 for a
			// three-entry palette.
			int band = Math.floorMod(pos.method_10264() + horizontalOffset + (salt & 7), 18);
			int paletteIndex = switch (band) {
				case 3, 4 -> 1;
				case 7 -> 2;
				case 10 -> 3;
				case 13 -> 4;
				case 15 -> 5;
				case 17 -> 6;
				default -> 0;
			};
			return palette.get(Math.min(paletteIndex, palette.size() - 1));
		}
		// Each 2x2x2 cell rolls index 0 for 72%, 1 for 18%, 2 for 8% and 3 for 2%, each clamped to
		// the last entry. A two-entry palette therefore uses its second entry 28% of the time.
		float roll = unitHash(salt, pos.method_10263() >> 1, pos.method_10264() >> 1,
		pos.method_10260() >> 1);
		int index = roll < 0.72f ? 0 : roll < 0.90f ? Math.min(1, palette.size() - 1)
			: roll < 0.98f
			? Math.min(2, palette.size() - 1) : Math.min(3, palette.size() - 1);
		return palette.get(index);
	}

	/**
	 * Multiplication binds tighter than ^, so each coordinate is scaled before mixing. The top 24
	 * bits times 2^-24 give a float in [0, 1) exactly.
	 */
	private static float unitHash(long seed, int x, int y, int z) {
		long value = seed ^ x * 341873128712L ^ y * 42317861L ^ z * 132897987541L;
		value = (value ^ value >>> 30) * -4658895280553007687L;
		value = (value ^ value >>> 27) * -7723592293110705685L;
		value ^= value >>> 31;
		return (value >>> 40) * 0x1.0p-24f;
	}

	/**
	 * Returns 0 below min, 1 above max and an eased value in between. For example, progress 0.725
	 * with 0.45 and 1 gives t = 0.5 and a result of 0.5.
	 */
	private static double smoothstep(double min, double max, double value) {
		if (value <= min) {
			return 0;
		}
		if (value >= max) {
			return 1;
		}
		double t = (value - min) / (max - min);
		return t * t * (3 - 2 * t);
	}
}
