/*
 * Registers the /velveza command tree on a Brigadier dispatcher and implements each subcommand as
 * a static handler over the command source. Most handlers first resolve the world's generator
 * through generator(), which reports an error itself and returns null when the generator is not a
 * VelvezaChunkGenerator. They then read TerrainSample values from it. benchmark and locate run
 * their sampling on CompletableFuture's default async pool and pass their messages back through
 * source.method_9211().execute, so replies are sent through that executor and not from the worker.
 * verify compares sampled terrain with the block states read from chunks and prints a PASS or FAIL
 * line with four hashes, while the preset and debug handlers read PresetRepository and
 * WorldgenProfiler.
 */
package com.velveza.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.velveza.Velveza;
import com.velveza.preset.PresetRepository;
import com.velveza.preset.VelvezaPreset;
import com.velveza.profile.WorldgenProfiler;
import com.velveza.worldgen.VelvezaChunkGenerator;
import com.velveza.worldgen.VelvezaChunkGenerator.TerrainSample;
import com.velveza.worldgen.VelvezaWorldContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_4076;
import net.minecraft.class_7924;

/**
 * Holds the /velveza command tree and its handlers. Each handler returns the command result: 0 for
 * failure or for a precondition that was not met, otherwise 1 or a count.
 */
public final class VelvezaCommands {
    /**
     * Keeps the class static-only; nothing in it creates an instance.
     */
    private VelvezaCommands() {
    }

    /**
     * Builds the whole tree under the literal "velveza". benchmark, verify and debug reset carry a
     * requires(method_9259(2)) check; the other branches have none. Without an argument, benchmark
     * uses 10,000 samples and locate uses radius 4096. Brigadier rejects explicit values outside
     * 100..1,000,000 samples or a radius outside 64..32768 before any handler runs. The locate
     * suggestions are only hints: any single word is accepted and later matched as a substring of
     * terrain names.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("velveza")
                .then(class_2170.method_9247("query").executes(context -> query(context.getSource())))
                .then(class_2170.method_9247("benchmark")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> benchmark(context.getSource(), 10_000))
                        .then(class_2170.method_9244("samples", IntegerArgumentType.integer(100, 1_000_000))
                                .executes(context -> benchmark(context.getSource(), IntegerArgumentType.getInteger(context, "samples")))))
                .then(class_2170.method_9247("data").executes(context -> data(context.getSource())))
                .then(class_2170.method_9247("verify")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> verifyGeneratedWorld(context.getSource())))
                .then(class_2170.method_9247("preset")
                        .then(class_2170.method_9247("list").executes(context -> presetList(context.getSource())))
                        .then(class_2170.method_9247("show")
                                .then(class_2170.method_9244("id", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> suggestPresets(builder))
                                        .executes(context -> presetShow(context.getSource(), StringArgumentType.getString(context, "id"))))))
                .then(class_2170.method_9247("debug")
                        .executes(context -> debug(context.getSource()))
                        .then(class_2170.method_9247("reset")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> debugReset(context.getSource()))))
                .then(class_2170.method_9247("locate")
                        .then(class_2170.method_9244("terrain", StringArgumentType.word())
                                .suggests((context, builder) -> class_2172.method_9253(
                                        new String[] {"mountains", "mountain_chain", "volcano", "river", "lake", "coast", "badlands"}, builder))
                                .executes(context -> locate(context.getSource(), StringArgumentType.getString(context, "terrain"), 4096))
                                .then(class_2170.method_9244("radius", IntegerArgumentType.integer(64, 32768))
                                        .executes(context -> locate(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "terrain"),
                                                IntegerArgumentType.getInteger(context, "radius")))))));
    }

    /**
     * Callers only need to return 0 on null, because the not_velveza message has already been sent
     * here.
     */
    private static VelvezaChunkGenerator generator(class_2168 source) {
        class_2794 generator = source.method_9225().method_14178().method_12129();
        if (generator instanceof VelvezaChunkGenerator velveza) {
            return velveza;
        }
        source.method_9213(class_2561.method_43471("command.velveza.not_velveza"));
        return null;
    }

    private static int query(class_2168 source) {
        VelvezaChunkGenerator generator = generator(source);
        if (generator == null) {
            return 0;
        }
        // Only x and z of this block position are used, because sample() works on columns and
        // supplies the height itself.
        class_2338 pos = class_2338.method_49638(source.method_9222());
        Optional<TerrainSample> sampled = generator.sample(pos.method_10263(), pos.method_10260());
        // An empty sample is reported as not_ready here, while benchmark and verify call
        // orElseThrow and fail instead.
        if (sampled.isEmpty()) {
            source.method_9213(class_2561.method_43471("command.velveza.not_ready"));
            return 0;
        }
        TerrainSample value = sampled.get();
        source.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
                "Velveza x=%d z=%d y=%d terrain=%s climate=%s temp=%.3f moisture=%.3f river=%.3f erosion=%.3f sediment=%.3f",
                value.x(), value.z(), value.height(), value.terrain(), value.climate(), value.temperature(),
                value.moisture(), value.river(), value.erosion(), value.sediment())), false);
        return 1;
    }

    /**
     * Returns 1 as soon as the job is scheduled; the timing line or failure line arrives later as
     * a separate message.
     */
    private static int benchmark(class_2168 source, int samples) {
        VelvezaChunkGenerator generator = generator(source);
        if (generator == null) {
            return 0;
        }
        source.method_9226(() -> class_2561.method_43469("command.velveza.benchmark.started", samples), false);
        // The seed is read on the calling thread, so the worker lambda only touches this long and
        // the generator.
        long seed = source.method_9225().method_8412();
        CompletableFuture.runAsync(() -> {
            // SplitMix64 sequence: state starts at the seed xored with the increment and advances
            // by it each round. mix64's high 32 bits become x and its low 32 bits become z, so
            // points span the whole int range and repeat exactly for the same seed and sample
            // count. That keeps checksums comparable between runs.
            long state = seed ^ 0x9E3779B97F4A7C15L;
            long started = System.nanoTime();
            long checksum = 0L;
            for (int index = 0; index < samples; index++) {
                state += 0x9E3779B97F4A7C15L;
                long mixed = mix64(state);
                int x = (int) (mixed >> 32);
                int z = (int) mixed;
                // An empty sample throws NoSuchElementException, which ends the loop and is
                // reported by the exceptionally handler below.
                TerrainSample sample = generator.sample(x, z).orElseThrow();
                // Rolling base-31 fingerprint over each height and terrain name hash; long
                // overflow just wraps, and the value is only printed in hex.
                checksum = checksum * 31L + sample.height();
                checksum = checksum * 31L + sample.terrain().hashCode();
            }
            // Rate = samples * 1000 / millis; for example 10,000 samples in 250 ms gives 40,000
            // samples/s.
            double millis = (System.nanoTime() - started) / 1_000_000.0;
            // Copied into an effectively final local because the reply lambda cannot capture the
            // reassigned checksum.
            long finalChecksum = checksum;
            source.method_9211().execute(() -> source.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
                    "Velveza benchmark: %,d samples in %.2f ms (%.0f samples/s), checksum=%016x",
                    samples, millis, samples * 1_000.0 / millis, finalChecksum)), false));
        }).exceptionally(error -> {
            // An exception thrown in runAsync reaches here wrapped in a CompletionException, whose
            // message holds the cause's class name and message.
            source.method_9211().execute(() -> source.method_9213(class_2561.method_43470(
                    "Velveza benchmark failed: " + error.getMessage())));
            return null;
        });
        return 1;
    }

    /**
     * Counts identifiers whose namespace is "velveza" in three sources: two lists of keys under
     * method_30349() and one stream from method_14183().method_44226().
     */
    private static int data(class_2168 source) {
        long customBiomes = source.method_9225().method_30349().method_30530(class_7924.field_41236).method_10235().stream()
                .filter(id -> id.method_12836().equals("velveza"))
                .count();
        long templates = source.method_9225().method_14183().method_44226()
                .filter(id -> id.method_12836().equals("velveza"))
                .count();
        long configured = source.method_9225().method_30349().method_30530(class_7924.field_41239).method_10235().stream()
                .filter(id -> id.method_12836().equals("velveza"))
                .count();
        source.method_9226(() -> class_2561.method_43470("Velveza data: " + customBiomes + " biomes, "
                + configured + " configured features, " + templates + " NBT templates"), false);
        // Only the first and second counts decide the result, and each must match exactly; the
        // configured count is shown but never checked.
        return customBiomes == 17 && templates == 101 ? 1 : 0;
    }

    /**
     * Picks the highest and lowest sampled columns, reads the real chunks there, and scans the 5
     * by 5 chunks around the peak. It returns 1 only when all pass conditions below hold, and 0
     * with an error line otherwise.
     */
    private static int verifyGeneratedWorld(class_2168 source) {
        VelvezaChunkGenerator generator = generator(source);
        if (generator == null) {
            return 0;
        }
        TerrainSample[] overview = generator.sampleOverview(65, 128);
        TerrainSample highest = null;
        // Overview heights only rank candidates: each of the 24 tallest is sampled exactly, and
        // the highest exact result wins. Ties keep the first one found.
        for (TerrainSample candidate : Arrays.stream(overview)
                .sorted(Comparator.comparingInt(TerrainSample::height).reversed())
                .limit(24)
                .toList()) {
            TerrainSample exact = generator.sample(candidate.x(), candidate.z()).orElseThrow();
            if (highest == null || exact.height() > highest.height()) {
                highest = exact;
            }
        }
        // Refines around the first winner on a 17 by 17 grid: 384 blocks per axis in steps of 24
        // gives 17 points, so 289 samples. The centre stays fixed at the first winner, and only
        // strictly higher samples replace it.
        if (highest != null) {
            int centerX = highest.x();
            int centerZ = highest.z();
            for (int z = centerZ - 192; z <= centerZ + 192; z += 24) {
                for (int x = centerX - 192; x <= centerX + 192; x += 24) {
                    TerrainSample exact = generator.sample(x, z).orElseThrow();
                    if (exact.height() > highest.height()) {
                        highest = exact;
                    }
                }
            }
        }
        // highest stays null only when the overview array is empty.
        if (highest == null) {
            source.method_9213(class_2561.method_43470("Velveza verification FAIL: terrain context returned no samples"));
            return 0;
        }

        class_3218 level = source.method_9225();
        // These chunk coordinates centre the 5 by 5 scan below, whose block origin for each chunk
        // is the chunk coordinate shifted left by 4.
        int peakChunkX = class_4076.method_18675(highest.x());
        int peakChunkZ = class_4076.method_18675(highest.z());
        class_2818 peakChunk = level.method_8497(peakChunkX, peakChunkZ);
        // The chunk's height is already the top block's Y. The mask turns the world coordinate into
        // a local one, negatives included: x = -1 becomes 15.
        int generatedPeak = peakChunk.method_12005(class_2902.class_2903.field_13202, highest.x() & 15, highest.z() & 15);
        // Same two-step search for the lowest column under SEA_LEVEL. The exact sample must itself
        // be under SEA_LEVEL, so ocean stays null when none qualifies, and that alone makes the
        // run fail.
        TerrainSample ocean = null;
        for (TerrainSample candidate : Arrays.stream(overview)
                .filter(sample -> sample.height() < VelvezaWorldContext.SEA_LEVEL)
                .sorted(Comparator.comparingInt(TerrainSample::height))
                .limit(24)
                .toList()) {
            TerrainSample exact = generator.sample(candidate.x(), candidate.z()).orElseThrow();
            if (exact.height() < VelvezaWorldContext.SEA_LEVEL && (ocean == null || exact.height() < ocean.height())) {
                ocean = exact;
            }
        }

        // These four counters only ever see blocks with y below 0 in the 25 scanned chunks.
        long deepslate = 0L;
        long caveAir = 0L;
        long aquifer = 0L;
        long ores = 0L;
        long oceanAirLeaks = 0L;
        // FNV-1a hashes over the block states around the peak
        long fullHash = 0xCBF29CE484222325L;
        // All four hashes start from the same FNV offset basis. terrainHash folds in only category
        // codes up to the sampled surface, while belowHash and aboveHash split fullHash's input at
        // y = 0.
        long terrainHash = 0xCBF29CE484222325L;
        long belowHash = 0xCBF29CE484222325L;
        long aboveHash = 0xCBF29CE484222325L;
        // One mutable position is reset before every read, in both the peak scan and the ocean
        // scan.
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Loop order is z chunk, x chunk, y, local z, local x. Every hash depends on this order,
        // so changing any nesting changes all printed hashes.
        for (int chunkZ = peakChunkZ - 2; chunkZ <= peakChunkZ + 2; chunkZ++) {
            for (int chunkX = peakChunkX - 2; chunkX <= peakChunkX + 2; chunkX++) {
                class_2818 chunk = level.method_8497(chunkX, chunkZ);
                int minX = chunkX << 4;
                int minZ = chunkZ << 4;
                // Surface heights are cached once per chunk and indexed localX + localZ * 16;
                // localX 3, localZ 2 gives index 35. The y loop reuses them instead of sampling
                // per block.
                int[] terrainSurfaces = new int[256];
                for (int localZ = 0; localZ < 16; localZ++) {
                    for (int localX = 0; localX < 16; localX++) {
                        terrainSurfaces[localX + localZ * 16] = generator.sample(minX + localX, minZ + localZ)
                                .orElseThrow()
                                .height();
                    }
                }
                // MIN_Y and MAX_Y are both included, so every column is read over the full height.
                for (int y = VelvezaWorldContext.MIN_Y; y <= VelvezaWorldContext.MAX_Y; y++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        for (int localX = 0; localX < 16; localX++) {
                            pos.method_10103(minX + localX, y, minZ + localZ);
                            class_2680 state = chunk.method_8320(pos);
                            // The int id is widened with a 32-bit mask so a negative id cannot
                            // sign-extend into the high word; the product with the FNV prime then
                            // wraps in 64 bits.
                            fullHash ^= class_2248.method_9507(state) & 0xFFFF_FFFFL;
                            fullHash *= 0x100000001B3L;
                            // A block counts toward terrainHash when its y is at or below the
                            // column's sampled surface, the surface block included.
                            if (y <= terrainSurfaces[localX + localZ * 16]) {
                                terrainHash ^= terrainCategory(state);
                                terrainHash *= 0x100000001B3L;
                            }
                            // Each block feeds exactly one of belowHash and aboveHash.
                            if (y < 0) {
                                belowHash ^= class_2248.method_9507(state) & 0xFFFF_FFFFL;
                                belowHash *= 0x100000001B3L;
                            } else {
                                aboveHash ^= class_2248.method_9507(state) & 0xFFFF_FFFFL;
                                aboveHash *= 0x100000001B3L;
                            }
                            if (y >= 0) {
                                continue;
                            }
                            // One block may raise several counters; each counter only has to be
                            // above zero to pass.
                            if (state.method_27852(class_2246.field_28888)) {
                                deepslate++;
                            }
                            if (state.method_26215()) {
                                caveAir++;
                            }
                            if (!state.method_26227().method_15769()) {
                                aquifer++;
                            }
                            if (isOre(state)) {
                                ores++;
                            }
                        }
                    }
                }
            }
        }

        // In the ocean sample's chunk, every column whose sampled surface is below SEA_LEVEL is
        // checked from max(0, surface - 24) up to surface. For surface 40 that is y 16..40, 25
        // blocks; for surface 10 it is y 0..10. Each block there for which method_26215 is true
        // adds a leak.
        if (ocean != null) {
            int oceanChunkX = class_4076.method_18675(ocean.x());
            int oceanChunkZ = class_4076.method_18675(ocean.z());
            class_2818 oceanChunk = level.method_8497(oceanChunkX, oceanChunkZ);
            int minX = oceanChunkX << 4;
            int minZ = oceanChunkZ << 4;
            for (int localZ = 0; localZ < 16; localZ++) {
                for (int localX = 0; localX < 16; localX++) {
                    int surface = generator.sample(minX + localX, minZ + localZ).orElseThrow().height();
                    if (surface >= VelvezaWorldContext.SEA_LEVEL) {
                        continue;
                    }
                    for (int y = Math.max(0, surface - 24); y <= surface; y++) {
                        pos.method_10103(minX + localX, y, minZ + localZ);
                        if (oceanChunk.method_8320(pos).method_26215()) {
                            oceanAirLeaks++;
                        }
                    }
                }
            }
        }

        // Both the sampled peak and the chunk's own height must exceed 255. All four underground
        // counters must be nonzero, an ocean column must exist, and it must have no leaks.
        boolean passed = highest.height() > 255
                && generatedPeak > 255
                && deepslate > 0L && caveAir > 0L && aquifer > 0L && ores > 0L
                && ocean != null && oceanAirLeaks == 0L;
        // When no ocean was found the report prints 0 for both coordinates; passed is already
        // false in that case.
        int oceanX = ocean == null ? 0 : ocean.x();
        int oceanZ = ocean == null ? 0 : ocean.z();
        // The world seed is printed with the hashes so two reports can be compared for the same
        // seed.
        String result = String.format(Locale.ROOT,
                "Velveza verification %s: world_seed=%d peak_x=%d peak_z=%d sampled_peak=%d generated_peak=%d ocean_x=%d ocean_z=%d ocean_air_leaks=%d deepslate=%d cave_air=%d aquifer=%d ores=%d terrain_hash=%016x full_hash=%016x below_hash=%016x above_hash=%016x",
                passed ? "PASS" : "FAIL", level.method_8412(), highest.x(), highest.z(), highest.height(), generatedPeak,
                oceanX, oceanZ, oceanAirLeaks, deepslate, caveAir, aquifer, ores, terrainHash, fullHash, belowHash, aboveHash);
        // A pass goes to method_9226 and the info log; a fail goes to method_9213 and the error
        // log, with the same text.
        if (passed) {
            source.method_9226(() -> class_2561.method_43470(result), false);
            Velveza.LOGGER.info(result);
            return 1;
        }
        source.method_9213(class_2561.method_43470(result));
        Velveza.LOGGER.error(result);
        return 0;
    }

    /**
     * True when the state carries any one of the eight tags checked here.
     */
    private static boolean isOre(class_2680 state) {
        return state.method_26164(class_3481.field_29193)
                || state.method_26164(class_3481.field_29195)
                || state.method_26164(class_3481.field_28988)
                || state.method_26164(class_3481.field_23062)
                || state.method_26164(class_3481.field_28990)
                || state.method_26164(class_3481.field_28991)
                || state.method_26164(class_3481.field_28989)
                || state.method_26164(class_3481.field_29194);
    }

    /**
     * Collapses a state to four codes: 0 when method_26215 is true, 2 and 3 for the two blocks
     * named here, 1 for anything else. terrainHash therefore changes only when a block moves
     * between these classes.
     */
    private static int terrainCategory(class_2680 state) {
        if (state.method_26215()) {
            return 0;
        }
        if (state.method_27852(class_2246.field_10382)) {
            return 2;
        }
        if (state.method_27852(class_2246.field_10164)) {
            return 3;
        }
        return 1;
    }

    /**
     * Returns the preset count, so an empty repository lists nothing and yields 0. A null
     * repository also returns 0, with no message at all.
     */
    private static int presetList(class_2168 source) {
        PresetRepository repository = Velveza.presets();
        if (repository == null) {
            return 0;
        }
        try {
            Map<String, VelvezaPreset> presets = repository.loadAll();
            source.method_9226(() -> class_2561.method_43470("Velveza presets: " + String.join(", ", presets.keySet())), false);
            return presets.size();
        } catch (IOException error) {
            source.method_9213(class_2561.method_43470("Could not list presets: " + error.getMessage()));
            return 0;
        }
    }

    /**
     * The id is a greedy string, so it may contain spaces and is passed to find unchanged.
     */
    private static int presetShow(class_2168 source, String id) {
        PresetRepository repository = Velveza.presets();
        if (repository == null) {
            return 0;
        }
        try {
            Optional<VelvezaPreset> preset = repository.find(id);
            if (preset.isEmpty()) {
                source.method_9213(class_2561.method_43470("Unknown preset: " + id));
                return 0;
            }
            VelvezaPreset value = preset.get();
            source.method_9226(() -> class_2561.method_43470(value.displayName() + " — " + value.description()
                    + (value.readOnly() ? " [read-only]" : "")), false);
            return 1;
        } catch (IOException error) {
            source.method_9213(class_2561.method_43470("Could not read preset: " + error.getMessage()));
            return 0;
        }
    }

    /**
     * Calls loadAll on every suggestion request; a null repository or an IOException yields an
     * empty suggestion list instead of an error.
     */
    private static CompletableFuture<Suggestions> suggestPresets(SuggestionsBuilder builder) {
        PresetRepository repository = Velveza.presets();
        if (repository == null) {
            return builder.buildFuture();
        }
        try {
            return class_2172.method_9265(repository.loadAll().keySet(), builder);
        } catch (IOException ignored) {
            return builder.buildFuture();
        }
    }

    /**
     * Sends one line per profiler stage and returns the stage count; an empty snapshot sends one
     * message and still returns 1.
     */
    private static int debug(class_2168 source) {
        List<WorldgenProfiler.StageSnapshot> snapshot = WorldgenProfiler.snapshot();
        if (snapshot.isEmpty()) {
            source.method_9226(() -> class_2561.method_43471("command.velveza.debug.empty"), false);
            return 1;
        }
        for (WorldgenProfiler.StageSnapshot stage : snapshot) {
            source.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
                    "%s: count=%d avg=%.3fms max=%.3fms total=%.1fms",
                    stage.stage(), stage.count(), stage.averageMillis(), stage.maxMillis(), stage.totalMillis())), false);
        }
        return snapshot.size();
    }

    private static int debugReset(class_2168 source) {
        WorldgenProfiler.reset();
        source.method_9226(() -> class_2561.method_43471("command.velveza.debug.reset"), true);
        return 1;
    }

    /**
     * The origin is read on the calling thread before the async search starts. The handler returns
     * 1 at once, and the outcome arrives later.
     */
    private static int locate(class_2168 source, String terrain, int radius) {
        VelvezaChunkGenerator generator = generator(source);
        if (generator == null) {
            return 0;
        }
        class_2338 origin = class_2338.method_49638(source.method_9222());
        source.method_9226(() -> class_2561.method_43469("command.velveza.locate.started", terrain, radius), false);
        // Because exceptionally is chained after thenAccept, it catches failures from
        // locateTerrain and from scheduling the reply. Errors inside the reply lambda run later on
        // the executor and do not reach it.
        CompletableFuture.supplyAsync(() -> locateTerrain(generator, origin, terrain, radius))
                .thenAccept(found -> source.method_9211().execute(() -> {
                    if (found == null) {
                        source.method_9213(class_2561.method_43470("No terrain '" + terrain + "' found within " + radius + " blocks"));
                    } else {
                        source.method_9226(() -> class_2561.method_43470("Nearest " + terrain + ": "
                                + found.method_10263() + " " + found.method_10264() + " " + found.method_10260()), false);
                    }
                }))
                .exceptionally(error -> {
                    source.method_9211().execute(() -> source.method_9213(
                            class_2561.method_43470("Locate failed: " + error.getMessage())));
                    return null;
                });
        return 1;
    }

    /**
     * Grid search in steps of 64 blocks, starting at -radius on each axis, that keeps points
     * inside the circle and closer than the current best. With radius 4096 the grid has 129 by 129
     * points and includes the origin. With radius 100 the offsets are -100, -36, 28 and 92, so the
     * origin itself is never sampled. Matching is a case-insensitive substring test on the terrain
     * name, and the returned y is the sampled height.
     */
    private static class_2338 locateTerrain(VelvezaChunkGenerator generator, class_2338 origin, String requested, int radius) {
        String needle = requested.toLowerCase(Locale.ROOT);
        int step = 64;
        TerrainSample closest = null;
        long closestDistance = Long.MAX_VALUE;
        for (int dz = -radius; dz <= radius; dz += step) {
            for (int dx = -radius; dx <= radius; dx += step) {
                // Long arithmetic is required: at radius 32768 each square is 2^30, and two of
                // them reach 2^31, which would overflow an int.
                long distance = (long) dx * dx + (long) dz * dz;
                // Points at or beyond the best distance are skipped before sampling, so ties keep
                // the first match in scan order and later samples are saved.
                if (distance > (long) radius * radius || distance >= closestDistance) {
                    continue;
                }
                TerrainSample sample = generator.sample(origin.method_10263() + dx, origin.method_10260() + dz).orElse(null);
                if (sample != null && sample.terrain().toLowerCase(Locale.ROOT).contains(needle)) {
                    closest = sample;
                    closestDistance = distance;
                }
            }
        }
        return closest == null ? null : new class_2338(closest.x(), closest.height(), closest.z());
    }

    // SplitMix64 finalizer
    private static long mix64(long value) {
        // Xor-shift and multiply rounds with odd constants are each invertible, so distinct inputs
        // always give distinct 64-bit outputs.
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
