package com.velveza.engine.world.terrain.provider;

import com.velveza.engine.Seed;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.cell.Populator;
import com.velveza.engine.settings.TerrainSettings;
import com.velveza.engine.util.pos.PosUtil;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.heightmap.Levels;
import com.velveza.engine.world.heightmap.RegionConfig;
import com.velveza.engine.world.terrain.LandForms;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.engine.world.terrain.TerrainType;
import com.velveza.engine.world.terrain.formula.TerrainFormula;
import com.velveza.engine.world.terrain.populator.ScaledPopulator;
import com.velveza.engine.world.terrain.populator.TerrainPopulator;
import com.velveza.engine.world.terrain.region.TerrainBlender;
import com.velveza.engine.world.terrain.special.VolcanoPopulator;
import com.velveza.noise.Module;
import com.velveza.noise.util.NearestCells;
import com.velveza.noise.util.NoiseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The land terrain of a world, built from the terrain settings.
 *
 * <p>The terrains are the captured terrain formulas, or the built-in land forms when there are
 * none, each scaled by the settings section of its kind. With the terrain blender on, the blender
 * interpolates them across its regions; otherwise each region of the RegionConfig takes one
 * terrain, whose relief fades to the ground level towards the region border so neighbouring
 * regions meet without a step. When no terrain has any weight, the given terrain populator is used
 * everywhere.</p>
 */
public final class StandardTerrainProvider implements TerrainProvider {
    public static final TerrainProviderFactory FACTORY = StandardTerrainProvider::new;

    /**
     * The weight a settings section has by default. A section's weight is taken relative to it, so
     * an untouched section keeps a formula's own weight.
     */
    private static final float DEFAULT_WEIGHT = new TerrainSettings.Terrain().weight;
    /**
     * The seeds of the built-in land forms, the seed offsets the built-in formulas use for the same
     * shapes, so a world looks the same with or without the captured formulas.
     */
    private static final int STEPPE = 1, PLAINS = 2, HILLS_1 = 3, HILLS_2 = 4, DALES = 5, PLATEAU = 6,
            BADLANDS = 7, TORRIDONIAN = 8, MOUNTAINS_1 = 9, MOUNTAINS_2 = 10, MOUNTAINS_3 = 11, ISLANDS = 14,
            VOLCANO = 16;

    private final Populator populator;

    public StandardTerrainProvider(GeneratorContext context, RegionConfig region, Populator terrainPopulator) {
        TerrainSettings settings = context.settings.terrain;
        List<TerrainPopulator> terrains = new ArrayList<>();
        for (TerrainPopulator terrain : createTerrains(context)) {
            if (terrain.getWeight() > 0F) terrains.add(terrain);
        }
        float jitter = settings.general.terrainRegionJitter;
        float blend = settings.general.terrainRegionBlend;
        if (terrains.isEmpty()) {
            populator = terrainPopulator;
        } else if (settings.useTerrainBlender) {
            // The terrains already carry the global horizontal scale, so the blender works in
            // block coordinates.
            populator = new TerrainBlender(region.seed(), region.scale(), 1F, jitter, blend,
                    settings.general.naturalTerrainTransitions, terrains);
        } else {
            populator = new RegionSelector(region, jitter, blend, context.levels.ground, terrains);
        }
    }

    @Override
    public Populator getPopulator() {
        return populator;
    }

    /**
     * The relief that ocean islands carry inland: the islands formula when the formulas hold one,
     * otherwise the first hills land form, both under the islands settings section. Its type is
     * DEEP_OCEAN for the formula, which marks it as no land terrain of its own.
     */
    public static TerrainPopulator createIslandRelief(GeneratorContext context) {
        TerrainSettings settings = context.settings.terrain;
        Seed seed = new Seed(context.seed.root());
        for (TerrainFormula formula : settings.formulas) {
            if (TerrainFormula.OCEAN_ISLAND_FORMULA.equals(formula.terrain())) {
                return formula.compile(formulaLandForms(settings, context.levels), seed,
                        controls(settings.islands, settings.general.globalHorizontalScale), DEFAULT_WEIGHT);
            }
        }
        LandForms forms = new LandForms(settings, context.levels);
        return shape(TerrainType.HILLS, forms.getLandBase(), forms.hills1(seed.offset(ISLANDS)), settings.islands, 1F);
    }

    private static List<TerrainPopulator> createTerrains(GeneratorContext context) {
        TerrainSettings settings = context.settings.terrain;
        // Derived from the root, so the terrains do not depend on how far other generators have
        // advanced the shared seed.
        Seed seed = new Seed(context.seed.root());
        List<TerrainPopulator> terrains = new ArrayList<>();
        if (!settings.formulas.isEmpty()) {
            LandForms forms = formulaLandForms(settings, context.levels);
            float horizontalScale = settings.general.globalHorizontalScale;
            for (TerrainFormula formula : settings.formulas) {
                // The islands formula shapes ocean islands, never a land region.
                if (TerrainFormula.OCEAN_ISLAND_FORMULA.equals(formula.terrain())) continue;
                terrains.add(formula.compile(forms, seed, controls(section(settings, formula), horizontalScale),
                        DEFAULT_WEIGHT));
            }
            // No formula shapes volcanoes, so the built-in volcano joins the formulas.
            terrains.add(new VolcanoPopulator(forms.getLandBase(), seed.offset(VOLCANO), settings));
            return terrains;
        }
        LandForms forms = new LandForms(settings, context.levels);
        Module base = forms.getLandBase();
        terrains.add(shape(TerrainType.STEPPE, base, forms.steppe(seed.offset(STEPPE)), settings.steppe, 1F));
        terrains.add(shape(TerrainType.PLAINS, base, forms.plains(seed.offset(PLAINS)), settings.plains, 1F));
        // Each kind with two or three land forms shares its section's weight between them.
        terrains.add(shape(TerrainType.HILLS, base, forms.hills1(seed.offset(HILLS_1)), settings.hills, 0.5F));
        terrains.add(shape(TerrainType.HILLS, base, forms.hills2(seed.offset(HILLS_2)), settings.hills, 0.5F));
        terrains.add(shape(TerrainType.DALES, base, forms.dales(seed.offset(DALES)), settings.dales, 1F));
        terrains.add(shape(TerrainType.PLATEAU, base, forms.plateau(seed.offset(PLATEAU)), settings.plateau, 1F));
        terrains.add(shape(TerrainType.BADLANDS, base, forms.badlands(seed.offset(BADLANDS)), settings.badlands, 1F));
        terrains.add(shape(TerrainType.TORRIDONIAN, base, forms.torridonian(seed.offset(TORRIDONIAN)),
                settings.torridonian, 1F));
        terrains.add(shape(TerrainType.MOUNTAINS, base, forms.mountains(seed.offset(MOUNTAINS_1)),
                settings.mountains, 1F / 3F));
        terrains.add(shape(TerrainType.MOUNTAIN_CHAIN, base, forms.mountains2(seed.offset(MOUNTAINS_2)),
                settings.mountains, 1F / 3F));
        terrains.add(shape(TerrainType.MOUNTAINS, base, forms.mountains3(seed.offset(MOUNTAINS_3)),
                settings.mountains, 1F / 3F));
        terrains.add(new VolcanoPopulator(base, seed.offset(VOLCANO), settings));
        return terrains;
    }

    /**
     * A land form under one settings section: its horizontal scale stretches the variance, its
     * base and vertical scales multiply base and variance, and its weight multiplies the share.
     */
    private static TerrainPopulator shape(Terrain type, Module base, Module variance,
                                          TerrainSettings.Terrain section, float share) {
        float horizontalScale = Math.max(0.01F, section.horizontalScale);
        if (horizontalScale != 1F) variance = variance.freq(1F / horizontalScale, 1F / horizontalScale);
        float weight = section.weight * share;
        if (section.baseScale == 1F && section.verticalScale == 1F) {
            return new TerrainPopulator(type, base, variance, weight);
        }
        return new ScaledPopulator(type, base, variance, section.baseScale, section.verticalScale, weight);
    }

    /**
     * Land forms for the formulas. Their legacy nodes would otherwise apply the global horizontal
     * scale themselves while the other nodes do not; instead every formula gets it once, through
     * the controls passed to compile.
     */
    private static LandForms formulaLandForms(TerrainSettings settings, Levels levels) {
        TerrainSettings unscaled = new TerrainSettings();
        unscaled.general.globalVerticalScale = settings.general.globalVerticalScale;
        return new LandForms(unscaled, levels);
    }

    /**
     * A copy of the section whose horizontal scale also carries the global one. A formula without
     * a section gets the default controls, which leave its own weight and scales unchanged.
     */
    private static TerrainSettings.Terrain controls(TerrainSettings.Terrain section, float globalHorizontalScale) {
        TerrainSettings.Terrain controls = new TerrainSettings.Terrain();
        if (section != null) {
            controls.weight = section.weight;
            controls.baseScale = section.baseScale;
            controls.verticalScale = section.verticalScale;
            controls.horizontalScale = section.horizontalScale;
        }
        controls.horizontalScale *= Math.max(0.01F, globalHorizontalScale);
        return controls;
    }

    /**
     * The settings section of a formula: by its terrain name, then by its parent and the parent's
     * own parents. Hills_1 and hills_2 belong to hills; mountains_*, mountain_chain_* and dolomites
     * to mountains. Formulas under flats with a name of their own have no section.
     */
    private static TerrainSettings.Terrain section(TerrainSettings settings, TerrainFormula formula) {
        TerrainSettings.Terrain section = section(settings, formula.terrain());
        if (section != null) return section;
        for (Terrain parent = TerrainType.get(formula.parent()); parent != null; parent = parent.getParent()) {
            section = section(settings, parent.getName());
            if (section != null) return section;
        }
        return null;
    }

    private static TerrainSettings.Terrain section(TerrainSettings settings, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (key.startsWith("steppe")) return settings.steppe;
        if (key.startsWith("plains")) return settings.plains;
        if (key.startsWith("hills")) return settings.hills;
        if (key.startsWith("dales")) return settings.dales;
        if (key.startsWith("plateau")) return settings.plateau;
        if (key.startsWith("badlands")) return settings.badlands;
        if (key.startsWith("torridonian")) return settings.torridonian;
        if (key.startsWith("mountain") || key.startsWith("dolomites")) return settings.mountains;
        if (key.startsWith("volcano")) return settings.volcano;
        if (key.startsWith("islands")) return settings.islands;
        return null;
    }

    /**
     * Gives each jittered, warped region one terrain, picked by weight. The relief above ground
     * fades out towards the border along a smooth curve of the edge value, (second - nearest) /
     * (second + nearest) of the distances to the two nearest region points, which is 0 on the
     * border.
     */
    private static final class RegionSelector implements Populator {
        private static final int SELECT_SEED_OFFSET = 73;
        private static final int IDENTITY_SEED_OFFSET = 31;

        private final int seed;
        private final float frequency;
        private final float jitter;
        private final float blend;
        private final float ground;
        private final Module warpX;
        private final Module warpZ;
        private final float warpStrength;
        private final TerrainPopulator[] terrains;
        private final float[] upperWeights;
        private final float totalWeight;

        private RegionSelector(RegionConfig region, float jitter, float blend, float ground,
                               List<TerrainPopulator> input) {
            this.seed = region.seed();
            this.frequency = 1F / Math.max(1, region.scale());
            this.jitter = NoiseUtil.clamp(jitter, 0F, 1F);
            this.blend = NoiseUtil.clamp(blend, 0.05F, 1F);
            this.ground = ground;
            this.warpX = region.warpX();
            this.warpZ = region.warpZ();
            this.warpStrength = (float) region.warpStrength();
            this.terrains = input.toArray(TerrainPopulator[]::new);
            // Cumulative weights; e.g. weights 1 and 3 give 1 and 4 with a total of 4.
            upperWeights = new float[terrains.length];
            float sum = 0F;
            for (int i = 0; i < terrains.length; i++) {
                sum += terrains[i].getWeight();
                upperWeights[i] = sum;
            }
            totalWeight = sum;
        }

        @Override
        public void apply(Cell cell, float x, float z) {
            // The warp modules give 0..1, centred on 0 here, so borders move by up to warpStrength.
            float rx = (x + (warpX.getValue(0, x, z) * 2F - 1F) * warpStrength) * frequency;
            float rz = (z + (warpZ.getValue(0, x, z) * 2F - 1F) * warpStrength) * frequency;
            NearestCells region = NearestCells.search(seed, rx, rz, jitter);
            float edge = region.edge();

            select(region.cellX(), region.cellZ()).apply(cell, x, z);
            // The relief is whole from edge blend / 2 on; with blend 0.4 and regions 800 blocks wide
            // that is roughly 60 blocks from the border.
            float fade = NoiseUtil.interpHermite(NoiseUtil.clamp(edge * 2F / blend, 0F, 1F));
            cell.value = NoiseUtil.lerp(ground, cell.value, fade);
            cell.terrainRegionId = NoiseUtil.unitValue(seed + IDENTITY_SEED_OFFSET, region.cellX(), region.cellZ());
            // The same scale as the blender's edge: 0 on the border, 1 from 0.44 on.
            cell.terrainRegionEdge = NoiseUtil.clamp(edge * 2.25F, 0F, 1F);
            cell.terrainRegionCenter = PosUtil.pack(Math.round(region.pointX() / frequency),
                    Math.round(region.pointZ() / frequency));
        }

        private TerrainPopulator select(int cellX, int cellZ) {
            float target = NoiseUtil.unitValue(seed + SELECT_SEED_OFFSET, cellX, cellZ) * totalWeight;
            for (int i = 0; i < upperWeights.length; i++) {
                if (target <= upperWeights[i]) return terrains[i];
            }
            return terrains[terrains.length - 1];
        }
    }
}
