/*
 * Reshapes chunks from a wrapped class_3754 generator toward heights sampled from a seed-bound
 * VelvezaWorldContext. That generator is built from the same biome source and settings, and it
 * handles noise fill, carving, surface building and most other queries. The context is created by
 * bind on the first method_46696 call. Steps that go through requireContext throw before then,
 * while height, column and debug queries fall back to the wrapped generator. The terrain step
 * overlays each column after the wrapped fill, refreshes two heightmaps and writes matching corner
 * hints into the noise chunk; the carver, surface and decoration steps then mask, refill and
 * repair water columns and add strata, erosion and snow. A custom codec always persists the
 * unwrapped VelvezaBiomeSource, whichever wrapper was in use.
 */
package com.velveza.worldgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.velveza.Velveza;
import com.velveza.api.VelvezaApi;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.tile.chunk.ChunkReader;
import com.velveza.engine.util.pos.PosUtil;
import com.velveza.engine.world.continent.SpawnType;
import com.velveza.mixin.accessor.NoiseBasedChunkGeneratorAccessor;
import com.velveza.mixin.accessor.NoiseChunkAccessor;
import com.velveza.profile.WorldgenProfiler;

import it.unimi.dsi.fastutil.longs.Long2IntMap;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2265;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2493;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2839;
import net.minecraft.class_2893;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3754;
import net.minecraft.class_3784;
import net.minecraft.class_3785;
import net.minecraft.class_4543;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5284;
import net.minecraft.class_5539;
import net.minecraft.class_6350;
import net.minecraft.class_6544;
import net.minecraft.class_6568;
import net.minecraft.class_6643;
import net.minecraft.class_6748;
import net.minecraft.class_6880;
import net.minecraft.class_7059;
import net.minecraft.class_7138;
import net.minecraft.class_7225;
import net.minecraft.class_7869;

public final class VelvezaChunkGenerator extends class_2794 {
    /**
     * Value of the encoded "type" field whose decoded source is turned into a fresh
     * VelvezaBiomeSource instead of being rejected.
     */
    private static final String LEGACY_LITHOSTITCHED_SOURCE = "lithostitched:injector";
    /**
     * Decoding accepts any source that unwraps to a VelvezaBiomeSource. Otherwise only the legacy
     * Lithostitched type is recovered; every other source is an error. Encoding always writes the
     * unwrapped, unbound Velveza source, never the wrapper, so a recovered world is saved in the
     * stable form.
     */
    private static final Codec<class_1966> PERSISTED_BIOME_SOURCE_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_1966, T>> decode(DynamicOps<T> ops, T input) {
            // The general biome-source codec decodes first, so any wrapper type it knows is
            // accepted; the decoded object is then searched for a Velveza source inside it.
            return class_1966.field_24713.decode(ops, input).flatMap(decoded -> {
                class_1966 source = decoded.getFirst();
                if (unwrapVelvezaBiomeSource(source) != null) return DataResult.success(decoded);

                // The type is read from the raw input, not the decoded object. A missing type
                // becomes the empty string, which fails the comparison and yields the error.
                String encodedType = new Dynamic<>(ops, input).get("type").asString("");
                if (!LEGACY_LITHOSTITCHED_SOURCE.equals(encodedType)) {
                    return DataResult.error(() -> "velveza:generator requires velveza:climate as its biome source");
                }
                return recoverLegacyLithostitchedSource(ops, source)
                    .map(recovered -> Pair.of(recovered, decoded.getSecond()));
            });
        }

        @Override
        public <T> DataResult<T> encode(class_1966 input, DynamicOps<T> ops, T prefix) {
            VelvezaBiomeSource source = unwrapVelvezaBiomeSource(input);
            if (source == null) {
                return DataResult.error(() -> "velveza:generator cannot persist a non-Velveza biome source");
            }
            // The value encoded is copyUnbound() of the unwrapped source, not the wrapper or the
            // instance in use.
            return class_1966.field_24713.encode(source.copyUnbound(), ops, prefix);
        }
    };
    /**
     * The biome_source getter hands copyUnbound() of the stored source to
     * PERSISTED_BIOME_SOURCE_CODEC, so encoding takes the success branch of that codec's encode.
     */
    public static final MapCodec<VelvezaChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        PERSISTED_BIOME_SOURCE_CODEC.fieldOf("biome_source").forGetter(generator -> generator.velvezaBiomes.copyUnbound()),
        class_5284.field_24781.fieldOf("settings").forGetter(VelvezaChunkGenerator::generatorSettings),
        VelvezaSettings.CODEC.fieldOf("velveza_settings").forGetter(generator -> generator.settings)
    ).apply(instance, instance.stable(VelvezaChunkGenerator::new)));

    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 WATER = class_2246.field_10382.method_9564();
    /**
     * Depth below a submerged target surface within which overlayState turns air into stone.
     * protectWaterBeds also uses it as the carver-mask depth for ocean columns.
     */
    private static final int OCEAN_FLOOR_SEAL_DEPTH = 24;

    private final VelvezaSettings settings;
    private final VelvezaBiomeSource velvezaBiomes;
    private final class_6880<class_5284> vanillaSettings;
    private final class_3754 vanillaGenerator;
    /**
     * Holds at most one context, set once through compareAndSet in bind and read by every
     * generation step, possibly from several threads.
     */
    private final AtomicReference<VelvezaWorldContext> context = new AtomicReference<>();

    public VelvezaChunkGenerator(class_1966 biomeSource, class_6880<class_5284> vanillaSettings, VelvezaSettings settings) {
        // The superclass receives the source as given, possibly a wrapper, while velvezaBiomes
        // holds the Velveza source found inside it.
        super(biomeSource);
        VelvezaBiomeSource source = unwrapVelvezaBiomeSource(biomeSource);
        if (source == null) {
            throw new IllegalArgumentException("velveza:generator requires velveza:climate as its biome source");
        }
        this.velvezaBiomes = source;
        this.vanillaSettings = vanillaSettings;
        // Built from the same possibly wrapped source and settings; most overrides below forward
        // to this instance.
        this.vanillaGenerator = new class_3754(biomeSource, vanillaSettings);
        this.settings = settings;
    }

    public class_6880<class_5284> generatorSettings() {
        return vanillaSettings;
    }

    public class_3754 vanillaGenerator() {
        return vanillaGenerator;
    }

    private static VelvezaBiomeSource unwrapVelvezaBiomeSource(class_1966 biomeSource) {
        Set<class_1966> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        class_1966 current = biomeSource;
        // Follows delegate fields for at most 8 hops; the identity set stops at a source seen
        // before. A wrapper pointing to a wrapper pointing to a VelvezaBiomeSource returns on the
        // third pass, while a self-referencing wrapper ends the loop and yields null.
        for (int depth = 0; depth < 8 && current != null && visited.add(current); depth++) {
            if (current instanceof VelvezaBiomeSource velveza) return velveza;
            current = wrappedDelegate(current);
        }
        return null;
    }

    private static class_1966 wrappedDelegate(class_1966 source) {
        // Tries the three field names in order; for each name the class hierarchy is walked upward
        // from the runtime class until Object.
        for (String fieldName : new String[] {"directDelegate", "delegate", "originalSource"}) {
            Class<?> type = source.getClass();
            while (type != null && type != Object.class) {
                try {
                    Field field = type.getDeclaredField(fieldName);
                    // A field with the right name but a type that is not class_1966 ends the
                    // search for that name, and the next name is tried.
                    if (!class_1966.class.isAssignableFrom(field.getType())) break;
                    field.setAccessible(true);
                    return (class_1966) field.get(source);
                } catch (NoSuchFieldException ignored) {
                    type = type.getSuperclass();
                } catch (ReflectiveOperationException | RuntimeException error) {
                    Velveza.LOGGER.debug("Could not inspect biome-source wrapper {}", source.getClass().getName(), error);
                    return null;
                }
            }
        }
        return null;
    }

    private static <T> DataResult<VelvezaBiomeSource> recoverLegacyLithostitchedSource(
        DynamicOps<T> ops, class_1966 externalBiomeSource
    ) {
        // The native biome keys are turned into strings and parsed back through the biome list
        // codec with the same ops that decoded the input.
        T encodedBiomes = ops.createList(VelvezaBiomeKeys.NATIVE.stream()
            .map(key -> ops.createString(key.method_29177().toString())));
        // The "#" prefix makes the string a tag reference for the biome codec.
        T encodedExternalTag = ops.createString("#" + VelvezaBiomeTags.EXTERNAL_OVERWORLD.comp_327());
        return class_1959.field_24677.listOf().parse(ops, encodedBiomes).flatMap(biomes ->
            class_1959.field_26750.parse(ops, encodedExternalTag).map(externalBiomes -> {
                Velveza.LOGGER.warn(
                    "Recovered a Velveza world affected by Lithostitched biome-source persistence; "
                        + "the next save will write a stable velveza:climate snapshot"
                );
                // Only reached when both parses succeed; a failure in either propagates as the
                // DataResult error, and nothing is logged.
                return new VelvezaBiomeSource(biomes, externalBiomes, Optional.of(externalBiomeSource));
            })
        );
    }

    @Override
    protected MapCodec<? extends class_2794> method_28506() {
        return CODEC;
    }

    @Override
    public class_7869 method_46696(class_7225<class_7059> structureSets, class_7138 randomState, long seed) {
        // The first call fixes the seed; every later step relies on the context created here.
        bind(seed);
        // Structure placement uses a VelvezaStructureBiomeSource over the unwrapped source and
        // structure sets passed through StructureSetOverlay with the current settings.
        return class_7869.method_46702(randomState, seed, new VelvezaStructureBiomeSource(velvezaBiomes),
            StructureSetOverlay.create(structureSets, settings));
    }

    private VelvezaWorldContext bind(long seed) {
        VelvezaWorldContext current = context.get();
        if (current == null) {
            VelvezaWorldContext created = new VelvezaWorldContext(seed, settings);
            // If another thread wins the compareAndSet, its context is adopted. The seed check
            // below then rejects a mismatch, e.g. a context bound to seed 5 and a later call with
            // seed 7 throws.
            current = context.compareAndSet(null, created) ? created : context.get();
        }
        if (current.seed() != seed) {
            throw new IllegalStateException("A Velveza generator instance cannot be rebound from seed "
                + current.seed() + " to " + seed);
        }
        // Runs on every bind, reinstalling a picker for the bound seed each time, and rebinds
        // velvezaBiomes to the same context.
        installUpperAquiferPicker(current.seed());
        velvezaBiomes.bind(current);
        return current;
    }

    private void installUpperAquiferPicker(long seed) {
        class_5284 noiseSettings = generatorSettings().comp_349();
        // Only settings whose flag is true and whose default fluid is the block WATER is built
        // from get the Velveza picker.
        if (!noiseSettings.method_33757() || !noiseSettings.comp_476().method_27852(class_2246.field_10382)) return;
        // The Balanced variant is chosen when VelvezaSettings.usesBalancedAquifers reports so for
        // these settings.
        class_6350.class_6565 picker = VelvezaSettings.usesBalancedAquifers(settings)
            ? new VelvezaAquiferPicker.Balanced(seed, noiseSettings, settings)
            : new VelvezaAquiferPicker(seed, noiseSettings, settings);
        // The picker is installed only when the wrapped generator exposes the mixin accessor;
        // otherwise this returns without installing anything.
        if (vanillaGenerator instanceof NoiseBasedChunkGeneratorAccessor accessor) {
            accessor.velveza$setGlobalFluidPicker(() -> picker);
        }
    }

    @Override
    public CompletableFuture<class_2791> method_38275(
        class_7138 randomState, class_6748 blender, class_5138 structureManager, class_2791 chunk
    ) {
        // This step, and the int queries and the class_3233 step below, return whatever the
        // wrapped generator produces, with no Velveza changes.
        return vanillaGenerator.method_38275(randomState, blender, structureManager, chunk);
    }

    @Override
    public int method_12104() {
        return vanillaGenerator.method_12104();
    }

    @Override
    public int method_16398() {
        return vanillaGenerator.method_16398();
    }

    @Override
    public int method_33730() {
        return vanillaGenerator.method_33730();
    }

    @Override
    public void method_12107(class_3233 level) {
        vanillaGenerator.method_12107(level);
    }

    /**
     * Asks the vanilla generator to rebuild its per-step feature cache, when the
     * running game provides such a method.
     */
    public void refreshVelvezaFeatures() {
        try {
            // The method is looked up by name on class_2794 at run time. When it doesn't exist,
            // nothing happens and nothing is logged.
            class_2794.class.getMethod("refreshFeaturesPerStep").invoke(vanillaGenerator);
        } catch (NoSuchMethodException ignored) {
        } catch (ReflectiveOperationException | RuntimeException error) {
            Velveza.LOGGER.warn("Could not refresh the vanilla feature cache", error);
        }
    }

    @Override
    public CompletableFuture<class_2791> method_12088(
        class_6748 blender, class_7138 randomState, class_5138 structureManager, class_2791 chunk
    ) {
        // The profiler interval is closed inside the async callback, so it covers the wrapped
        // fill, including any waiting, plus the overlay.
        long started = WorldgenProfiler.start();
        // Structure data is collected before the async fill, from the chunk position; the flag
        // turns structure height adaptation on or off.
        StructureTerrainAdapter structureTerrain = StructureTerrainAdapter.collect(structureManager,
            chunk.method_12004(), settings.flag("miscellaneous", "structureTerrainAdaptation", true));
        return vanillaGenerator.method_12088(blender, randomState, structureManager, chunk).thenApply(generated -> {
            try {
                // Looking up the context inside the callback means an unbound generator fails the
                // returned future rather than this call.
                VelvezaWorldContext worldContext = requireContext();
                overlayTerrain(generated, worldContext, structureTerrain);
                // Runs after overlayTerrain so the published hints use the same adapted heights
                // the overlay wrote.
                synchronizeSurfaceHints(generated, worldContext, structureTerrain);
                return generated;
            } finally {
                WorldgenProfiler.finish("terrain", started);
            }
        });
    }

    private void overlayTerrain(class_2791 chunk, VelvezaWorldContext worldContext, StructureTerrainAdapter structureTerrain) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        int chunkX = chunk.method_12004().method_8326();
        int chunkZ = chunk.method_12004().method_8328();
        // Writes never go above MAX_Y or the chunk's top block row, whichever is lower.
        int ceiling = Math.min(VelvezaWorldContext.MAX_Y, chunk.method_31600() - 1);
        try (ChunkReader terrain = worldContext.openChunk(chunk.method_12004().field_9181, chunk.method_12004().field_9180)) {
            for (int localZ = 0; localZ < 16; localZ++) for (int localX = 0; localX < 16; localX++) {
                int blockX = chunkX + localX, blockZ = chunkZ + localZ;
                // The wrapped generator's surface is read before any rewrite, so cave preservation
                // in overlayState is measured from its terrain.
                int vanillaSurface = chunk.method_12005(class_2902.class_2903.field_13194, localX, localZ);
                Cell cell = worldContext.sample(terrain, blockX, blockZ);
                // apiHeight lets TerrainEvent listeners replace the sampled height before
                // adaptation.
                int originalSurface = apiHeight(worldContext, cell, blockX, blockZ);
                boolean protectRiver = settings.flag("miscellaneous", "riverStructureProtection", true);
                // Clamps the adapted height into 0..ceiling; e.g. an adapted 400 with a ceiling of
                // 319 becomes 319.
                int targetSurface = class_3532.method_15340(
                        adaptStructureSurface(structureTerrain, cell, blockX, blockZ, originalSurface, protectRiver),
                        0, ceiling);
                // In protected river columns the floor is MAX_VALUE, so y is always below it and
                // overlayState keeps its cave-preserving branch. Elsewhere the adapter supplies
                // the Y from which air and fluid below the target become stone.
                int structureSupportFloor = protectRiver && cell.terrain.isRiver() ? Integer.MAX_VALUE
                        : structureTerrain.supportFloor(blockX, blockZ, originalSurface, targetSurface);
                // A river cell with riverWaterLevel 70 over a target of 66 gives 70; a dry cell
                // gives the target itself.
                int waterSurface = surfaceWaterHeight(cell, targetSurface);
                // Rewrite up to the highest of the vanilla, target and water surfaces.
                int highestChanged = Math.min(ceiling, Math.max(Math.max(vanillaSurface, targetSurface), waterSurface));
                // The rewrite starts at y 0, so blocks below 0 in deeper worlds are left as
                // generated.
                for (int y = 0; y <= highestChanged; y++) {
                    pos.method_10103(blockX, y, blockZ);
                    class_2680 current = chunk.method_8320(pos);
                    class_2680 replacement = overlayState(
                            current, y, targetSurface, vanillaSurface, waterSurface, structureSupportFloor);
                    // The identity check works because overlayState returns the input instance
                    // whenever it keeps the block.
                    if (replacement != current) chunk.method_12010(pos, replacement, false);
                }
            }
        }
        // This runs after every column is written, so it sees the final blocks. These two
        // heightmap types are read later, by repairCarvedWaterColumns and
        // applyVelvezaSurfaceDecorators.
        class_2902.method_16684(chunk, EnumSet.of(class_2902.class_2903.field_13194,
                class_2902.class_2903.field_13195));
    }

    /**
     * Vanilla's preliminary surface hints are used before the final heightmap is
     * populated. Publish the same effective corner heights that later lookups return.
     */
    private void synchronizeSurfaceHints(class_2791 chunk, VelvezaWorldContext worldContext,
            StructureTerrainAdapter structureTerrain) {
        // The fallback factory throws, so a chunk without a noise chunk fails here rather than
        // getting a new one.
        class_6568 noiseChunk = chunk.method_38255((ignored) -> {
            throw new IllegalStateException("Velveza terrain overlay completed without a NoiseChunk");
        });
        // The cast relies on the noise chunk implementing NoiseChunkAccessor; the map returned is
        // written to directly.
        writeSurfaceHintCorners(((NoiseChunkAccessor) noiseChunk).velveza$getPreliminarySurfaceLevel(),
                chunk.method_12004(), (x, z) -> {
            // Heights here use the same adaptation as overlayTerrain but are clamped to 0..MAX_Y
            // instead of the chunk's top row.
            Cell cell = worldContext.sample(x, z);
            return class_3532.method_15340(adaptStructureSurface(structureTerrain, cell, x, z,
                    apiHeight(worldContext, cell, x, z),
                    settings.flag("miscellaneous", "riverStructureProtection", true)), 0, VelvezaWorldContext.MAX_Y);
        });
    }

    static void writeSurfaceHintCorners(Long2IntMap preliminarySurfaceLevels,
            class_1923 chunkPos, IntBinaryOperator heightAt) {
        // Corners lie at the chunk origin and 16 blocks past it on each axis, i.e. on neighbouring
        // chunk origins; for a chunk spanning x 32..47 the hints go to x 32 and 48.
        int minX = chunkPos.method_8326(), minZ = chunkPos.method_8328();
        writeSurfaceHint(preliminarySurfaceLevels, minX, minZ, heightAt);
        writeSurfaceHint(preliminarySurfaceLevels, minX + 16, minZ, heightAt);
        writeSurfaceHint(preliminarySurfaceLevels, minX, minZ + 16, heightAt);
        writeSurfaceHint(preliminarySurfaceLevels, minX + 16, minZ + 16, heightAt);
    }

    private static void writeSurfaceHint(Long2IntMap levels, int x, int z,
            IntBinaryOperator heightAt) {
        // The key packs x and z with class_2265.method_34874; a later write for the same corner
        // replaces the earlier value.
        levels.put(class_2265.method_34874(x, z), heightAt.applyAsInt(x, z));
    }

    static int adaptStructureSurface(StructureTerrainAdapter structureTerrain, Cell cell,
                                     int x, int z, int terrainHeight, boolean protectRiver) {
        // With protection on, river columns keep their terrain height and ignore structure
        // adaptation.
        return protectRiver && cell.terrain.isRiver() ? terrainHeight
                : structureTerrain.adaptHeight(x, z, terrainHeight);
    }

    static class_2680 overlayState(class_2680 vanilla, int y, int targetSurface, int vanillaSurface, boolean submerged)
    {
        // The boolean form uses sea level as the water surface when submerged and MIN_VALUE
        // otherwise, which is never above the target.
        return overlayState(vanilla, y, targetSurface, vanillaSurface, submerged ? VelvezaWorldContext.SEA_LEVEL : Integer.MIN_VALUE);
    }

    static class_2680 overlayState(class_2680 vanilla, int y, int targetSurface, int vanillaSurface, int waterSurface)
    {
        // MAX_VALUE as the support floor keeps every y below it, so structure support never forces
        // stone.
        return overlayState(vanilla, y, targetSurface, vanillaSurface, waterSurface, Integer.MAX_VALUE);
    }

    /**
     * Worked case, target 60, water 63, vanilla surface 70, floor MAX_VALUE: y 62 becomes water,
     * air at y 50 becomes stone (within 24 of the target), air at y 30 is kept as a cave (at or
     * below 62), and solid blocks at any y up to 60 stay.
     */
    static class_2680 overlayState(class_2680 vanilla, int y, int targetSurface, int vanillaSurface, int waterSurface,
                                   int structureSupportFloor) {
        boolean submerged = waterSurface > targetSurface;
        // Above the target every block is replaced: water up to the water surface in submerged
        // columns, air elsewhere.
        if (y > targetSurface) return submerged && y <= waterSurface ? WATER : AIR;
        boolean air = vanilla.method_26215();
        // Any block carrying a non-empty fluid counts as fluid here, including water-holding
        // blocks.
        boolean foreignFluid = !vanilla.method_26227().method_15769();
        // Solid blocks always take this branch; air and fluid take it only below the structure
        // support floor.
        if (!air && !foreignFluid || y < structureSupportFloor) {
            if (submerged && air && y >= Math.max(0, targetSurface - OCEAN_FLOOR_SEAL_DEPTH)) return STONE;
            boolean preserveCave = y <= vanillaSurface - 8 && (air || foreignFluid);
            // Solid blocks stay. Air or fluid at least 8 below the wrapped generator's surface
            // stays as a cave; shallower air or fluid becomes stone.
            return preserveCave ? vanilla : (air || foreignFluid) ? STONE : vanilla;
        }
        // Air or fluid at or above the support floor and at or below the target is filled with
        // stone, with no cave preservation.
        return STONE;
    }

    @Override
    public void method_12108(
        class_3233 level, long seed, class_7138 random, class_4543 biomeManager,
        class_5138 structureManager, class_2791 chunk, class_2893.class_2894 step
    ) {
        long started = WorldgenProfiler.start();
        try {
            // Only class_2839 chunks get mask protection; other chunks still run the wrapped
            // carvers and the water repair.
            if (chunk instanceof class_2839 protoChunk) {
                class_6643 mask = protoChunk.method_28510(step);
                // Masking happens before the wrapped carvers run so they see the protected
                // positions for this step.
                protectWaterBeds(mask, chunk, requireContext());
                protectStructureReferences(mask, chunk);
            }
            vanillaGenerator.method_12108(level, seed, random, biomeManager, structureManager, chunk, step);
            // Runs after carving on every chunk, refilling air that ended up inside a column's
            // water.
            repairCarvedWaterColumns(chunk, requireContext());
        } finally {
            WorldgenProfiler.finish("carvers", started);
        }
    }

    private static void protectWaterBeds(
        class_6643 mask, class_2791 chunk, VelvezaWorldContext context
    ) {
        int minX = chunk.method_12004().method_8326(), minZ = chunk.method_12004().method_8328();
        // Unlike overlayTerrain, the ceiling here is only the chunk's top row.
        int ceiling = chunk.method_31600() - 1;
        try (ChunkReader terrain = context.openChunk(chunk.method_12004().field_9181,
                chunk.method_12004().field_9180)) {
            for (int localZ = 0; localZ < 16; localZ++) for (int localX = 0; localX < 16; localX++) {
                Cell cell = context.sample(terrain, minX + localX, minZ + localZ);
                int surface = context.surfaceHeight(cell);
                boolean inlandWater = cell.terrain.isRiver() || cell.terrain.isLake() || cell.terrain.isWetland();
                // Coast counts as ocean only when its surface is below sea level.
                boolean ocean = cell.terrain.isDeepOcean() || cell.terrain.isShallowOcean()
                    || cell.terrain.isCoast() && surface < VelvezaWorldContext.SEA_LEVEL;
                if (inlandWater || ocean) {
                    // Ocean columns are protected 24 blocks below the surface, inland water 12.
                    int protectionDepth = ocean ? OCEAN_FLOOR_SEAL_DEPTH : 12;
                    int waterSurface = surfaceWaterHeight(cell, surface);
                    // A lake with surface 58 and water at 62 is masked from y 46 to 62; a river
                    // with water at the surface is masked up to surface + 2.
                    int protectionTop = waterProtectionTop(surface, waterSurface);
                    for (int y = Math.max(0, surface - protectionDepth);
                            y <= Math.min(ceiling, protectionTop); y++) {
                        mask.method_38865(localX, y, localZ);
                    }
                }
            }
        }
    }

    /** Refills air that carvers opened inside a column's water. */
    private static void repairCarvedWaterColumns(
        class_2791 chunk, VelvezaWorldContext context
    ) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        int minX = chunk.method_12004().method_8326(), minZ = chunk.method_12004().method_8328();
        try (ChunkReader terrain = context.openChunk(chunk.method_12004().field_9181,
                chunk.method_12004().field_9180)) {
            for (int localZ = 0; localZ < 16; localZ++) for (int localX = 0; localX < 16; localX++) {
                int blockX = minX + localX, blockZ = minZ + localZ;
                Cell cell = context.sample(terrain, blockX, blockZ);
                // The floor is one below the heightmap value, read from the heightmap refreshed at
                // the end of overlayTerrain.
                int floor = chunk.method_12005(class_2902.class_2903.field_13195, localX, localZ) - 1;
                int terrainSurface = context.surfaceHeight(cell);
                int waterSurface = Math.min(
                    surfaceWaterHeight(cell, terrainSurface), chunk.method_31600() - 1);
                // Columns without water above their terrain are skipped.
                if (waterSurface <= terrainSurface) continue;
                // Starts just above the floor, never below 0, and checks each block with
                // shouldRepairWater.
                for (int y = Math.max(0, floor + 1); y <= waterSurface; y++) {
                    pos.method_10103(blockX, y, blockZ);
                    class_2680 state = chunk.method_8320(pos);
                    if (shouldRepairWater(state, y, floor, waterSurface)) {
                        chunk.method_12010(pos, WATER, false);
                        chunk.method_12039(pos);
                    }
                }
            }
        }
    }

    static int waterProtectionTop(int surface, boolean filledToSea) {
        // The boolean form treats an unfilled column as water at the surface, giving surface + 2.
        return waterProtectionTop(surface, filledToSea ? VelvezaWorldContext.SEA_LEVEL : surface);
    }

    /** Protects at least two blocks above the surface, or up to the water surface if higher. */
    static int waterProtectionTop(int surface, int waterSurface) {
        return Math.max(surface + 2, waterSurface);
    }

    static boolean shouldRepairWater(class_2680 state, int y, int floor, boolean filledToSea) {
        // With MIN_VALUE no y satisfies y <= waterSurface, so nothing is repaired.
        return shouldRepairWater(state, y, floor, filledToSea ? VelvezaWorldContext.SEA_LEVEL : Integer.MIN_VALUE);
    }

    static boolean shouldRepairWater(class_2680 state, int y, int floor, int waterSurface) {
        // Only air strictly above the floor and at or below the water surface qualifies; fluids
        // and solids are kept.
        return y > floor && y <= waterSurface && state.method_26215();
    }

    /** Whether the column carries water above its terrain. */
    static boolean hasSurfaceWater(Cell cell, int terrainSurface) {
        // Oceans, rivers and lakes always carry water; wetland and coast cells only when their
        // terrain is below sea level.
        return cell.terrain.isDeepOcean() || cell.terrain.isShallowOcean()
            || cell.terrain.isRiver() || cell.terrain.isLake()
            || cell.terrain.isWetland() && terrainSurface < VelvezaWorldContext.SEA_LEVEL
            || cell.terrain.isCoast() && terrainSurface < VelvezaWorldContext.SEA_LEVEL;
    }

    /** Returns the column's water level: the river/lake level when known, otherwise sea level. */
    static int surfaceWaterHeight(Cell cell, int terrainSurface) {
        if (!hasSurfaceWater(cell, terrainSurface)) return terrainSurface;
        // A river or lake with a negative riverWaterLevel falls through to sea level; e.g. a lake
        // at surface 55 with level -1 gets SEA_LEVEL.
        if ((cell.terrain.isRiver() || cell.terrain.isLake()) && cell.riverWaterLevel >= 0) {
            return Math.max(terrainSurface, cell.riverWaterLevel);
        }
        // The result is never below the terrain surface.
        return Math.max(terrainSurface, VelvezaWorldContext.SEA_LEVEL);
    }

    private static void protectStructureReferences(class_6643 mask, class_2791 chunk) {
        // A structure started or referenced here may cover any column, so the
        // whole chunk is marked in the carving mask to keep carvers out.
        if (chunk.method_12179().isEmpty() && chunk.method_12016().isEmpty()) return;
        // Marks every Y from the chunk's bottom up to one below method_31600 in all 256 columns.
        for (int y = chunk.method_31607(); y < chunk.method_31600(); y++)
            for (int localZ = 0; localZ < 16; localZ++)
                for (int localX = 0; localX < 16; localX++)
                    mask.method_38865(localX, y, localZ);
    }

    @Override
    public void method_12110(class_3233 level, class_5138 structureManager, class_7138 randomState, class_2791 chunk) {
        long started = WorldgenProfiler.start();
        try {
            vanillaGenerator.method_12110(level, structureManager, randomState, chunk);
            // Runs after the wrapped surface pass, so decorators work on its final surface blocks.
            applyVelvezaSurfaceDecorators(chunk, requireContext());
        } finally {
            WorldgenProfiler.finish("surface", started);
        }
    }

    /**
     * Runs the vanilla decoration pass, then restores river columns.
     */
    @Override
    public void method_12102(class_5281 level, class_2791 chunk, class_5138 structureManager) {
        // Decoration runs through the superclass implementation, not the wrapped generator.
        super.method_12102(level, chunk, structureManager);
        // The protection flag also decides whether obstructions above river floors are replaced
        // with water.
        repairRiverDecoration(chunk, requireContext(),
                settings.flag("miscellaneous", "riverStructureProtection", true));
    }

    private static void repairRiverDecoration(class_2791 chunk, VelvezaWorldContext worldContext,
                                              boolean clearObstructions) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        int chunkX = chunk.method_12004().method_8326();
        int chunkZ = chunk.method_12004().method_8328();
        try (ChunkReader terrain = worldContext.openChunk(chunk.method_12004().field_9181,
                chunk.method_12004().field_9180)) {
            for (int localZ = 0; localZ < 16; localZ++) for (int localX = 0; localX < 16; localX++) {
                int blockX = chunkX + localX, blockZ = chunkZ + localZ;
                Cell cell = worldContext.sample(terrain, blockX, blockZ);
                if (!cell.terrain.isRiver()) continue;
                // The water surface is capped at the chunk's top block row.
                int waterSurface = Math.min(
                    surfaceWaterHeight(cell, apiHeight(worldContext, cell, blockX, blockZ)),
                    chunk.method_31600() - 1);
                // The floor is kept between the chunk bottom and the water surface.
                int floor = class_3532.method_15340(apiHeight(worldContext, cell, blockX, blockZ),
                    chunk.method_31607(), waterSurface);
                pos.method_10103(blockX, floor, blockZ);
                class_2680 floorState = chunk.method_8320(pos);
                // With clearObstructions false only the floor-block conversion applies, so the
                // sea-level default is never used.
                class_2680 restoredFloor = restoreRiverDecorationState(floorState, floor, floor, false);
                if (restoredFloor != floorState) chunk.method_12010(pos, restoredFloor, false);
                if (!clearObstructions) continue;
                // Runs from just above the floor up to the water surface, inclusive.
                for (int y = floor + 1; y <= waterSurface; y++) {
                    pos.method_10103(blockX, y, blockZ);
                    class_2680 current = chunk.method_8320(pos);
                    class_2680 restored = restoreRiverDecorationState(
                            current, y, floor, true, waterSurface);
                    if (restored != current) {
                        chunk.method_12010(pos, restored, false);
                        chunk.method_12039(pos);
                    }
                }
            }
        }
    }

    static class_2680 restoreRiverDecorationState(class_2680 state, int y,
                                                  int floor, boolean clearObstructions) {
        return restoreRiverDecorationState(state, y, floor, clearObstructions, VelvezaWorldContext.SEA_LEVEL);
    }

    static class_2680 restoreRiverDecorationState(class_2680 state, int y, int floor,
                                                  boolean clearObstructions, int waterSurface) {
        // A field_10219 block at the floor becomes the default state of field_10566; at other
        // heights it is left alone.
        if (y == floor && state.method_27852(class_2246.field_10219)) {
            return class_2246.field_10566.method_9564();
        }
        // Blocks of type field_10295 are returned unchanged before the water rule.
        if (state.method_27852(class_2246.field_10295)) return state;
        // Above the floor and up to the water surface, any block without a fluid, solid or air,
        // becomes water.
        if (clearObstructions && y > floor && y <= waterSurface
                && state.method_26227().method_15769()) {
            return WATER;
        }
        return state;
    }

    private void applyVelvezaSurfaceDecorators(class_2791 chunk, VelvezaWorldContext worldContext) {
        boolean strata = settings.flag("miscellaneous", "strataDecorator", true);
        boolean erosion = settings.flag("miscellaneous", "erosionDecorator", true);
        boolean snow = settings.flag("miscellaneous", "naturalSnowDecorator", true);
        // When all three flags are off, the per-column API events below are not posted either.
        if (!strata && !erosion && !snow) return;
        class_2338.class_2339 pos = new class_2338.class_2339();
        int chunkX = chunk.method_12004().method_8326();
        int chunkZ = chunk.method_12004().method_8328();
        try (ChunkReader terrain = worldContext.openChunk(chunk.method_12004().field_9181,
                chunk.method_12004().field_9180)) {
            for (int localZ = 0; localZ < 16; localZ++) for (int localX = 0; localX < 16; localX++) {
                int blockX = chunkX + localX, blockZ = chunkZ + localZ;
                // The chunk's height is the Y of the top ground block.
                int groundY = chunk.method_12005(class_2902.class_2903.field_13194, localX, localZ);
                Cell cell = worldContext.sample(terrain, blockX, blockZ);
                if (strata) applyStrata(chunk, pos, blockX, blockZ, groundY, worldContext.seed());
                // Erosion applies only above y 63 and outside river, wetland and lake cells.
                if (erosion && groundY > 63 && !cell.terrain.isRiver()
                        && !cell.terrain.isWetland() && !cell.terrain.isLake()) {
                    applyErosionAndSediment(chunk, pos, blockX, blockZ, groundY, cell, worldContext.seed());
                }
                // Snow applies only above y 128 where the cell temperature is below 0.34.
                if (snow && groundY > 128 && cell.temperature < 0.34F) {
                    applyNaturalSnow(chunk, pos, blockX, blockZ, groundY);
                }
                // Both events are posted after the column's decorators have run.
                VelvezaApi.post(new VelvezaApi.SurfaceEvent(chunk, blockX, blockZ, groundY, cell.terrain.getName()));
                VelvezaApi.post(new VelvezaApi.ColumnDecoratorEvent(chunk, blockX, blockZ, groundY));
            }
        }
    }

    private static void applyErosionAndSediment(class_2791 chunk, class_2338.class_2339 pos,
                                                int x, int z, int groundY, Cell cell, long seed) {
        pos.method_10103(x, groundY, z);
        class_2680 surface = chunk.method_8320(pos);
        // Only surfaces tagged field_29822 or field_25806 are eroded.
        if (!surface.method_26164(class_3481.field_29822)
                && !surface.method_26164(class_3481.field_25806)) return;

        class_2680 eroded = null;
        int depth = 1;
        // Gradient above 0.65 rewrites up to 4 blocks, keeping field_25806 surfaces as they are
        // and using stone otherwise. Gradient in (0.475, 0.65] with ground above 95 rewrites up to
        // 2 blocks.
        if (cell.gradient > 0.65F) {
            eroded = surface.method_26164(class_3481.field_25806) ? surface
                : class_2246.field_10340.method_9564();
            depth = 4;
        } else if (cell.gradient > 0.475F && groundY > 95) {
            eroded = surface.method_26164(class_3481.field_29822)
                ? class_2246.field_10253.method_9564() : class_2246.field_10255.method_9564();
            depth = 2;
        }
        if (eroded != null) fillErodibleDown(chunk, pos, x, z, groundY, depth, eroded);

        // The noise lies in [0, about 0.0118), so it only tips cells close to the 0.55 threshold.
        float noise = unitHash(seed + 3L, x, z) * 0.011764705882352941F;
        // Runs after erosion and can overwrite its top two blocks if they still carry one of the
        // two tags.
        if (cell.gradient >= 0.40F && cell.sediment * 256.0F + noise > 0.55F) {
            fillErodibleDown(chunk, pos, x, z, groundY, 2, class_2246.field_10255.method_9564());
        }
    }

    private static void fillErodibleDown(class_2791 chunk, class_2338.class_2339 pos, int x, int z,
                                         int top, int depth, class_2680 replacement) {
        // Stops at the first block outside both tags, so depth is an upper bound.
        for (int offset = 0; offset < depth; offset++) {
            pos.method_10103(x, top - offset, z);
            class_2680 state = chunk.method_8320(pos);
            if (!state.method_26164(class_3481.field_29822)
                    && !state.method_26164(class_3481.field_25806)) return;
            chunk.method_12010(pos, replacement, false);
        }
    }

    private static void applyNaturalSnow(class_2791 chunk, class_2338.class_2339 pos,
                                          int x, int z, int groundY) {
        // Needs air directly above the ground block.
        pos.method_10103(x, groundY + 1, z);
        if (!chunk.method_8320(pos).method_26215()) return;
        pos.method_33098(groundY);
        class_2680 ground = chunk.method_8320(pos);
        // The ground must hold no fluid and pass method_26206 for the side field_11036.
        if (!ground.method_26227().method_15769()
                || !ground.method_26206(chunk, pos, class_2350.field_11036)) return;
        // Ground having property field_11522 gets it set to true before the block above is placed.
        if (ground.method_28498(class_2493.field_11522)) {
            chunk.method_12010(pos, ground.method_11657(class_2493.field_11522, true), false);
        }
        pos.method_33098(groundY + 1);
        chunk.method_12010(pos, class_2246.field_10477.method_9564(), false);
    }

    /**
     * Deterministic in seed, x and z; the same inputs always give the same float.
     */
    private static float unitHash(long seed, int x, int z) {
        long value = seed ^ ((long) x * 341873128712L) ^ ((long) z * 132897987541L);
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        value ^= value >>> 31;
        // The top 24 bits times about 2^-24 give a value in [0, 1).
        return (value >>> 40) * 5.960465e-08F;
    }

    private static void applyStrata(class_2791 chunk, class_2338.class_2339 pos, int x, int z,
                                    int top, long seed) {
        // Strata regions are 96 by 96 blocks; floorDiv keeps negative coordinates consistent, so x
        // = -1 falls in region -1 and x = 95 in region 0.
        long region = seed ^ ((long) Math.floorDiv(x, 96) * 341873128712L)
            ^ ((long) Math.floorDiv(z, 96) * 132897987541L);
        // floorMod keeps the selector in 0..2 for negative hashes.
        class_2680 stratum = switch ((int) Math.floorMod(region, 3L)) {
            case 0 -> class_2246.field_10115.method_9564();
            case 1 -> class_2246.field_10508.method_9564();
            default -> class_2246.field_10474.method_9564();
        };
        // Covers 6 to 18 blocks below the top; a top of 80 gives y 62..74, and the lower bound
        // never drops below 1.
        for (int y = Math.max(1, top - 18); y <= top - 6; y++) {
            pos.method_10103(x, y, z);
            if (chunk.method_8320(pos).method_26164(class_3481.field_25806)) {
                // Listeners of GeologyEvent may replace the stratum; the event's final state is
                // what gets written.
                VelvezaApi.GeologyEvent event = VelvezaApi.post(new VelvezaApi.GeologyEvent(pos, stratum));
                chunk.method_12010(pos, event.state(), false);
            }
        }
    }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 level, class_7138 random) {
        VelvezaWorldContext worldContext = context.get();
        // Before binding, heights come from the wrapped generator.
        if (worldContext == null) return vanillaGenerator.method_16397(x, z, type, level, random);
        Cell cell = worldContext.sample(x, z);
        int terrain = apiHeight(worldContext, cell, x, z);
        // For these two heightmap types, water columns report their water surface instead of the
        // terrain.
        if (type == class_2902.class_2903.field_13194 || type == class_2902.class_2903.field_13202) {
            if (hasSurfaceWater(cell, terrain)) terrain = surfaceWaterHeight(cell, terrain);
        }
        // Returns one above the top, clamped to the level bounds; terrain 64 under water at 70
        // gives 71 for those types.
        return class_3532.method_15340(terrain + 1, level.method_31607(), level.method_31600());
    }

    @Override
    public class_4966 method_26261(int x, int z, class_5539 level, class_7138 random) {
        // The wrapped column is copied first, so Y values outside the overlay range keep its
        // states.
        class_4966 vanilla = vanillaGenerator.method_26261(x, z, level, random);
        VelvezaWorldContext worldContext = context.get();
        if (worldContext == null) return vanilla;
        int minY = level.method_31607();
        class_2680[] states = new class_2680[level.method_31605()];
        for (int index = 0; index < states.length; index++) {
            states[index] = vanilla.method_32892(minY + index);
        }
        Cell cell = worldContext.sample(x, z);
        int target = apiHeight(worldContext, cell, x, z);
        // One is subtracted so the value matches the top-block meaning used by overlayTerrain.
        int vanillaSurface = vanillaGenerator.method_16397(x, z, class_2902.class_2903.field_13194, level, random) - 1;
        int waterSurface = surfaceWaterHeight(cell, target);
        for (int y = Math.max(0, minY); y < level.method_31600(); y++) {
            // Uses the overload without a structure support floor, so structure adaptation is not
            // applied to sampled columns.
            states[y - minY] = overlayState(states[y - minY], y, target, vanillaSurface, waterSurface);
        }
        return new class_4966(minY, states);
    }

    @Override
    public void method_40450(List<String> info, class_7138 random, class_2338 pos) {
        vanillaGenerator.method_40450(info, random, pos);
        VelvezaWorldContext worldContext = context.get();
        if (worldContext != null) {
            Cell cell = worldContext.sample(pos.method_10263(), pos.method_10260());
            // Adds one debug line with terrain, climate, height and, when non-negative, the river
            // water level.
            info.add("Velveza: " + cell.terrain.getName() + " / " + cell.biome.name().toLowerCase()
                + " h=" + worldContext.surfaceHeight(cell)
                + (cell.riverWaterLevel >= 0 ? " river-water=" + cell.riverWaterLevel : ""));
        }
    }

    private VelvezaWorldContext requireContext() {
        VelvezaWorldContext worldContext = context.get();
        if (worldContext == null) {
            throw new IllegalStateException("Velveza generator used before createState bound its seed");
        }
        return worldContext;
    }

    public Optional<VelvezaWorldContext> worldContext() {
        return Optional.ofNullable(context.get());
    }

    public Optional<TerrainSample> sample(int x, int z) {
        VelvezaWorldContext worldContext = context.get();
        if (worldContext == null) return Optional.empty();
        Cell cell = worldContext.sample(x, z);
        return Optional.of(toSample(worldContext, cell, x, z));
    }

    public VelvezaBiomeLocator.Result locateBiome(
        class_2338 origin, class_2960 target, int[] yValues, int sampleSpace, int maxSamples, int maxRadius,
        List<class_2338> previousPositions, class_6544.class_6552 sampler, BooleanSupplier cancelled
    ) {
        return locateBiome(origin, target, yValues, sampleSpace, maxSamples, maxRadius,
            previousPositions, sampler, cancelled, ignored -> {});
    }

    public VelvezaBiomeLocator.Result locateBiome(
        class_2338 origin, class_2960 target, int[] yValues, int sampleSpace, int maxSamples, int maxRadius,
        List<class_2338> previousPositions, class_6544.class_6552 sampler, BooleanSupplier cancelled,
        Consumer<VelvezaBiomeLocator.Progress> progress
    ) {
        // Called only for its check, so searches fail before the seed is bound.
        requireContext();
        return VelvezaBiomeLocator.find(velvezaBiomes, method_12098(), origin, target, yValues,
            sampleSpace, maxSamples, maxRadius, previousPositions, sampler, cancelled, progress);
    }

    /** Closest-biome search over the Velveza biome source. */
    public Pair<class_2338, class_6880<class_1959>> findClosestBiome3d(
        class_2338 origin, int radius, int horizontalStep, int verticalStep, int minBuildHeight,
        int maxBuildHeight, Predicate<class_6880<class_1959>> predicate, class_6544.class_6552 sampler
    ) {
        requireContext();
        // The Y sample list comes from class_3532.method_42117 over the origin Y, minBuildHeight +
        // 1, maxBuildHeight and the vertical step.
        int[] yValues = class_3532.method_42117(origin.method_10264(), minBuildHeight + 1,
            maxBuildHeight, verticalStep).toArray();
        return VelvezaBiomeLocator.findClosest(velvezaBiomes, method_12098(), origin, predicate,
            yValues, horizontalStep, radius, sampler);
    }

    class_2338 spawnSearchCenter() {
        VelvezaWorldContext worldContext = requireContext();
        if (worldContext.engineSettings().world.properties.spawnType == SpawnType.WORLD_ORIGIN) {
            return class_2338.field_10980;
        }
        // The nearest continent centre to (0, 0) comes packed in one long; its left half becomes x
        // and its right half z, with y 0.
        long packed = worldContext.heightmap().getContinent().getNearestCenter(0.0F, 0.0F);
        return new class_2338(PosUtil.unpackLeft(packed), 0, PosUtil.unpackRight(packed));
    }

    boolean isSafeSpawnTerrain(int x, int z) {
        VelvezaWorldContext worldContext = requireContext();
        Cell cell = worldContext.sample(x, z);
        int height = apiHeight(worldContext, cell, x, z);
        return isSafeSpawnCell(cell, height);
    }

    static boolean isSafeSpawnCell(Cell cell, int height) {
        // Accepts heights 65..317 inclusive on non-submerged, non-coast, non-wetland cells with
        // gradient at most 0.68.
        return height >= 65 && height <= 317
            && !cell.terrain.isSubmerged() && !cell.terrain.isCoast()
            && !cell.terrain.isWetland() && cell.gradient <= 0.68F;
    }

    public TerrainSample[] sampleOverview(int resolution, int scale) {
        VelvezaWorldContext worldContext = requireContext();
        Cell[] cells = worldContext.samplePreview(resolution, scale);
        TerrainSample[] result = new TerrainSample[cells.length];
        for (int z = 0; z < resolution; z++) for (int x = 0; x < resolution; x++) {
            // Positions are centred on the origin; resolution 4 and scale 16 give block offsets
            // -32, -16, 0 and 16 on each axis.
            int blockX = (x - resolution / 2) * scale, blockZ = (z - resolution / 2) * scale;
            // Reads cells in the same x + z * resolution order the result array is written in.
            result[x + z * resolution] = toSample(worldContext, cells[x + z * resolution], blockX, blockZ);
        }
        return result;
    }

    private static TerrainSample toSample(VelvezaWorldContext worldContext, Cell cell, int x, int z) {
        return new TerrainSample(x, z, apiHeight(worldContext, cell, x, z), cell.terrain.getName(),
            cell.biome.name().toLowerCase(), cell.temperature, cell.moisture, cell.riverMask,
            cell.gradient, cell.erosion, cell.sediment);
    }

    public VelvezaSettings settingsSnapshot() {
        return settings;
    }

    public boolean allowsTreeAt(int x, int z) {
        VelvezaWorldContext worldContext = context.get();
        // Before binding, every position allows trees; afterwards only river cells refuse them.
        return worldContext == null || !worldContext.sample(x, z).terrain.isRiver();
    }

    /**
     * Lets the river guard reject a jigsaw piece of the checked projection, based on
     * the level its foundation would sit at.
     */
    public boolean rejectsRiverStructurePiece(class_3784 element, class_3341 box) {
        VelvezaWorldContext worldContext = context.get();
        // Only judged when bound, with river protection on, and for elements whose method_16624
        // projection is field_16687.
        if (worldContext == null || !settings.flag("miscellaneous", "riverStructureProtection", true)
            || element.method_16624() != class_3785.class_3786.field_16687) return false;
        // The foundation sits one below the box's minimum Y plus method_19308 of the element.
        int foundationY = box.method_35416() + element.method_19308() - 1;
        return VelvezaRiverStructureGuard.shouldReject(worldContext, box, foundationY);
    }

    /** Lets the river guard reject a valid structure start. */
    public boolean rejectsRiverStructureStart(class_3449 start) {
        VelvezaWorldContext worldContext = context.get();
        // Only starts for which method_16657 returns true are passed to the guard.
        return worldContext != null
            && settings.flag("miscellaneous", "riverStructureProtection", true)
            && start.method_16657()
            && VelvezaRiverStructureGuard.shouldRejectStart(worldContext, start);
    }

    public VelvezaBiomeSource velvezaBiomeSource() {
        return velvezaBiomes;
    }

    public VelvezaChunkGenerator withSettings(VelvezaSettings replacement) {
        // The new generator gets an unbound copy of the biome source and is not bound until its
        // own method_46696 call.
        return new VelvezaChunkGenerator(velvezaBiomes.copyUnbound(), generatorSettings(), replacement);
    }

    /**
     * Height has passed through apiHeight; the remaining fields are copied from the sampled cell.
     */
    public record TerrainSample(
        int x, int z, int height, String terrain, String climate, float temperature, float moisture,
        float river, float gradient, float erosion, float sediment
    ) {}

    /**
     * All Velveza-derived heights go through this. Listeners of TerrainEvent receive the raw
     * surface height and may change it, and their result is clamped to 0..MAX_Y.
     */
    private static int apiHeight(VelvezaWorldContext context, Cell cell, int x, int z) {
        var event = VelvezaApi.post(new VelvezaApi.TerrainEvent(context.seed(), x, z,
            context.surfaceHeight(cell), cell.terrain.getName(), cell.biome.name().toLowerCase(),
            context.snapshot()));
        return class_3532.method_15340(event.height(), 0, VelvezaWorldContext.MAX_Y);
    }
}
