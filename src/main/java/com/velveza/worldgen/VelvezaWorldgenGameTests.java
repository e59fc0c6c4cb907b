/*
 * Runs NeoForge game tests in the velveza namespace that check Velveza's world generation against
 * the running game and against optional mods. Most tests take the overworld generator from the
 * DEFAULT world preset in the registry, cast it to VelvezaChunkGenerator and inspect its biome
 * source or its biomes' feature lists; the Streams contract test uses the test level's live
 * generator instead. Every test tied to an optional mod succeeds at once when ModList reports that
 * mod absent, so the suite passes without it. Three tests catch Throwable, so reflection and
 * class-loading errors become reported failures.
 */
package com.velveza.worldgen;

import com.velveza.compat.VelvezaStreamsReflowingCompatibility;
import com.velveza.data.VelvezaWorldPresets;
import com.velveza.feature.placement.CompatibilityIsolationPlacement;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template names are used exactly as given rather than prefixed with this class name, so every
 * test resolves TEST_TEMPLATE directly in the velveza namespace.
 */
@GameTestHolder("velveza")
@PrefixGameTestTemplate(false)
public final class VelvezaWorldgenGameTests {
    /**
     * Every test uses this placed structure only as a location; no test reads its blocks, and only
     * the Streams contract test uses its origin.
     */
    private static final String TEST_TEMPLATE = "trees/acacia/bush/acacia_bush_1";

    /**
     * All members are static, so the class is never instantiated.
     */
    private VelvezaWorldgenGameTests() {
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void jigsawRiverGuardMixinLoadsAgainstCurrentMinecraft(GameTestHelper helper) {
        // Passing true for initialize loads and initializes the nested Placer class now, so any
        // transformation applied to it happens during this test; such failures usually arrive as
        // an Error rather than an Exception, which is why the catch takes Throwable.
        try {
            Class.forName(
                    "net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement$Placer",
                    true,
                    VelvezaWorldgenGameTests.class.getClassLoader()
            );

            helper.succeed();
        } catch (Throwable error) {
            helper.fail("Velveza jigsaw river guard could not transform Minecraft 1.21.1: " + error);
        }
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void structureBiomeSourceCodecRoundTrips(GameTestHelper helper) {
        // RegistryOps gives the codec this level's registries, so any registry references inside
        // the biome source can be encoded and resolved; plain NbtOps has no registry access.
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, helper.getLevel().registryAccess());
        Registry<WorldPreset> presets = helper.getLevel().registryAccess().registryOrThrow(Registries.WORLD_PRESET);
        // orElseThrow throws if the preset has no overworld stem; this test has no catch, so the
        // exception reaches the framework and fails the test.
        ChunkGenerator presetGenerator = presets.getOrThrow(VelvezaWorldPresets.DEFAULT)
                .overworld()
                .orElseThrow()
                .generator();
        // assertTrue throws when false, so the cast below runs only after the instance check
        // passed.
        helper.assertTrue(presetGenerator instanceof VelvezaChunkGenerator, "Velveza preset has another generator");
        VelvezaChunkGenerator generator = (VelvezaChunkGenerator) presetGenerator;
        BiomeSource structureSource = new VelvezaStructureBiomeSource(generator.velvezaBiomeSource());

        Tag encoded = BiomeSource.CODEC.encodeStart(ops, structureSource).getOrThrow();
        helper.assertTrue(encoded instanceof CompoundTag, "Encoded structure biome source is not an NBT compound");
        // BiomeSource.CODEC dispatches on a type id that it writes under the "type" key, so this
        // checks which registered codec was chosen.
        helper.assertValueEqual(
                ((CompoundTag) encoded).getString("type"),
                "velveza:structure_search",
                "Structure biome-source codec type"
        );

        BiomeSource decoded = BiomeSource.CODEC.parse(ops, encoded).getOrThrow();
        helper.assertTrue(
                decoded instanceof VelvezaStructureBiomeSource,
                "Structure biome-source codec did not restore its runtime view"
        );
        // Only the number of possible biomes is compared, so a decode yielding a different set of
        // the same size would still pass.
        helper.assertValueEqual(
                decoded.possibleBiomes().size(),
                structureSource.possibleBiomes().size(),
                "Structure biome-source possible-biome count"
        );

        helper.succeed();
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE, timeoutTicks = 400)
    public static void biolithPlacementsReachVelvezaWhenPresent(GameTestHelper helper) {
        if (!ModList.get().isLoaded("biolith")) {
            helper.succeed();
            return;
        }

        try {
            RegistryAccess registries = helper.getLevel().registryAccess();
            Registry<WorldPreset> presets = registries.registryOrThrow(Registries.WORLD_PRESET);
            ChunkGenerator presetGenerator = presets.getOrThrow(VelvezaWorldPresets.DEFAULT)
                    .overworld()
                    .orElseThrow()
                    .generator();
            helper.assertTrue(presetGenerator instanceof VelvezaChunkGenerator, "Velveza preset has another generator");
            VelvezaChunkGenerator generator = (VelvezaChunkGenerator) presetGenerator;
            VelvezaBiomeSource source = generator.velvezaBiomeSource();
            // The Optional nested source is required here; if it is empty, orElseThrow throws
            // inside the try and the test fails with that error.
            BiomeSource delegate = source.compatibilityBiomeSource().orElseThrow();
            helper.assertTrue(
                    VelvezaBiolithCompatibility.prepare(delegate, BuiltinDimensionTypes.OVERWORLD),
                    "Biolith could not prepare Velveza's nested biome source"
            );
            // The source refreshes its external biomes before the generator refreshes its per-step
            // features, so the generator's refresh sees the source's updated state.
            source.refreshExternalBiomes();
            generator.refreshFeaturesPerStep();

            // Only installed mods are required; with neither installed the set is empty, both
            // containsAll checks pass trivially and sampling stops before its first sample.
            Set<String> requiredNamespaces = new HashSet<>();
            if (ModList.get().isLoaded("nomansland")) {
                requiredNamespaces.add("nomansland");
            }
            if (ModList.get().isLoaded("abundant_atmosphere")) {
                requiredNamespaces.add("abundant_atmosphere");
            }

            Set<String> catalogued = new HashSet<>();
            source.possibleBiomes().forEach(holder -> holder.unwrapKey().ifPresent(key ->
                    catalogued.add(key.location().getNamespace())));
            helper.assertTrue(
                    catalogued.containsAll(requiredNamespaces),
                    "Velveza did not catalogue every installed Biolith-dependent namespace: " + catalogued
            );

            // The climate sampler is built from the generator's own noise settings and this
            // level's seed, so sampling matches the noise this world's generator would use.
            RandomState randomState = RandomState.create(
                    generator.generatorSettings().value(),
                    registries.lookupOrThrow(Registries.NOISE),
                    helper.getLevel().getSeed()
            );
            // Radius 1024 and step 8 in quart units give 257 by 257, at most 66,049 samples, one
            // every 32 blocks across blocks -4096 to 4096 on each axis.
            Set<String> delegateSelections = sampleNamespaces(
                    delegate,
                    randomState.sampler(),
                    requiredNamespaces,
                    1024,
                    8
            );
            helper.assertTrue(
                    delegateSelections.containsAll(requiredNamespaces),
                    "Biolith's nested source did not select every installed dependent namespace: " + delegateSelections
            );

            // Beyond being catalogued, Abundant Atmosphere must appear among biomes that
            // isDirectPlacement accepts, which the assertion message links to its Biolith
            // addOverworld placement.
            if (ModList.get().isLoaded("abundant_atmosphere")) {
                boolean directAdditionVisible = source.possibleBiomes().stream()
                        .filter(VelvezaBiolithCompatibility::isDirectPlacement)
                        .flatMap(holder -> holder.unwrapKey().stream())
                        .map(key -> key.location().getNamespace())
                        .anyMatch("abundant_atmosphere"::equals);
                helper.assertTrue(
                        directAdditionVisible,
                        "Velveza did not capture Abundant Atmosphere's Biolith addOverworld placement"
                );
            }

            helper.succeed();
        } catch (Throwable error) {
            helper.fail("Biolith compatibility contract failed: " + error);
        }
    }

    // Samples the source on a surface-level quart grid until every required namespace has been seen.
    private static Set<String> sampleNamespaces(
            BiomeSource source,
            Climate.Sampler sampler,
            Set<String> required,
            int radius,
            int step
    ) {
        Set<String> found = new HashSet<>();
        // A quart is four blocks, so block Y 63 becomes quart Y 15 (63 >> 2); every sample uses
        // this single height.
        int surfaceQuartY = QuartPos.fromBlock(63);
        // Both loop conditions recheck containsAll, so sampling stops as soon as every required
        // namespace has been seen instead of finishing the grid.
        for (int quartX = -radius; quartX <= radius && !found.containsAll(required); quartX += step) {
            for (int quartZ = -radius; quartZ <= radius && !found.containsAll(required); quartZ += step) {
                // Biomes whose holder has no registry key are skipped, and namespaces not in the
                // required set are ignored, so the result is always a subset of required.
                source.getNoiseBiome(quartX, surfaceQuartY, quartZ, sampler)
                        .unwrapKey()
                        .map(key -> key.location().getNamespace())
                        .filter(required::contains)
                        .ifPresent(found::add);
            }
        }
        return found;
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void streamsFlowContractUsesVelvezaHydrologyWhenPresent(GameTestHelper helper) {
        // Without Streams Reflowing there is nothing to check, so the test passes at once.
        if (!ModList.get().isLoaded("streamsreflowing")) {
            helper.succeed();
            return;
        }

        try {
            // Loading this class first makes a missing or broken Streams networking class fail the
            // test through the catch below.
            Class.forName(
                    "dev.streamsreflowing.neoforge.net.StreamFlowNet",
                    true,
                    VelvezaWorldgenGameTests.class.getClassLoader()
            );
            // The live generator of the test level is used here, not the preset's, because the
            // adapters are looked up for this ServerLevel.
            ChunkGenerator current = helper.getLevel().getChunkSource().getGenerator();
            // Outside a Velveza level there is no hydrology to compare, so only the presence of
            // the flow-field class is checked.
            if (!(current instanceof VelvezaChunkGenerator generator)) {
                Class.forName(
                        "dev.streamsreflowing.worldgen.RiverFlowFields",
                        true,
                        VelvezaWorldgenGameTests.class.getClassLoader()
                );
                helper.succeed();
                return;
            }

            // Inside a Velveza level a world context is required; if it is absent orElseThrow
            // throws and the catch reports a failure.
            VelvezaWorldContext context = generator.worldContext().orElseThrow();
            Class<?> flowFields = Class.forName(
                    "dev.streamsreflowing.worldgen.RiverFlowFields",
                    true,
                    VelvezaWorldgenGameTests.class.getClassLoader()
            );
            // Both lookups are static methods, hence the null receiver; a null result is treated
            // as an adapter that was never installed.
            Object classifier = flowFields.getMethod("classifierFor", ServerLevel.class).invoke(null, helper.getLevel());
            Object orientation = flowFields.getMethod("orientationFor", ServerLevel.class).invoke(null, helper.getLevel());
            helper.assertTrue(classifier != null, "Streams classifier adapter was not installed");
            helper.assertTrue(orientation != null, "Streams orientation adapter was not installed");

            // absolutePos(BlockPos.ZERO) turns the structure's local origin into world
            // coordinates, so both hydrology sources are asked about the same real column.
            int x = helper.absolutePos(BlockPos.ZERO).getX();
            int z = helper.absolutePos(BlockPos.ZERO).getZ();
            // The adapters are lambdas; their methods are looked up through the functional interface they implement.
            Method classify = classifier.getClass().getInterfaces()[0].getMethod("classify", int.class, int.class);
            Method sample = orientation.getClass().getInterfaces()[0].getMethod("sample", int.class, int.class);
            // The classifier's answer must equal Velveza's own hydrology class for the same
            // column, compared with equals on the boxed values.
            helper.assertValueEqual(
                    classify.invoke(classifier, x, z),
                    context.hydrologyClass(x, z),
                    "Streams hydrology class"
            );
            // The cast assumes sample returns a boxed Double; any other type throws
            // ClassCastException, which the catch reports as a failure.
            helper.assertTrue(
                    Double.isFinite((Double) sample.invoke(orientation, x, z)),
                    "Streams orientation is not finite"
            );
            helper.succeed();
        } catch (Throwable error) {
            helper.fail("Streams Reflowing compatibility contract failed: " + error);
        }
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void streamsFlowFeatureRemainsEnabledForVelvezaWhenPresent(GameTestHelper helper) {
        if (!ModList.get().isLoaded("streamsreflowing")) {
            helper.succeed();
            return;
        }

        // Registry.get returns null for an unknown id, which the assertion below turns into a
        // failure.
        var placedFeatures = helper.getLevel().registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
        var riverFlow = placedFeatures.get(ResourceLocation.fromNamespaceAndPath("streamsreflowing", "river_flow"));
        helper.assertTrue(riverFlow != null, "Streams river-flow placed feature is missing");

        Registry<WorldPreset> presets = helper.getLevel().registryAccess().registryOrThrow(Registries.WORLD_PRESET);
        ChunkGenerator presetGenerator = presets.getOrThrow(VelvezaWorldPresets.DEFAULT)
                .overworld()
                .orElseThrow()
                .generator();
        // Every possible biome's per-step feature lists are flattened and compared by equals
        // against the registered river-flow feature; one match in any biome is enough.
        boolean presentInVelveza = presetGenerator.getBiomeSource().possibleBiomes().stream()
                .flatMap(biome -> biome.value().getGenerationSettings().features().stream())
                .flatMap(HolderSet::stream)
                .anyMatch(holder -> holder.value().equals(riverFlow));
        helper.assertTrue(presentInVelveza, "Streams river-flow feature is absent from Velveza biomes");

        // beginFeature and endFeature bracket the check; the finally block closes the bracket even
        // when the assertion throws.
        VelvezaStreamsReflowingCompatibility.beginFeature(riverFlow);
        try {
            helper.assertFalse(
                    VelvezaStreamsReflowingCompatibility.suppressesStreamsTerrainHooks(),
                    "Velveza disabled the Streams current-only feature"
            );
        } finally {
            VelvezaStreamsReflowingCompatibility.endFeature();
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void wwooFeaturesReachMatchingVelvezaBiomesWhenPresent(GameTestHelper helper) {
        if (!ModList.get().isLoaded("wwoo")) {
            helper.succeed();
            return;
        }

        Registry<Biome> biomes = helper.getLevel().registryAccess().registryOrThrow(Registries.BIOME);
        Registry<WorldPreset> presets = helper.getLevel().registryAccess().registryOrThrow(Registries.WORLD_PRESET);
        ChunkGenerator presetGenerator = presets.getOrThrow(VelvezaWorldPresets.DEFAULT)
                .overworld()
                .orElseThrow()
                .generator();
        // The returned step list is discarded; any exception the sorter throws while ordering
        // these biomes' features propagates and fails the test.
        FeatureSorter.buildFeaturesPerStep(
                List.copyOf(presetGenerator.getBiomeSource().possibleBiomes()),
                holder -> holder.value().getGenerationSettings().features(),
                true
        );

        Biome stoneForest = biomes.getOrThrow(VelvezaBiomeKeys.STONE_FOREST);
        // The features are read from the biome's modifiable info after modification, and only
        // placements marked with CompatibilityIsolationPlacement are checked for a source feature
        // in the wythers namespace.
        boolean hasWwooFeature = stoneForest.modifiableBiomeInfo().get().generationSettings().features().stream()
                .flatMap(HolderSet::stream)
                .map(Holder::value)
                .flatMap(feature -> feature.placement().stream())
                .filter(CompatibilityIsolationPlacement.class::isInstance)
                .map(CompatibilityIsolationPlacement.class::cast)
                .anyMatch(marker -> marker.sourceFeature().getNamespace().equals("wythers"));
        helper.assertTrue(hasWwooFeature, "WWOO loaded but its features were not copied into velveza:stone_forest");
        helper.succeed();
    }
}
