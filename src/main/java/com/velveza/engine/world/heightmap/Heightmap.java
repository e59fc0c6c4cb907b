package com.velveza.engine.world.heightmap;

import com.velveza.engine.Seed;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.cell.Populator;
import com.velveza.engine.settings.ClimateSettings;
import com.velveza.engine.settings.Settings;
import com.velveza.engine.settings.TerrainSettings;
import com.velveza.engine.settings.WorldSettings;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.biome.type.BiomeType;
import com.velveza.engine.world.continent.ContinentType;
import com.velveza.engine.world.continent.SimpleContinent;
import com.velveza.engine.world.continent.advanced.AbstractContinent;
import com.velveza.engine.world.continent.cellular.CellularContinentGenerator;
import com.velveza.engine.world.continent.simple.MultiContinentGenerator;
import com.velveza.engine.world.rivermap.Rivermap;
import com.velveza.engine.world.terrain.LandForms;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.engine.world.terrain.TerrainType;
import com.velveza.engine.world.terrain.populator.TerrainPopulator;
import com.velveza.engine.world.terrain.provider.StandardTerrainProvider;
import com.velveza.engine.world.terrain.provider.TerrainProviderFactory;
import com.velveza.engine.world.terrain.region.ContinentalLandPopulator;
import com.velveza.engine.world.terrain.special.OceanIslandPopulator;
import com.velveza.noise.Module;
import com.velveza.noise.Source;
import com.velveza.noise.domain.Domain;
import com.velveza.noise.util.NearestCells;
import com.velveza.noise.util.NoiseUtil;

/**
 * Computes every value of a cell from its block position: the continent, the land terrain, the
 * ocean floor and coasts, ocean islands, rivers and the climate.
 *
 * <p>applyBase runs, in order: the continent (edge, id and continent key); for cells at or above
 * the shallow-ocean edge the land terrain, raised by the continental base height, and the coastal
 * ramp from the water line up to the full terrain, for the others the ocean floor; ocean islands;
 * and last the classification into deep ocean, shallow ocean, beach or the land terrain. apply adds
 * the rivers of the cell's continent and then the climate. One instance serves every thread; each
 * step is safe to run from several threads at once.</p>
 */
public class Heightmap {
    private static final TerrainProviderFactory TERRAIN_PROVIDERS = StandardTerrainProvider.FACTORY;
    /**
     * Every part draws its seeds from its own offset of the world seed, so building the parts in
     * another order does not change them.
     */
    private static final int CONTINENT_SEED = 1, REGION_SEED = 2, ISLAND_SEED = 3, OCEAN_SEED = 4,
            CLIMATE_SEED = 5, FALLBACK_SEED = 6;
    /**
     * The ocean floor in levels below the water surface: DEEP_FLOOR in open ocean, SHELF_FLOOR
     * where deep ocean meets shallow ocean, varied by up to FLOOR_VARIATION levels in deep water.
     */
    private static final int DEEP_FLOOR = 36, SHELF_FLOOR = 14, FLOOR_VARIATION = 8;
    /**
     * Land below the beach edge and at most this many levels above ground is beach.
     */
    private static final int BEACH_LEVELS = 3;

    private final Levels levels;
    private final ControlPoints controlPoints;
    private final AbstractContinent continent;
    private final Populator land;
    private final Populator base;
    private final Module floorNoise;
    private final Terrain islandTerrain;
    private final Climate climate;

    public Heightmap(GeneratorContext context) {
        Settings settings = context.settings;
        levels = context.levels;
        WorldSettings.ControlPoints points = settings.world.controlPoints;
        controlPoints = new ControlPoints(points.deepOcean, points.shallowOcean, points.beach, points.coast, points.inland);
        // Derived from the root alone, so the heightmap does not depend on how far other
        // generators have advanced the shared seed.
        Seed root = new Seed(context.seed.root());

        Seed continentSeed = root.offset(CONTINENT_SEED);
        continent = settings.world.continent.continentType == ContinentType.CELLULAR
                ? new CellularContinentGenerator(continentSeed, context)
                : new MultiContinentGenerator(continentSeed, context);

        TerrainSettings terrain = settings.terrain;
        Seed regionSeed = root.offset(REGION_SEED);
        int regionSize = Math.max(1, terrain.general.terrainRegionSize);
        // The warp bends region borders by up to a quarter of the region size.
        RegionConfig region = new RegionConfig(regionSeed.next(), regionSize,
                Source.simplex(regionSeed.next(), Math.max(1, regionSize / 2), 2),
                Source.simplex(regionSeed.next(), Math.max(1, regionSize / 2), 2),
                regionSize * 0.25);
        LandForms landForms = new LandForms(terrain, levels);
        // Plain ground with the odd low hill, for a world whose terrains all have weight 0.
        TerrainPopulator fallback = new TerrainPopulator(TerrainType.PLAINS, landForms.getLandBase(),
                landForms.plains(root.offset(FALLBACK_SEED)), 1F);
        Populator landTerrain = TERRAIN_PROVIDERS.create(context, region, fallback).getPopulator();
        int baseHeight = settings.world.continent.continentBaseHeight;
        land = baseHeight > 0 ? new ContinentalLandPopulator(landTerrain, levels, baseHeight) : landTerrain;

        floorNoise = Source.build(root.offset(OCEAN_SEED).next(), 300, 3).perlin();
        Populator shape = this::applyShape;
        TerrainPopulator relief = StandardTerrainProvider.createIslandRelief(context);
        // The islands formula's own type is DEEP_OCEAN, so its islands count as hills.
        islandTerrain = relief.getType().isOverground() ? relief.getType() : TerrainType.HILLS;
        base = terrain.islands.weight > 0F
                ? new OceanIslandPopulator(shape, relief, levels, controlPoints, root.offset(ISLAND_SEED), terrain.islands)
                : shape;

        climate = new Climate(settings.climate, levels, root.offset(CLIMATE_SEED));
        // The plate-local rivers sample this heightmap's base; binding last hands them a complete
        // heightmap, and rivers are only laid out on first use.
        continent.getRiverCache().getGenerator().bindHeightmap(this);
    }

    /**
     * The whole cell: base, the rivers of its continent, then the climate.
     */
    public void apply(Cell cell, float x, float z) {
        applyBase(cell, x, z);
        getRivermap(cell.continentX, cell.continentZ).apply(cell, x, z);
        applyClimate(cell, x, z);
    }

    /**
     * The continent, land terrain, ocean floor, islands and terrain classification, without rivers
     * or climate. The river generators sample this, so it must never read the rivers.
     */
    public void applyBase(Cell cell, float x, float z) {
        base.apply(cell, x, z);
        classify(cell);
        // Erosion would fill a volcano's crater with what it wears off the rim, so the pipe keeps
        // its shape.
        cell.erosionMask = cell.terrain == TerrainType.VOLCANO_PIPE;
    }

    /**
     * Temperature, moisture, the biome type and the biome region values. The cell's height and
     * terrain must already be set, since high land turns alpine.
     */
    public void applyClimate(Cell cell, float x, float z) {
        climate.apply(cell, x, z);
    }

    public Rivermap getRivermap(int continentX, int continentZ) {
        return continent.getRivermap(continentX, continentZ);
    }

    public Levels getLevels() {
        return levels;
    }

    public SimpleContinent getContinent() {
        return continent;
    }

    /**
     * The continent and the height before islands. Land starts at the shallow-ocean edge: from
     * there to the inland edge the height ramps from the water surface up to the full land terrain,
     * so coasts rise gently. Seaward of it lies the ocean floor, falling from the water surface at
     * the shallow-ocean edge to the shelf at the deep-ocean edge and on to the deep floor.
     */
    private void applyShape(Cell cell, float x, float z) {
        continent.apply(cell, x, z);
        float edge = cell.continentEdge;
        if (edge < controlPoints.shallowOcean) {
            cell.value = oceanFloor(edge, x, z);
            cell.terrain = edge < controlPoints.deepOcean ? TerrainType.DEEP_OCEAN : TerrainType.SHALLOW_OCEAN;
            return;
        }
        land.apply(cell, x, z);
        if (edge < controlPoints.inland) {
            float alpha = smoothStep(controlPoints.shallowOcean, controlPoints.inland, edge);
            cell.value = NoiseUtil.lerp(levels.water, cell.value, alpha);
        }
    }

    private float oceanFloor(float edge, float x, float z) {
        float shelf = levels.water(-SHELF_FLOOR);
        if (edge >= controlPoints.deepOcean) {
            return NoiseUtil.lerp(shelf, levels.water, smoothStep(controlPoints.deepOcean, controlPoints.shallowOcean, edge));
        }
        float alpha = controlPoints.deepOcean <= 0F ? 1F : edge / controlPoints.deepOcean;
        // The variation fades out towards the shelf, so the floor meets it without a step.
        float variation = (floorNoise.getValue(0, x, z) * 2F - 1F) * levels.scale(FLOOR_VARIATION) * (1F - alpha);
        return NoiseUtil.lerp(levels.water(-DEEP_FLOOR), shelf, alpha) + variation;
    }

    /**
     * Under water, cells on the coast side of the inland edge or without land terrain are ocean,
     * deep below the deep-ocean edge. Above water, an island raised from the ocean takes the island
     * terrain, and low land on the sea side of the beach edge is beach. Land further inland keeps
     * its terrain even where it dips under the water level.
     */
    private void classify(Cell cell) {
        float edge = cell.continentEdge;
        if (cell.value < levels.ground) {
            if (!cell.terrain.isOverground() || edge <= controlPoints.inland) {
                cell.terrain = edge < controlPoints.deepOcean ? TerrainType.DEEP_OCEAN : TerrainType.SHALLOW_OCEAN;
            }
            return;
        }
        if (!cell.terrain.isOverground()) cell.terrain = islandTerrain;
        if (edge < controlPoints.beach && cell.value <= levels.ground(BEACH_LEVELS)) cell.terrain = TerrainType.BEACH;
    }

    private static float smoothStep(float min, float max, float value) {
        if (max <= min) return value >= max ? 1F : 0F;
        return NoiseUtil.interpHermite(NoiseUtil.clamp((value - min) / (max - min), 0F, 1F));
    }

    /**
     * The climate pass. The world is divided into jittered biome regions about biomeSize blocks wide,
     * whose borders are warped by biomeEdgeStrength blocks at biomeEdgeScale. Each region takes its
     * biome type from the temperature and moisture at its centre, and its variant value from the
     * macro region, macroBiomeSize wide, that holds its centre. A cell's own temperature and
     * moisture are the fields at the cell.
     */
    private static final class Climate {
        private static final float REGION_JITTER = 0.85F;
        private static final int IDENTITY_SEED_OFFSET = 31;
        /**
         * The fractal noise clusters around 0.5; stretching it by this factor about 0.5 spreads the
         * fields over most of 0..1 before the falloff curve shapes them.
         */
        private static final float CONTRAST = 1.9F;
        /**
         * Land this many levels above ground is alpine, unless its region is hot.
         */
        private static final int ALPINE_LEVELS = 88;

        private final Levels levels;
        private final int regionSeed;
        private final int macroSeed;
        private final float regionFrequency;
        private final float macroFrequency;
        private final Domain edgeWarp;
        private final Module temperature;
        private final Module moisture;
        private final float temperatureFalloff;
        private final float temperatureBias;
        private final float moistureFalloff;
        private final float moistureBias;

        private Climate(ClimateSettings settings, Levels levels, Seed seed) {
            this.levels = levels;
            regionSeed = seed.next();
            macroSeed = seed.next();
            regionFrequency = 1F / Math.max(1, settings.biomeSize);
            macroFrequency = 1F / Math.max(1, settings.macroBiomeSize);
            edgeWarp = Domain.warp(Source.PERLIN, seed.next(), Math.max(1, settings.biomeEdgeScale), 2,
                    Math.max(0, settings.biomeEdgeStrength));
            temperature = Source.build(seed.next(), Math.max(1, settings.temperatureScale), 2).perlin();
            moisture = Source.build(seed.next(), Math.max(1, settings.moistureScale), 2).perlin();
            temperatureFalloff = Math.max(0.01F, settings.temperatureFalloff);
            temperatureBias = settings.temperatureBias;
            moistureFalloff = Math.max(0.01F, settings.moistureFalloff);
            moistureBias = settings.moistureBias;
        }

        private void apply(Cell cell, float x, float z) {
            float rx = edgeWarp.getX(0, x, z) * regionFrequency;
            float rz = edgeWarp.getY(0, x, z) * regionFrequency;
            NearestCells region = NearestCells.search(regionSeed, rx, rz, REGION_JITTER);
            // 0 where the two nearest points are equally far, reaching 1 once the second is about
            // 2.6 times as far as the nearest.
            float edge = region.edge();

            float centreBlockX = region.pointX() / regionFrequency, centreBlockZ = region.pointZ() / regionFrequency;
            float regionTemperature = temperature(centreBlockX, centreBlockZ);
            float regionMoisture = moisture(centreBlockX, centreBlockZ);

            cell.temperature = temperature(x, z);
            cell.moisture = moisture(x, z);
            cell.biomeRegionId = NoiseUtil.unitValue(regionSeed + IDENTITY_SEED_OFFSET,
                    region.cellX(), region.cellZ());
            cell.biomeRegionEdge = NoiseUtil.clamp(edge * 2.25F, 0F, 1F);
            cell.macroBiomeId = macroValue(centreBlockX, centreBlockZ);
            BiomeType biome = biomeType(regionTemperature, regionMoisture);
            if (cell.value >= levels.ground(ALPINE_LEVELS) && !isHot(biome)) biome = BiomeType.ALPINE;
            cell.biome = biome;
        }

        private float temperature(float x, float z) {
            return shape(temperature.getValue(0, x, z), temperatureFalloff, temperatureBias);
        }

        private float moisture(float x, float z) {
            return shape(moisture.getValue(0, x, z), moistureFalloff, moistureBias);
        }

        /**
         * Stretches the noise, bends it with the falloff and shifts it by the bias. The falloff
         * bends each half towards its own end, so a falloff above 1 pushes values towards 0 and 1
         * and narrows the middle band; 1 leaves them as they are.
         */
        private static float shape(float noise, float falloff, float bias) {
            float t = NoiseUtil.clamp((noise - 0.5F) * CONTRAST + 0.5F, 0F, 1F);
            if (falloff != 1F) {
                t = t < 0.5F
                        ? 0.5F * (float) Math.pow(2F * t, falloff)
                        : 1F - 0.5F * (float) Math.pow(2F * (1F - t), falloff);
            }
            return NoiseUtil.clamp(t + bias, 0F, 1F);
        }

        /**
         * The identity of the macro region whose jittered point lies nearest, 0..1.
         */
        private float macroValue(float x, float z) {
            NearestCells macro = NearestCells.search(macroSeed, x * macroFrequency, z * macroFrequency, REGION_JITTER);
            return NoiseUtil.unitValue(macroSeed + IDENTITY_SEED_OFFSET, macro.cellX(), macro.cellZ());
        }

        /**
         * Four temperature bands, each split by moisture: frozen tundra; cold steppe and taiga;
         * temperate steppe, grassland, forest and rainforest; hot desert, savanna and tropical
         * rainforest. Alpine comes from the height instead.
         */
        private static BiomeType biomeType(float temperature, float moisture) {
            if (temperature < 0.2F) return BiomeType.TUNDRA;
            if (temperature < 0.38F) return moisture < 0.32F ? BiomeType.COLD_STEPPE : BiomeType.TAIGA;
            if (temperature < 0.64F) {
                if (moisture < 0.26F) return BiomeType.STEPPE;
                if (moisture < 0.46F) return BiomeType.GRASSLAND;
                return moisture < 0.72F ? BiomeType.TEMPERATE_FOREST : BiomeType.TEMPERATE_RAINFOREST;
            }
            if (moisture < 0.32F) return BiomeType.DESERT;
            return moisture < 0.5F ? BiomeType.SAVANNA : BiomeType.TROPICAL_RAINFOREST;
        }

        /**
         * Hot regions stay as they are on high ground, so desert plateaus keep their badlands.
         */
        private static boolean isHot(BiomeType biome) {
            return biome == BiomeType.DESERT || biome == BiomeType.SAVANNA || biome == BiomeType.TROPICAL_RAINFOREST;
        }
    }
}
