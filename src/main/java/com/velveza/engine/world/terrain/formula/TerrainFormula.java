/*
 * Turns data-driven terrain definitions, decoded from JSON through CODEC, into terrain populators.
 * NoiseFormula.parse checks the whole expression tree once when decoding. compile later walks the
 * same stored JSON to build a Module from noise sources, legacy landforms and combinator nodes.
 * compileInternal resolves the terrain type and builds one CompileContext whose offset seed every
 * node shares. It then applies any preset controls and picks a plain or scaled populator.
 * Validation and compilation are parallel switches over the same operation names, so a new
 * operation must be added to both.
 */
package com.velveza.engine.world.terrain.formula;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.velveza.engine.Seed;
import com.velveza.engine.settings.TerrainSettings;
import com.velveza.engine.world.terrain.LandForms;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.engine.world.terrain.TerrainType;
import com.velveza.engine.world.terrain.populator.ScaledPopulator;
import com.velveza.engine.world.terrain.populator.TerrainPopulator;
import com.velveza.noise.Module;
import com.velveza.noise.Source;
import com.velveza.noise.func.EdgeFunc;

import java.util.Locale;

/** Complete terrain definition: biome identity, parent classification, blend participation, and map formula. */
public record TerrainFormula(String terrain, String parent, float weight, float baseScale, float verticalScale,
                             int seedOffset, NoiseFormula formula) {
    /**
     * Terrain name that skips the registry lookup and always resolves to TerrainType.DEEP_OCEAN,
     * whatever the parent says.
     */
    public static final String OCEAN_ISLAND_FORMULA = "islands";
    /**
     * Only "terrain" and "formula" are required. The bounded floats reject out-of-range values at
     * decode time, for example a weight of 25 or a negative vertical_scale. "parent" defaults to
     * "flats", which must still resolve at compile time.
     */
    public static final Codec<TerrainFormula> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("terrain").forGetter(TerrainFormula::terrain),
            Codec.STRING.optionalFieldOf("parent", "flats").forGetter(TerrainFormula::parent),
            Codec.floatRange(0.0F, 20.0F).optionalFieldOf("weight", 1.0F).forGetter(TerrainFormula::weight),
            Codec.floatRange(0.0F, 4.0F).optionalFieldOf("base_scale", 1.0F).forGetter(TerrainFormula::baseScale),
            Codec.floatRange(0.0F, 12.0F).optionalFieldOf("vertical_scale", 1.0F).forGetter(TerrainFormula::verticalScale),
            Codec.INT.optionalFieldOf("seed_offset", 0).forGetter(TerrainFormula::seedOffset),
            NoiseFormula.CODEC.fieldOf("formula").forGetter(TerrainFormula::formula)
    ).apply(instance, TerrainFormula::new));

    /**
     * Compiles without preset controls: no horizontal frequency change, and weight, base scale and
     * vertical scale stay exactly as decoded.
     */
    public TerrainPopulator compile(LandForms landForms, Seed worldSeed) {
        return compileInternal(landForms, worldSeed, null, 1.0F);
    }

    /**
     * defaultPresetWeight is the preset weight that counts as neutral. A preset weight equal to it
     * leaves this formula's weight unchanged.
     */
    public TerrainPopulator compile(LandForms landForms,
                                    Seed worldSeed,
                                    TerrainSettings.Terrain presetControls,
                                    float defaultPresetWeight) {
        return compileInternal(landForms, worldSeed, presetControls, defaultPresetWeight);
    }

    private TerrainPopulator compileInternal(LandForms landForms,
                                             Seed worldSeed,
                                             TerrainSettings.Terrain presetControls,
                                             float defaultPresetWeight) {
        // The parent must already be registered. It is looked up before the terrain itself because
        // getOrCreate needs it to create an unknown terrain.
        Terrain parentType = TerrainType.get(parent);
        if (parentType == null) throw new IllegalArgumentException("Unknown parent terrain '" + parent + "'");
        Terrain type = terrain.equals(OCEAN_ISLAND_FORMULA)
                ? TerrainType.DEEP_OCEAN
                : TerrainType.get(terrain);
        // Unknown terrain names are created under the resolved parent rather than rejected.
        if (type == null) type = TerrainType.getOrCreate(terrain, parentType);

        // One context per compile. Every node in the tree draws from this single offset seed, so
        // two formulas that differ only in seed_offset get different noise.
        CompileContext context = new CompileContext(landForms, worldSeed.offset(seedOffset));
        // The 0.01 floor keeps 1/horizontalScale finite. A preset value of 0 therefore becomes a
        // frequency factor of 100.
        float horizontalScale = presetControls == null ? 1.0F : Math.max(0.01F, presetControls.horizontalScale);
        Module variance = formula.compile(context);
        // The frequency factor is the inverse of the scale, so horizontalScale 2 gives freq(0.5,
        // 0.5) and stretches features to twice their width. An exact 1 leaves the module
        // unwrapped.
        if (horizontalScale != 1.0F) variance = variance.freq(1.0F / horizontalScale, 1.0F / horizontalScale);

        float effectiveWeight = weight;
        float effectiveBaseScale = baseScale;
        float effectiveVerticalScale = verticalScale;
        if (presetControls != null) {
            // Weight is rescaled relative to the default preset weight. For example, weight 1.5
            // with preset weight 2 and default 1 gives 3.0. The 0.0001 floor stops a zero default
            // from dividing by zero.
            effectiveWeight *= presetControls.weight / Math.max(0.0001F, defaultPresetWeight);
            effectiveBaseScale *= presetControls.baseScale;
            effectiveVerticalScale *= presetControls.verticalScale;
        }
        // Only an exact 1.0 for both scales takes the plain populator. Any other product, even one
        // very close to 1, goes through ScaledPopulator.
        if (effectiveBaseScale == 1.0F && effectiveVerticalScale == 1.0F) {
            return new TerrainPopulator(type, landForms.getLandBase(), variance, effectiveWeight);
        }
        return new ScaledPopulator(type, landForms.getLandBase(), variance, effectiveBaseScale,
                effectiveVerticalScale, effectiveWeight);
    }

    /** Safe, serializable expression for vanilla/datapack terrain maps. Preserves legacy generation as the base. */
    public static final class NoiseFormula {
        /**
         * Bridges the Dynamic-based codec layer to Gson. Decoding converts whatever ops the input
         * uses into a JsonElement, and encoding wraps the JsonElement back in JsonOps.
         */
        private static final Codec<JsonElement> JSON_CODEC = Codec.PASSTHROUGH.xmap(
                value -> value.convert(JsonOps.INSTANCE).getValue(),
                value -> new Dynamic<>(JsonOps.INSTANCE, value)
        );
        /**
         * Decoding runs the full validation in parse. Encoding hands out a deep copy, so callers
         * cannot mutate the stored tree.
         */
        public static final Codec<NoiseFormula> CODEC = JSON_CODEC.comapFlatMap(NoiseFormula::parse,
                value -> value.json.deepCopy());
        /**
         * Depth counts from 0 at the root and grows by one per child, so nodes at depth 0 through
         * 48 are accepted. A 49th nested level throws in both validate and compile.
         */
        private static final int MAX_DEPTH = 48;
        private final JsonObject json;

        /**
         * Deep copy so that later edits to the caller's JSON cannot change a formula that has
         * already been validated.
         */
        private NoiseFormula(JsonObject json) {
            this.json = json.deepCopy();
        }

        /**
         * Returns an error result instead of throwing, for a non-object root and for any
         * validation failure anywhere in the tree.
         */
        public static DataResult<NoiseFormula> parse(JsonElement input) {
            try {
                if (input == null || !input.isJsonObject())
                    return DataResult.error(() -> "Terrain formula must be a JSON object");
                // The whole tree is checked before the object is built, so compile normally meets
                // only inputs that validate has already accepted.
                validate(input.getAsJsonObject(), 0);
                return DataResult.success(new NoiseFormula(input.getAsJsonObject()));
            } catch (IllegalArgumentException | UnsupportedOperationException | IllegalStateException error) {
                // Gson throws the last two when a field holds null, an object or an array of other
                // than one element where a number or string is expected.
                return DataResult.error(error::getMessage);
            }
        }

        /**
         * Rebuilds the module from JSON on every call. Each call therefore draws fresh values from
         * the given context's seed.
         */
        public Module compile(CompileContext context) {
            return compile(json, context, 0);
        }

        private static Module compile(JsonObject node, CompileContext context, int depth) {
            // Repeats the depth guard from validate, so compile also stops on over-deep trees.
            if (depth > MAX_DEPTH) throw new IllegalArgumentException("Terrain formula exceeds maximum nesting depth");
            // Operation names are matched case-insensitively with Locale.ROOT, so "Perlin" and
            // "PERLIN" behave like "perlin" on every system locale.
            String type = string(node, "type").toLowerCase(Locale.ROOT);
            return switch (type) {
                case "constant" -> Source.constant(number(node, "value", 0.0));
                case "legacy" -> legacy(string(node, "name"), context);
                // These six names are exactly the cases handled in source, which builds the shared
                // noise builder before choosing the variant.
                case "perlin", "simplex", "ridge", "simplex_ridge", "billow", "cubic" -> source(type, node, context);
                case "dolomites" -> dolomites(node, context);
                case "mountain_massif" -> mountainMassif(node, context);
                // The edge name is upper-cased before Enum.valueOf, so "distance_2" works. An
                // unknown name throws IllegalArgumentException, which parse turns into an error
                // result.
                case "cell_edge" -> Source.cellEdge(context.seed.next(),
                        integer(node, "scale", 400),
                        EdgeFunc.valueOf(string(node, "edge", "DISTANCE_2").toUpperCase(Locale.ROOT)));
                // Java evaluates the receiver before the argument, so "left" is always compiled
                // and draws from the shared seed before "right". Swapping operands changes which
                // seed each side receives.
                case "add" -> child(node, "left", context, depth).add(child(node, "right", context, depth));
                case "subtract" -> child(node, "left", context, depth).sub(child(node, "right", context, depth));
                case "multiply" -> child(node, "left", context, depth).mult(child(node, "right", context, depth));
                case "min" -> child(node, "left", context, depth).min(child(node, "right", context, depth));
                case "max" -> child(node, "left", context, depth).max(child(node, "right", context, depth));
                case "scale" -> child(node, "input", context, depth).scale(number(node, "value", 1.0));
                case "bias" -> child(node, "input", context, depth).bias(number(node, "value", 0.0));
                case "power" -> child(node, "input", context, depth).pow(number(node, "value", 1.0));
                case "power_curve" -> child(node, "input", context, depth).powCurve(number(node, "value", 1.0));
                case "alpha" -> child(node, "input", context, depth).alpha(number(node, "value", 1.0));
                case "clamp" -> child(node, "input", context, depth).clamp(number(node, "min", 0.0), number(node, "max", 1.0));
                case "map" -> child(node, "input", context, depth).map(number(node, "min", 0.0), number(node, "max", 1.0));
                case "invert" -> child(node, "input", context, depth).invert();
                case "boost" -> child(node, "input", context, depth).boost(integer(node, "iterations", 1));
                // The input subtree is compiled before the warp draws its own seed, so the warp's
                // seed depends on how many draws the input made.
                case "warp" -> child(node, "input", context, depth).warp(context.seed.next(),
                        integer(node, "scale", 100), integer(node, "octaves", 2),
                        number(node, "strength", 20.0));
                // Subtrees compile in the order selector, lower, upper, which fixes their seed
                // draws. Defaults are midpoint 0.5 and range 0.25.
                case "blend" -> child(node, "selector", context, depth).blend(
                        child(node, "lower", context, depth), child(node, "upper", context, depth),
                        number(node, "midpoint", 0.5), number(node, "range", 0.25));
                case "steps" -> child(node, "input", context, depth).steps(integer(node, "steps", 4),
                        number(node, "slope_min", 0.0), number(node, "slope_max", 0.0));
                case "legacy_terrace" -> child(node, "input", context, depth).legacyTerrace(
                        number(node, "lower_curve", 0.5), number(node, "upper_curve", 0.5),
                        integer(node, "steps", 6), number(node, "blend_range", 0.2));
                default -> throw new IllegalArgumentException("Unknown terrain formula operation '" + type + "'");
            };
        }

        /**
         * Scale, octaves, gain and lacunarity are read the same way for all six variants. Only the
         * final builder call differs.
         */
        private static Module source(String type, JsonObject node, CompileContext context) {
            var builder = Source.build(context.seed.next(), integer(node, "scale", 256),
                            integer(node, "octaves", 1))
                    .gain(number(node, "gain", 0.5)).lacunarity(number(node, "lacunarity", 2.0));
            return switch (type) {
                case "perlin" -> builder.perlin();
                case "simplex" -> builder.simplex();
                case "ridge" -> builder.ridge();
                case "simplex_ridge" -> builder.simplexRidge();
                case "billow" -> builder.billow();
                case "cubic" -> builder.cubic();
                default -> throw new IllegalArgumentException("Unsupported source '" + type + "'");
            };
        }

        /** Layered dolomite relief mapped to composable nodes: soft floors, uplift mask, slope, detailed ridges. */
        private static Module dolomites(JsonObject node, CompileContext context) {
            // Each step below draws from the shared seed in a fixed order: floor, shape, shape
            // warp, peaks, peak warp, final warp. That is six draws, so inserting or reordering a
            // step shifts every later seed.
            int shapeScale = integer(node, "shape_scale", 475);
            int peakScale = integer(node, "peak_scale", 400);
            // Low-amplitude floor noise. It is added under the slopes so that flat areas are not
            // perfectly level.
            Module base = Source.simplex(context.seed.next(), integer(node, "floor_scale", 80), 4)
                    .scale(number(node, "floor_strength", 0.1));
            // Values below shape_min are clamped and the rest is remapped across 0..1. This gives
            // the uplift mask that both the slopes and the peak multiplication use.
            Module shape = Source.simplex(context.seed.next(), shapeScale, 4)
                    .clamp(number(node, "shape_min", 0.3), 1.0).map(0.0, 1.0)
                    .warp(context.seed.next(), 10, 2, 8.0);
            // The same shape module feeds both slopes and peaks, so the slopes follow the uplift
            // mask that gates the ridges.
            Module slopes = shape.pow(number(node, "slope_power", 2.2))
                    .scale(number(node, "slope_strength", 0.65)).add(base);
            Module peaks = Source.build(context.seed.next(), peakScale, 5)
                    .lacunarity(number(node, "peak_lacunarity", 2.7)).gain(number(node, "peak_gain", 0.6))
                    .simplexRidge()
                    .clamp(0.0, number(node, "peak_clip", 0.675)).map(0.0, 1.0)
                    .warp(context.seed.next(), 40, 5, 30.0)
                    .alpha(number(node, "peak_alpha", 0.875));
            // Ridges only show where the mask is high. The max keeps the smoother slope surface
            // wherever it is higher, and a large final warp of scale 800 and strength 300 bends
            // the whole result.
            return shape.mult(peaks).max(slopes).warp(context.seed.next(), 800, 3, 300.0)
                    .scale(number(node, "height", 0.75));
        }

        /** Warped multiscale massif shape with optional large-scale asymmetry. */
        private static Module mountainMassif(JsonObject node, CompileContext context) {
            // Several defaults below derive from scale. With the default 720, warp_scale is 360,
            // warp_strength is 180 and asymmetry_scale is 1440.
            int scale = integer(node, "scale", 720);
            int octaves = integer(node, "octaves", 3);
            // Math.max keeps the derived warp scale at least 1 when scale is 1, where scale / 2
            // would give 0.
            int warpScale = integer(node, "warp_scale", Math.max(1, scale / 2));
            double warpStrength = number(node, "warp_strength", scale * 0.25);
            double minimum = number(node, "minimum", 0.30);
            double maximum = number(node, "maximum", 0.80);
            // The warped noise is clamped to minimum..maximum, remapped to 0..1 and sharpened by
            // the power. Validation requires maximum > minimum so the remapped span is not empty
            // or inverted.
            Module shape = Source.build(context.seed.next(), scale, octaves)
                    .gain(number(node, "gain", 0.55))
                    .lacunarity(number(node, "lacunarity", 2.1))
                    .simplex()
                    .warp(context.seed.next(), warpScale, 2, warpStrength)
                    .clamp(minimum, maximum)
                    .map(0.0, 1.0)
                    .pow(number(node, "power", 1.4));
            double asymmetryStrength = number(node, "asymmetry_strength", 0.35);
            // At zero strength the asymmetry layer is skipped entirely and its two seed draws
            // never happen. This changes the seeds that later nodes in the enclosing tree receive.
            if (asymmetryStrength > 0.0) {
                int asymmetryScale = integer(node, "asymmetry_scale", scale * 2);
                // The factor is the noise scaled by the strength and biased by 1 - strength. With
                // the default 0.35, a noise value of 1 gives 1.0 and a value of 0 gives 0.65.
                // Defaults give an inner warp of scale 480 and strength 259.2.
                Module asymmetry = Source.perlin(context.seed.next(), asymmetryScale, 2)
                        .warp(context.seed.next(), Math.max(1, asymmetryScale / 3), 1,
                                asymmetryScale * 0.18)
                        .scale(asymmetryStrength)
                        .bias(1.0 - asymmetryStrength);
                shape = shape.mult(asymmetry);
            }
            // Overall height of the massif. Validation keeps it within 0..2.
            return shape.scale(number(node, "strength", 0.32));
        }

        /**
         * Legacy landforms receive the context seed object itself rather than a value drawn with
         * next(). Validation uses validateLegacy, whose name list must match these cases.
         */
        private static Module legacy(String name, CompileContext context) {
            return switch (name.toLowerCase(Locale.ROOT)) {
                case "steppe" -> context.landForms.steppe(context.seed);
                case "plains" -> context.landForms.plains(context.seed);
                case "hills_1" -> context.landForms.hills1(context.seed);
                case "hills_2" -> context.landForms.hills2(context.seed);
                case "dales" -> context.landForms.dales(context.seed);
                case "plateau" -> context.landForms.plateau(context.seed);
                case "badlands" -> context.landForms.badlands(context.seed);
                case "torridonian" -> context.landForms.torridonian(context.seed);
                case "mountains_1" -> context.landForms.mountains(context.seed);
                case "mountains_2" -> context.landForms.mountains2(context.seed);
                case "mountains_3" -> context.landForms.mountains3(context.seed);
                // Ridge variants map to the raw mountain nodes.
                case "mountains_ridge_1" -> context.landForms.mountains2Raw(context.seed);
                case "mountains_ridge_2" -> context.landForms.mountains3Raw(context.seed);
                default -> throw new IllegalArgumentException("Unknown legacy terrain formula '" + name + "'");
            };
        }
        /**
         * A missing key, a non-object value or an explicit JSON null all fail with the same
         * message. Otherwise the child compiles one level deeper.
         */
        private static Module child(JsonObject node, String key, CompileContext context, int depth) {
            JsonElement child = node.get(key);
            if (child == null || !child.isJsonObject())
                throw new IllegalArgumentException("Terrain formula operation requires object field '" + key + "'");
            return compile(child.getAsJsonObject(), context, depth + 1);
        }

        /**
         * Mirrors compile over the same operation names and reads every parameter compile will
         * read, with the same defaults. It throws on the first bad value without building any
         * noise.
         */
        private static void validate(JsonObject node, int depth) {
            if (depth > MAX_DEPTH) throw new IllegalArgumentException("Terrain formula exceeds maximum nesting depth");
            String type = string(node, "type").toLowerCase(Locale.ROOT);
            switch (type) {
                case "constant" -> number(node, "value", 0.0);
                case "legacy" -> validateLegacy(string(node, "name"));
                case "perlin", "simplex", "ridge", "simplex_ridge", "billow", "cubic" -> {
                    int scale = integer(node, "scale", 256);
                    int octaves = integer(node, "octaves", 1);
                    // The 1..12 octave bound applies to all six noise variants. Gain is limited to
                    // 0..2, and lacunarity only has to be above zero.
                    if (scale < 1 || octaves < 1 || octaves > 12)
                        throw new IllegalArgumentException("Terrain noise scale must be positive and octaves must be 1..12");
                    positive(node, "lacunarity", 2.0);
                    ranged(node, "gain", 0.5, 0.0, 2.0);
                }
                case "cell_edge" -> {
                    if (integer(node, "scale", 400) < 1)
                        throw new IllegalArgumentException("Cell-edge scale must be positive");
                    // Called only for its exception, so an unknown edge function is rejected at
                    // parse time rather than at compile time.
                    EdgeFunc.valueOf(string(node, "edge", "DISTANCE_2").toUpperCase(Locale.ROOT));
                }
                case "dolomites" -> {
                    if (integer(node, "shape_scale", 475) < 1 || integer(node, "peak_scale", 400) < 1)
                        throw new IllegalArgumentException("Dolomites scales must be positive");
                    if (integer(node, "floor_scale", 80) < 1)
                        throw new IllegalArgumentException("Dolomites floor scale must be positive");
                    number(node, "floor_strength", 0.1);
                    ranged(node, "shape_min", 0.3, 0.0, 1.0);
                    positive(node, "slope_power", 2.2);
                    number(node, "slope_strength", 0.65);
                    positive(node, "peak_lacunarity", 2.7);
                    ranged(node, "peak_gain", 0.6, 0.0, 2.0);
                    ranged(node, "peak_clip", 0.675, 0.0, 1.0);
                    ranged(node, "peak_alpha", 0.875, 0.0, 1.0);
                    number(node, "height", 0.75);
                }
                case "mountain_massif" -> {
                    int scale = integer(node, "scale", 720);
                    int octaves = integer(node, "octaves", 3);
                    if (scale < 1 || octaves < 1 || octaves > 12)
                        throw new IllegalArgumentException("Mountain massif scale must be positive and octaves must be 1..12");
                    // asymmetry_scale is checked even when asymmetry_strength is 0 and compile
                    // would never read it.
                    if (integer(node, "warp_scale", Math.max(1, scale / 2)) < 1
                            || integer(node, "asymmetry_scale", scale * 2) < 1)
                        throw new IllegalArgumentException("Mountain massif warp scales must be positive");
                    positive(node, "lacunarity", 2.1);
                    ranged(node, "gain", 0.55, 0.0, 2.0);
                    // The upper bound scales with the node's own scale. For scale 720,
                    // warp_strength may go up to 2880.
                    ranged(node, "warp_strength", scale * 0.25, 0.0, scale * 4.0);
                    double minimum = ranged(node, "minimum", 0.30, 0.0, 1.0);
                    double maximum = ranged(node, "maximum", 0.80, 0.0, 1.0);
                    if (maximum <= minimum)
                        throw new IllegalArgumentException("Mountain massif maximum must be greater than minimum");
                    positive(node, "power", 1.4);
                    ranged(node, "strength", 0.32, 0.0, 2.0);
                    ranged(node, "asymmetry_strength", 0.35, 0.0, 1.0);
                }
                // All five binary combinators need both operands present as objects and validate
                // them one level deeper.
                case "add", "subtract", "multiply", "min", "max" -> {
                    validateObject(node, "left", depth);
                    validateObject(node, "right", depth);
                }
                case "scale", "bias" -> {
                    validateObject(node, "input", depth);
                    number(node, "value", type.equals("scale") ? 1.0 : 0.0);
                }
                case "power", "power_curve" -> {
                    validateObject(node, "input", depth);
                    positive(node, "value", 1.0);
                }
                case "alpha" -> {
                    validateObject(node, "input", depth);
                    ranged(node, "value", 1.0, 0.0, 1.0);
                }
                case "clamp", "map" -> {
                    validateObject(node, "input", depth);
                    double min = number(node, "min", 0.0);
                    double max = number(node, "max", 1.0);
                    // An equal or reversed pair is rejected, for example min 1 and max 1, or min
                    // 0.8 and max 0.2.
                    if (min >= max) throw new IllegalArgumentException(type + " requires min < max");
                }
                case "invert" -> validateObject(node, "input", depth);
                case "boost" -> {
                    validateObject(node, "input", depth);
                    int iterations = integer(node, "iterations", 1);
                    if (iterations < 1 || iterations > 64)
                        throw new IllegalArgumentException("Boost iterations must be 1..64");
                }
                case "warp" -> {
                    validateObject(node, "input", depth);
                    int scale = integer(node, "scale", 100);
                    int octaves = integer(node, "octaves", 2);
                    if (scale < 1 || octaves < 1 || octaves > 12)
                        throw new IllegalArgumentException("Warp scale must be positive and octaves must be 1..12");
                    number(node, "strength", 20.0);
                }
                case "blend" -> {
                    validateObject(node, "selector", depth);
                    validateObject(node, "lower", depth);
                    validateObject(node, "upper", depth);
                    number(node, "midpoint", 0.5);
                    positive(node, "range", 0.25);
                }
                case "steps" -> {
                    validateObject(node, "input", depth);
                    boundedCount(node, "steps", 4);
                    number(node, "slope_min", 0.0);
                    number(node, "slope_max", 0.0);
                }
                case "legacy_terrace" -> {
                    validateObject(node, "input", depth);
                    number(node, "lower_curve", 0.5);
                    number(node, "upper_curve", 0.5);
                    boundedCount(node, "steps", 6);
                    ranged(node, "blend_range", 0.2, 0.0, 1.0);
                }
                default -> throw new IllegalArgumentException("Unknown terrain formula operation '" + type + "'");
            }

        }

        /**
         * Accepts exactly the names handled in legacy, case-insensitively. An unknown name fails
         * here at parse time instead of during compile.
         */
        private static void validateLegacy(String name) {
            switch (name.toLowerCase(Locale.ROOT)) {
                case "steppe", "plains", "hills_1", "hills_2", "dales", "plateau",
                     "badlands", "torridonian", "mountains_1", "mountains_2",
                     "mountains_3", "mountains_ridge_1", "mountains_ridge_2" -> {}
                default -> throw new IllegalArgumentException("Unknown legacy terrain formula '" + name + "'");
            }
        }

        /**
         * Shared limit of 1..128 for step counts in "steps" and "legacy_terrace".
         */
        private static void boundedCount(JsonObject object, String key, int fallback) {
            int value = integer(object, key, fallback);
            if (value < 1 || value > 128)
                throw new IllegalArgumentException("Terrain formula '" + key + "' must be 1..128");
        }

        /**
         * Zero counts as invalid. Non-finite values were already rejected by number.
         */
        private static double positive(JsonObject object, String key, double fallback) {
            double value = number(object, key, fallback);
            if (value <= 0.0) throw new IllegalArgumentException("Terrain formula '" + key + "' must be positive");
            return value;
        }

        /**
         * Both bounds are inclusive, so values exactly at min or max pass.
         */
        private static double ranged(JsonObject object, String key, double fallback,
                                     double min, double max) {
            double value = number(object, key, fallback);
            if (value < min || value > max)
                throw new IllegalArgumentException("Terrain formula '" + key + "' must be " + min + ".." + max);
            return value;
        }

        /**
         * Checks that the key holds an object, then recurses with depth + 1, matching how child
         * increments depth during compile.
         */
        private static void validateObject(JsonObject node, String key, int depth) {
            JsonElement value = node.get(key);
            if (value == null || !value.isJsonObject())
                throw new IllegalArgumentException("Terrain formula operation requires object field '" + key + "'");
            validate(value.getAsJsonObject(), depth + 1);
        }

        /**
         * Requires an actual JSON string. A number or boolean under the key is rejected even
         * though Gson could convert it.
         */
        private static String string(JsonObject object, String key) {
            JsonElement value = object.get(key);
            if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
                throw new IllegalArgumentException("Terrain formula requires string field '" + key + "'");
            return value.getAsString();
        }

        /**
         * Only a missing key falls back. Any other element goes through Gson's getAsString, which
         * converts numbers and booleans and throws for null, objects and multi-element arrays.
         */
        private static String string(JsonObject object, String key, String fallback) {
            JsonElement value = object.get(key);
            return value == null ? fallback : value.getAsString();
        }

        /**
         * A missing key uses the fallback. Anything else goes through Gson's getAsInt, so
         * non-numeric content throws and parse reports it as an error.
         */
        private static int integer(JsonObject object, String key, int fallback) {
            JsonElement value = object.get(key);
            return value == null ? fallback : value.getAsInt();
        }

        /**
         * Finite-checks both the fallback and any stored value. For example, the JSON number 1e400
         * parses to infinity and is rejected.
         */
        private static double number(JsonObject object, String key, double fallback) {
            JsonElement value = object.get(key);
            double result = value == null ? fallback : value.getAsDouble();
            if (!Double.isFinite(result)) throw new IllegalArgumentException("Terrain formula '" + key + "' must be finite");
            return result;
        }
    }
    /**
     * State shared by one compile of a formula tree: the landforms that legacy nodes read and the
     * single offset seed every node draws from.
     */
    private static final class CompileContext {
        private final LandForms landForms;
        private final Seed seed;

        private CompileContext(LandForms landForms, Seed seed) {
            this.landForms = landForms;
            this.seed = seed;
        }
    }
}
