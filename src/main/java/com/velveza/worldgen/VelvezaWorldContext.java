/*
 * Wraps one engine world built from a seed and a settings snapshot, and answers terrain queries at
 * block coordinates. The constructor builds the engine settings, heightmap, tile cache and a
 * preview tile generator once. Each query then produces a fresh Cell, either from baked tiles
 * (sample, sampleSurfaceBiomeQuart, samplePreview) or straight from the heightmap
 * (sampleUnfiltered, sampleMacroOverview and the river queries). Every returned cell passes
 * through applyApiLayers, which runs the registered API layers and may then reclassify low coastal
 * land as shallow ocean. surfaceHeight turns a cell's value into a block height and stretches high
 * mountain peaks.
 */
package com.velveza.worldgen;

import com.velveza.api.VelvezaApi;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.settings.Settings;
import com.velveza.engine.tile.Tile;
import com.velveza.engine.tile.api.TileProvider;
import com.velveza.engine.tile.chunk.ChunkReader;
import com.velveza.engine.tile.gen.TileGenerator;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.WorldGeneratorFactory;
import com.velveza.engine.world.continent.ContinentType;
import com.velveza.engine.world.heightmap.Heightmap;
import com.velveza.engine.world.rivermap.Rivermap;
import com.velveza.engine.world.rivermap.river.Network;
import com.velveza.engine.world.terrain.TerrainType;

import java.util.concurrent.CancellationException;

public final class VelvezaWorldContext {
	/**
	 * Vertical build limits; MAX_Y also caps the result of surfaceHeight.
	 */
	public static final int MIN_Y = -64;
	public static final int MAX_Y = 319;
	public static final int SEA_LEVEL = 63;

	private final long seed;
	private final VelvezaSettings snapshot;
	private final Settings engineSettings;
	private final Heightmap heightmap;
	private final TileProvider tiles;
	private final TileGenerator previewGenerator;

	public VelvezaWorldContext(long seed, VelvezaSettings snapshot) {
		this.seed = seed;
		this.snapshot = snapshot;
		// Engine settings come from the snapshot combined with the seed; the heightmap, tile cache
		// and preview generator below all come from one GeneratorContext built on them.
		engineSettings = snapshot.createEngineSettings(seed);
		final GeneratorContext engineContext = new GeneratorContext(engineSettings);
		final WorldGeneratorFactory factory = engineContext.worldGenerator.get();
		heightmap = factory.getHeightmap();
		tiles = engineContext.cache.get();
		previewGenerator = TileGenerator.builder().factory(factory).size(4, 1).build();
	}

	public long seed() { return seed; }
	public VelvezaSettings snapshot() { return snapshot; }
	public Settings engineSettings() { return engineSettings; }
	public Heightmap heightmap() { return heightmap; }

	/// Returns 1 for river (or within 6 blocks of a river channel), 2 for ocean, 0 otherwise.
	public int hydrologyClass(int blockX, int blockZ) {
		// Samples the heightmap directly rather than opening a chunk tile, then checks the cell's
		// own river flag before any network lookup.
		final Cell cell = sampleUnfiltered(blockX, blockZ);
		if (cell.terrain.isRiver()) return 1;
		final Rivermap rivers = heightmap.getRivermap(cell.continentX, cell.continentZ);
		final Network.FlowSample nearest = rivers.flowSample(blockX, blockZ);
		// 36.0 is the squared 6-block radius; comparing squares avoids a square root.
		if (nearest.found() && nearest.distanceSquared() <= 36.0)
			return 1;
		return cell.terrain.isDeepOcean() || cell.terrain.isShallowOcean()
			? 2 : 0;
	}

	public double riverFlowPotential(int blockX, int blockZ) {
		final Cell cell = sampleUnfiltered(blockX, blockZ);
		final Rivermap rivers = heightmap.getRivermap(cell.continentX, cell.continentZ);
		final double potential = rivers.flowPotential(blockX, blockZ);
		// A non-finite potential falls back to the cell's continentEdge value instead of a ratio.
		if (!Double.isFinite(potential)) return cell.continentEdge;
		// The divisor is the continent scale but never below 256: potential 512 with scale 128
		// gives 512 / 256 = 2.0, and with scale 1024 gives 0.5.
		final int scale = Math.max(256, engineSettings.world.continent.continentScale);
		return potential / scale;
	}

	/// Flow direction of the nearest river channel, in Minecraft XZ radians.
	/// Returns NaN outside rivers or when the flow vector is too short to be reliable.
	public double riverFlowRadians(int blockX, int blockZ) {
		return riverFlowRadians(sampleUnfiltered(blockX, blockZ), blockX, blockZ);
	}

	/// Same river query as {@link #riverFlowRadians(int, int)} but reuses the caller's baked tile.
	public double riverFlowRadians(ChunkReader reader, int blockX, int blockZ) {
		return riverFlowRadians(sample(reader, blockX, blockZ), blockX, blockZ);
	}

	private double riverFlowRadians(Cell cell, int blockX, int blockZ) {
		if (!cell.terrain.isRiver()) return Double.NaN;
		final Rivermap rivers = heightmap.getRivermap(cell.continentX, cell.continentZ);
		final Network.FlowSample flow = rivers.flowSample(blockX, blockZ);
		// The squared-length threshold 1e-8 rejects flow vectors shorter than 1e-4.
		if (!flow.found() || flow.flowX() * flow.flowX() + flow.flowZ() * flow.flowZ() < 1.0e-8) return Double.NaN;
		// atan2(z, x): flow toward +X gives 0 and flow toward +Z gives pi/2.
		return Math.atan2(flow.flowZ(), flow.flowX());
	}

	public Cell sample(int blockX, int blockZ) {
		// The arithmetic shift floors toward negative infinity, so block -1 maps to chunk -1; the
		// reader is closed when the try block ends.
		try (final ChunkReader reader = openChunk(blockX >> 4, blockZ >> 4)) {
			return sample(reader, blockX, blockZ);
		}
	}

	/// Samples a baked 4x4-block biome quart without losing narrow rivers or lakes.
	public Cell sampleSurfaceBiomeQuart(int quartX, int quartZ) {
		// A quart origin is a multiple of 4, so all 16 scanned blocks lie inside the one chunk
		// opened here.
		final int blockX = quartX << 2, blockZ = quartZ << 2;
		try (final ChunkReader reader = openChunk(blockX >> 4, blockZ >> 4)) {
			final Cell fallback = reader.getCell(blockX, blockZ);
			Cell lake = null;
			int lakeX = blockX, lakeZ = blockZ;
			// Row-major scan: the first river block wins at once; otherwise the first lake block
			// found, otherwise the quart's corner cell.
			for (int dz = 0; dz < 4; dz++) for (int dx = 0; dx < 4; dx++) {
				final Cell candidate = reader.getCell(blockX + dx, blockZ + dz);
				if (candidate.terrain.isRiver()) return copyAndApply(candidate, blockX + dx, blockZ + dz);
				if (lake == null && candidate.terrain.isLake()) {
					lake = candidate;
					lakeX = blockX + dx;
					lakeZ = blockZ + dz;
				}
			}
			return lake == null ? copyAndApply(fallback, blockX, blockZ)
				: copyAndApply(lake, lakeX, lakeZ);
		}
	}

	/// Samples the heightmap directly instead of the baked tile cache,
	/// then applies the API layers.
	Cell sampleUnfiltered(int blockX, int blockZ) {
		final Cell cell = new Cell();
		heightmap.apply(cell, blockX, blockZ);
		return applyApiLayers(cell, blockX, blockZ);
	}

	public ChunkReader openChunk(int chunkX, int chunkZ) {
		return tiles.getChunk(chunkX, chunkZ);
	}

	public Cell sample(ChunkReader reader, int blockX, int blockZ) {
		return copyAndApply(reader.getCell(blockX, blockZ), blockX, blockZ);
	}

	public Cell[] samplePreview(int resolution, int scale) {
		return samplePreview(0, 0, resolution, scale);
	}

	public Cell[] samplePreview(int centerX, int centerZ, int resolution, int scale) {
		// Resolution is limited to 1..256 here, half the macro overview's limit.
		if (resolution < 1 || resolution > 256 || scale < 1)
			throw new IllegalArgumentException("Preview must be 1..256 pixels with a positive scale");
		final Cell[] result = new Cell[resolution * resolution];
		// Serialize use of the shared preview generator.
		synchronized (previewGenerator) {
			// get() waits for the tile; try-with-resources closes it on exit, including when
			// cancellation is thrown.
			try (final Tile tile = previewGenerator.getTile(centerX, centerZ, scale, true).get()) {
				final int innerSize = tile.getBlockSize().size;
				// Skips the border and centres the window in the inner area: border 2, inner size
				// 10 and resolution 4 give start 2 + 7 / 2 = 5.
				final int start = tile.getBlockSize().border + (innerSize - resolution + 1) / 2;
				for (int z = 0; z < resolution; z++) {
					// Interruption is polled once per row, so a cancelled call throws within one
					// row and returns no partial array.
					if (Thread.currentThread().isInterrupted()) throw new CancellationException("Filtered overview cancelled");
					for (int x = 0; x < resolution; x++) {
						// These coordinates only feed the API layers: with resolution 4 and scale
						// 8, x = 0..3 gives centerX - 16, - 8, + 0 and + 8.
						final int blockX = centerX + (x - resolution / 2) * scale;
						final int blockZ = centerZ + (z - resolution / 2) * scale;
						result[x + z * resolution] = copyAndApply(tile.getRawCell(start + x, start + z), blockX, blockZ);
					}
				}
			}
		}
		return result;
	}

	/// One direct continent layout sample per pixel. Samples the base and
	/// climate values, then runs Velveza's API layers once.
	public Cell[] sampleMacroOverview(int resolution, int scale) {
		return sampleMacroOverview(0, 0, resolution, scale);
	}

	public Cell[] sampleMacroOverview(int centerX, int centerZ, int resolution, int scale) {
		// Opens no tile, so up to 512 pixels are allowed; only base and climate values are
		// computed for each pixel.
		if (resolution < 1 || resolution > 512 || scale < 1)
			throw new IllegalArgumentException("Overview must be 1..512 pixels with a positive scale");
		final Cell[] result = new Cell[resolution * resolution];
		final int half = resolution / 2;
		for (int z = 0; z < resolution; z++) {
			if (Thread.currentThread().isInterrupted())
				throw new CancellationException("Macro overview cancelled");
			final int blockZ = centerZ + (z - half) * scale;
			for (int x = 0; x < resolution; x++) {
				final int blockX = centerX + (x - half) * scale;
				final Cell cell = new Cell();
				heightmap.applyBase(cell, blockX, blockZ);
				heightmap.applyClimate(cell, blockX, blockZ);
				result[x + z * resolution] = applyApiLayers(cell, blockX, blockZ);
			}
		}
		return result;
	}

	private Cell copyAndApply(Cell source, int blockX, int blockZ) {
		final Cell cell = new Cell();
		// The API layers write into this copy, leaving the reader's or tile's own cell unmodified.
		cell.copyFrom(source);
		return applyApiLayers(cell, blockX, blockZ);
	}

	private Cell applyApiLayers(Cell cell, int blockX, int blockZ) {
		// Each channel is filtered on its own at the block position; coast reconciliation runs
		// after every layer, so it sees the filtered height.
		cell.value = VelvezaApi.applyLayer("height", blockX, blockZ, cell.value);
		cell.temperature = VelvezaApi.applyLayer("temperature", blockX, blockZ, cell.temperature);
		cell.moisture = VelvezaApi.applyLayer("moisture", blockX, blockZ, cell.moisture);
		cell.gradient = VelvezaApi.applyLayer("gradient", blockX, blockZ, cell.gradient);
		cell.erosion = VelvezaApi.applyLayer("erosion", blockX, blockZ, cell.erosion);
		cell.sediment = VelvezaApi.applyLayer("sediment", blockX, blockZ, cell.sediment);
		cell.riverMask = VelvezaApi.applyLayer("river", blockX, blockZ, cell.riverMask);
		reconcileFilteredCoast(cell);
		return cell;
	}

	// API layers can lower land-classified cells below ground level; on cellular
	// continents, reclassify such coastal, non-wetland overground cells as shallow ocean.
	private void reconcileFilteredCoast(Cell cell) {
		if (engineSettings.world.continent.continentType == ContinentType.CELLULAR
			&& cell.value < heightmap.getLevels().ground
			&& cell.continentEdge <= engineSettings.world.controlPoints.inland
			&& cell.terrain.isOverground() && !cell.terrain.isWetland())
			cell.terrain = TerrainType.SHALLOW_OCEAN;
	}

	public int legacyHeight(Cell cell) {
		return heightmap.getLevels().scale(cell.value);
	}

	public int surfaceHeight(Cell cell) {
		final int legacy = legacyHeight(cell);
		final String terrain = cell.terrain.getName();
		// Only mountain and volcano terrain, or any terrain whose name contains "torridonian", is
		// stretched; all other terrain keeps the legacy height.
		final boolean extend = cell.terrain.isMountain() || cell.terrain.isVolcano()
			|| terrain.contains("torridonian");
		if (extend && legacy > 160) {
			// Keep heights up to 160 unchanged, keep the 200 breakpoint,
			// and scale the tail above it to the selected peak extension.
			final int extension = Math.max(0, Math.min(64, snapshot.integer("vertical_profile", "peak_extension", 64)));
			if (extension == 0) return legacy;
			final int modernTop = 255 + extension;
			// With extension 64: modernTop = 319, modernKnee = 200 + 88 = 288 and tailSlope = 31 /
			// 55 ≈ 0.564, so legacy 180 maps to about 226, 200 to 288, and 255 or more to 319.
			final int modernKnee = 200 + Math.round(extension * 1.375f);
			// Both Hermite segments share this slope at the knee so the curve has no kink there.
			final float tailSlope = (modernTop - modernKnee) / 55f;
			final float mapped;
			if (legacy <= 200) {
				mapped = hermite(legacy, 160f, 200f, 160f, modernKnee, 1f, tailSlope);
			} else {
				// End the upper segment with 20% of the tail slope.
				final float endSlope = Math.max(0.05f, Math.min(1f, tailSlope * 0.2f));
				mapped = hermite(legacy, 200f, 255f, modernKnee, modernTop, tailSlope, endSlope);
			}
			// Legacy heights above 255 clamp t to 1 and land exactly on modernTop; MAX_Y bounds
			// the final value.
			return Math.min(MAX_Y, Math.round(mapped));
		}
		return legacy;
	}

	/**
	 * Cubic Hermite interpolation from start to end over [min, max]. The slopes are in output per
	 * input unit, so they are multiplied by width to act in t space. Because t is clamped, inputs
	 * outside the range return the endpoint values.
	 */
	private static float hermite(float value, float min, float max, float start, float end,
		float startSlope, float endSlope) {
		final float width = max - min;
		final float t = Math.max(0f, Math.min(1f, (value - min) / width));
		final float t2 = t * t, t3 = t2 * t;
		final float h00 = 2f * t3 - 3f * t2 + 1f;
		final float h10 = t3 - 2f * t2 + t;
		final float h01 = -2f * t3 + 3f * t2;
		final float h11 = t3 - t2;
		return h00 * start + h10 * width * startSlope + h01 * end + h11 * width * endSlope;
	}
}
