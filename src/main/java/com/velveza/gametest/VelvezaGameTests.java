/*
 * Runs in-game checks against a live server level to confirm the mod's world generation is wired
 * up. The checks cover: dynamic registries hold its biomes, structures and placed features; the
 * chunk generator codec keeps the climate biome-source type and recovers it from an older wrapped
 * save; NBT templates load and place; and the preset generator reports the expected height range
 * and aquifer picker. Each test is a static method the GameTest framework calls with a helper
 * bound to the shared template. Each test reads the level's registry access or writes blocks
 * around helper-derived absolute positions, and asserts with messages; every passing path ends in
 * succeed. Feature placements use fixed seeds so a run repeats exactly. No state is shared between
 * tests beyond the template name, so they can run in any order.
 */
package com.velveza.gametest;

import com.google.gson.JsonObject;
import com.velveza.data.VelvezaStoneFeatures;
import com.velveza.data.VelvezaTemplateFeatures;
import com.velveza.data.VelvezaWorldPresets;
import com.velveza.feature.NbtTemplateConfiguration;
import com.velveza.feature.NbtTemplateFeature;
import com.velveza.feature.TemplateCatalog;
import com.velveza.feature.VelvezaFeatureRegistries;
import com.velveza.feature.placement.FastPoissonPlacement;
import com.velveza.feature.placement.VelvezaContextFilter;
import com.velveza.mixin.accessor.NoiseBasedChunkGeneratorAccessor;
import com.velveza.worldgen.VelvezaBiomeKeys;
import com.velveza.worldgen.VelvezaBiomeSource;
import com.velveza.worldgen.VelvezaChunkGenerator;
import com.velveza.worldgen.VelvezaSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.structure.BuiltinStructureSets;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("velveza")
@PrefixGameTestTemplate(false)
public final class VelvezaGameTests {
    /**
     * Every test uses this small structure only as its arena. Tests that place features build
     * their own ground inside it, so the bush's blocks don't decide their results.
     */
    private static final String TEST_TEMPLATE = "trees/acacia/bush/acacia_bush_1";

    /**
     * Private so the holder is never instantiated; the framework only calls the static methods.
     */
    private VelvezaGameTests() {
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void dynamicRegistriesContainAllVelvezaBiomes(GameTestHelper helper) {
        // Reads the server's dynamic registry, so biomes added by data packs are counted, not just
        // compiled-in keys.
        Registry<Biome> biomes = helper.getLevel().registryAccess().registryOrThrow(Registries.BIOME);
        // The expected count is fixed, so adding or removing a Velveza biome key means updating 17
        // here.
        helper.assertValueEqual(VelvezaBiomeKeys.ALL.size(), 17, "Velveza biome key count");

        // Each key is checked separately so a failure names the exact missing biome id.
        for (ResourceKey<Biome> key : VelvezaBiomeKeys.ALL) {
            helper.assertTrue(biomes.containsKey(key.location()), "Missing biome " + key.location());
        }

        Registry<Structure> structures = helper.getLevel().registryAccess().registryOrThrow(Registries.STRUCTURE);
        helper.assertTrue(structures.containsKey(BuiltinStructures.ANCIENT_CITY), "Missing ancient city structure");
        helper.assertTrue(structures.containsKey(BuiltinStructures.TRAIL_RUINS), "Missing trail ruins structure");
        helper.assertTrue(structures.containsKey(BuiltinStructures.TRIAL_CHAMBERS), "Missing trial chambers structure");
        // Passes only if at least one biome in the structure's allowed set carries the ocean tag;
        // an empty or all-land biome set fails.
        helper.assertTrue(structures.getOrThrow(BuiltinStructures.OCEAN_RUIN_COLD).biomes().stream()
                .anyMatch(biome -> biome.is(BiomeTags.IS_OCEAN)),
                "Cold ocean ruins must retain their aquatic biome classification");
        helper.assertTrue(structures.getOrThrow(BuiltinStructures.OCEAN_RUIN_WARM).biomes().stream()
                .anyMatch(biome -> biome.is(BiomeTags.IS_OCEAN)),
                "Warm ocean ruins must retain their aquatic biome classification");

        // A structure is generated only through a structure set that carries its placement, so the
        // three sets are checked in addition to the structures themselves.
        Registry<StructureSet> structureSets =
                helper.getLevel().registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        helper.assertTrue(structureSets.containsKey(BuiltinStructureSets.ANCIENT_CITIES),
                "Missing ancient city placement");
        helper.assertTrue(structureSets.containsKey(BuiltinStructureSets.TRAIL_RUINS),
                "Missing trail ruins placement");
        helper.assertTrue(structureSets.containsKey(BuiltinStructureSets.TRIAL_CHAMBERS),
                "Missing trial chamber placement");
        helper.succeed();
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void generatorCodecPersistsAndRecoversVelvezaBiomeSource(GameTestHelper helper) {
        // The wrapper class is looked up by name. When it is not on the classpath, the test passes
        // at once because there is no wrapped source to exercise.
        final Class<?> wrapperType;
        try {
            wrapperType = Class.forName("dev.worldgen.lithostitched.impl.worldgen.biomeinjector.internal.InjectorBiomeSource");
        } catch (ClassNotFoundException ignored) {
            helper.succeed();
            return;
        }

        // Registry-aware NBT ops let the codec write and resolve registry references, such as
        // biome holders, by id rather than failing on them.
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, helper.getLevel().registryAccess());
        Registry<WorldPreset> presets = helper.getLevel().registryAccess().registryOrThrow(Registries.WORLD_PRESET);
        // orElseThrow fails the test if the preset defines no overworld dimension.
        ChunkGenerator presetGenerator = presets.getOrThrow(VelvezaWorldPresets.DEFAULT)
                .overworld().orElseThrow().generator();
        helper.assertTrue(presetGenerator instanceof VelvezaChunkGenerator, "Velveza preset has another generator");
        VelvezaChunkGenerator nativeGenerator = (VelvezaChunkGenerator) presetGenerator;
        final ChunkGenerator current;
        try {
            // Calls the wrapper's constructor that takes one BiomeSource to wrap the preset's
            // native source. It then builds a new generator with the same generator settings and
            // settings snapshot, so only the biome source differs from the preset.
            BiomeSource wrapper = (BiomeSource) wrapperType.getConstructor(BiomeSource.class)
                    .newInstance(nativeGenerator.getBiomeSource());
            current = new VelvezaChunkGenerator(wrapper, nativeGenerator.generatorSettings(),
                    nativeGenerator.settingsSnapshot());
        } catch (ReflectiveOperationException error) {
            helper.fail("Could not construct Lithostitched regression wrapper: " + error);
            return;
        }

        // The encoded type must still be velveza:climate even though the live source is wrapped,
        // so saves never depend on the injector type.
        Tag encoded = ChunkGenerator.CODEC.encodeStart(ops, current).getOrThrow();
        helper.assertTrue(encoded instanceof CompoundTag, "Encoded generator is not an NBT compound");
        // Copying detaches the compound, so the biome_source swap below edits a private tree
        // rather than the codec's output.
        CompoundTag stable = ((CompoundTag) encoded).copy();
        helper.assertValueEqual(stable.getCompound("biome_source").getString("type"), "velveza:climate",
                "Persisted Velveza biome-source type");

        // Builds a biome_source compound shaped like an older save: the injector type with a
        // multi_noise overworld delegate. It replaces the encoded source, leaving every other
        // generator field as encoded.
        CompoundTag legacyWrapper = new CompoundTag();
        legacyWrapper.putString("type", "lithostitched:injector");
        CompoundTag legacyDelegate = new CompoundTag();
        legacyDelegate.putString("type", "minecraft:multi_noise");
        legacyDelegate.putString("preset", "minecraft:overworld");
        legacyWrapper.put("delegate", legacyDelegate);
        stable.put("biome_source", legacyWrapper);

        // Decoding that save must fall back to the Velveza climate source and still offer every
        // Velveza biome.
        ChunkGenerator recovered = ChunkGenerator.CODEC.parse(ops, stable).getOrThrow();
        // Decoding must yield the mod's own biome source type, not the injector or a plain
        // multi-noise source.
        helper.assertTrue(recovered.getBiomeSource() instanceof VelvezaBiomeSource,
                "Legacy Lithostitched save did not recover velveza:climate");
        for (ResourceKey<Biome> key : VelvezaBiomeKeys.ALL) {
            helper.assertTrue(recovered.getBiomeSource().possibleBiomes().stream().anyMatch(holder -> holder.is(key)),
                    "Recovered source is missing " + key.location());
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void allUpstreamNbtTemplatesLoadThroughStructureManager(GameTestHelper helper) {
        // listTemplates spans all namespaces and folders; the two filters keep only mod templates
        // whose path begins with trees/ or mushrooms/.
        long count = helper.getLevel().getStructureManager().listTemplates()
                .filter(id -> id.getNamespace().equals("velveza"))
                .filter(id -> id.getPath().startsWith("trees/") || id.getPath().startsWith("mushrooms/"))
                .count();
        // Counts only velveza templates under trees/ or mushrooms/; adding or removing such an NBT
        // file changes the expected 101.
        helper.assertValueEqual(count, 101L, "Loaded Velveza NBT template count");
        helper.succeed();
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void contextualPlacedFeaturesDecodeFromDynamicRegistries(GameTestHelper helper) {
        Registry<PlacedFeature> placements = helper.getLevel().registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
        // Every catalog definition must have a registered placed feature, or getOrThrow fails. Its
        // modifiers must include both a Fast Poisson placement and the context filter; their order
        // in the list is not checked.
        for (TemplateCatalog.Definition definition : TemplateCatalog.load()) {
            PlacedFeature placed = placements.getOrThrow(VelvezaTemplateFeatures.placedKey(definition));
            helper.assertTrue(placed.placement().stream().anyMatch(FastPoissonPlacement.class::isInstance),
                    definition.id() + " lacks Fast Poisson placement");
            helper.assertTrue(placed.placement().stream().anyMatch(VelvezaContextFilter.class::isInstance),
                    definition.id() + " lacks Velveza context filtering");
        }

        // These two stone placements are not in the template catalog. Only the context filter is
        // required for them; Poisson placement is not asserted.
        for (net.minecraft.resources.ResourceKey<PlacedFeature> key : java.util.List.of(
                VelvezaStoneFeatures.SMALL_PLACED,
                VelvezaStoneFeatures.LARGE_PLACED)) {
            PlacedFeature placed = placements.getOrThrow(key);
            helper.assertTrue(placed.placement().stream().anyMatch(VelvezaContextFilter.class::isInstance),
                    key.location() + " lacks Velveza context filtering");
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void proceduralStoneFormationPlacesOnNaturalGround(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Relative (20, 3, 20) inside the test arena is converted to world coordinates once, and
        // all offsets below are taken from it.
        BlockPos origin = helper.absolutePos(new BlockPos(20, 3, 20));
        // Clears a 13 by 13 column from origin height up 12 blocks and lays stone one block below,
        // so the feature sees open air over natural ground. Flag 3 notifies neighbours and syncs
        // clients.
        for (int dz = -6; dz <= 6; dz++) {
            for (int dx = -6; dx <= 6; dx++) {
                level.setBlock(origin.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
                for (int y = 0; y <= 12; y++) {
                    level.setBlock(origin.offset(dx, y, dz), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // Calls the feature's place method directly with the small configuration and a fixed seed,
        // bypassing placement modifiers, so the same formation is attempted on every run.
        boolean placed = VelvezaFeatureRegistries.STONE_FORMATION.get().place(VelvezaStoneFeatures.smallConfiguration(),
                level, level.getChunkSource().getGenerator(), RandomSource.create(23455122659296847L), origin);
        helper.assertTrue(placed, "Procedural Stone Forest formation did not place");
        long blocks = 0;
        // Scans the cleared box, 13 × 13 × 13 = 2197 positions, counting every non-air block. Only
        // blocks inside this box count toward the minimum.
        for (int dz = -6; dz <= 6; dz++) {
            for (int dx = -6; dx <= 6; dx++) {
                for (int y = 0; y <= 12; y++) {
                    if (!level.getBlockState(origin.offset(dx, y, dz)).isAir()) {
                        blocks++;
                    }
                }
            }
        }
        // A true return value alone is not enough; at least 8 solid blocks must actually appear.
        helper.assertTrue(blocks >= 8, "Procedural formation was unexpectedly empty");
        helper.succeed();
    }

    /**
     * Places one template per catalog family in a single tick; the raised timeout only widens the
     * tick limit for the run.
     */
    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE, timeoutTicks = 400)
    public static void everyTemplateFamilyPlacesARepresentative(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        NbtTemplateFeature feature = VelvezaFeatureRegistries.NBT_TEMPLATE.get();
        java.util.List<TemplateCatalog.Definition> definitions = TemplateCatalog.load();
        for (int index = 0; index < definitions.size(); index++) {
            TemplateCatalog.Definition definition = definitions.get(index);
            // Lays families on a grid six wide, 32 blocks apart. For example, index 7 gives x = 2
            // + 1·32 = 34 and z = 2 + 1·32 = 34. The 31-wide pads never touch their neighbours.
            int x = 2 + (index % 6) * 32;
            int z = 2 + (index / 6) * 32;
            BlockPos origin = helper.absolutePos(new BlockPos(x, 2, z));
            for (int dz = -15; dz <= 15; dz++) {
                for (int dx = -15; dx <= 15; dx++) {
                    // A 31 by 31 dirt pad one block below the origin, centred on it, gives each
                    // template solid ground to anchor to.
                    level.setBlock(origin.offset(dx, -1, dz), Blocks.DIRT.defaultBlockState(), 3);
                }
            }
            // Offsetting the seed by the index gives each family its own but repeatable random
            // draw; a false return fails the test with the family id.
            boolean placed = feature.place(new NbtTemplateConfiguration(definition.paths(), definition.extendBase(), false),
                    level, generator, RandomSource.create(23720117913341519L + index), origin);
            helper.assertTrue(placed, "Could not place template family " + definition.id());
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void nbtTreesRefuseToUseAnotherTreeAsGround(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // Looks up the oak_small family; orElseThrow fails the test if the catalog lacks it.
        TemplateCatalog.Definition definition = TemplateCatalog.load().stream()
                .filter(value -> value.id().equals("oak_small"))
                .findFirst()
                .orElseThrow();
        BlockPos origin = helper.absolutePos(new BlockPos(20, 3, 20));
        // Clears the origin and the block above, then puts an oak log beneath, so the only
        // available ground is another tree's log.
        level.setBlock(origin, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(origin.above(), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(origin.below(), Blocks.OAK_LOG.defaultBlockState(), 3);
        boolean placed = VelvezaFeatureRegistries.NBT_TEMPLATE.get().place(
                new NbtTemplateConfiguration(definition.paths(), definition.extendBase(), false),
                level, generator, RandomSource.create(23720117913341519L), origin);
        // The test passes only when place reports failure; any placement on the log fails it.
        helper.assertTrue(!placed, "An NBT tree was allowed to anchor on another log");
        helper.succeed();
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void modernVerticalProfileIsAvailable(GameTestHelper helper) {
        ChunkGenerator generator = helper.getLevel().registryAccess().registryOrThrow(Registries.WORLD_PRESET)
                .getOrThrow(VelvezaWorldPresets.DEFAULT).overworld().orElseThrow().generator();
        // Maximum Y is derived as minY + depth − 1; with −64 and a depth of 384, that is 319.
        helper.assertValueEqual(-64, generator.getMinY(), "Velveza minimum Y");
        helper.assertValueEqual(319, generator.getMinY() + generator.getGenDepth() - 1, "Velveza maximum Y");
        helper.assertValueEqual(63, generator.getSeaLevel(), "Velveza sea level");
        // The test level itself must also span these heights, or later placement tests could not
        // reach negative Y.
        helper.assertTrue(helper.getLevel().getMinBuildHeight() <= -64,
                "GameTest world lacks negative Y");
        helper.assertTrue(helper.getLevel().getMaxBuildHeight() >= 320,
                "GameTest world lacks the modern ceiling");
        helper.succeed();
    }

    @GameTest(templateNamespace = "velveza", template = TEST_TEMPLATE)
    public static void velvezaGeneratorInstallsTheSelectedAquiferProfile(GameTestHelper helper) {
        Registry<WorldPreset> presets = helper.getLevel().registryAccess().registryOrThrow(Registries.WORLD_PRESET);
        ChunkGenerator presetGenerator = presets.getOrThrow(VelvezaWorldPresets.DEFAULT)
                .overworld().orElseThrow().generator();
        helper.assertTrue(presetGenerator instanceof VelvezaChunkGenerator, "Velveza preset has another generator");
        // withSettings, given the preset's own snapshot, yields a separate generator, so the
        // preset's shared instance is not mutated. The picker is read only after createState has
        // run for this level's random state and seed.
        VelvezaChunkGenerator generator = ((VelvezaChunkGenerator) presetGenerator)
                .withSettings(((VelvezaChunkGenerator) presetGenerator).settingsSnapshot());
        Registry<StructureSet> structureSets = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.STRUCTURE_SET);
        generator.createState(structureSets.asLookup(),
                helper.getLevel().getChunkSource().randomState(), helper.getLevel().getSeed());
        // The accessor interface is applied by a mixin, so the check goes through Object and
        // reports a clear message when the mixin is absent.
        helper.assertTrue((Object) generator instanceof NoiseBasedChunkGeneratorAccessor,
                "NoiseBasedChunkGenerator aquifer accessor mixin is missing");
        // The accessor returns a supplier; get() yields the fluid picker the generator installed
        // during createState.
        Aquifer.FluidPicker picker = ((NoiseBasedChunkGeneratorAccessor) (Object) generator)
                .velveza$getGlobalFluidPicker().get();
        // Compares the class name as a string, so the test needs no compile-time reference to the
        // picker class.
        helper.assertValueEqual(picker.getClass().getName(),
                "com.velveza.worldgen.VelvezaBalancedAquiferPicker",
                "Velveza default balanced aquifer picker");

        // Settings holding only vertical_profile.cave_mode = "vanilla_1_21" must select the older
        // VelvezaAquiferPicker instead.
        JsonObject legacySettings = new JsonObject();
        JsonObject verticalProfile = new JsonObject();
        verticalProfile.addProperty("cave_mode", "vanilla_1_21");
        legacySettings.add("vertical_profile", verticalProfile);
        // Builds a second generator from the same preset, differing only in settings parsed from
        // that minimal JSON.
        VelvezaChunkGenerator legacy = ((VelvezaChunkGenerator) presetGenerator).withSettings(
                new VelvezaSettings(legacySettings));
        // createState must run again for this generator, since the picker is read from the new
        // instance, not from the first one.
        legacy.createState(structureSets.asLookup(),
                helper.getLevel().getChunkSource().randomState(), helper.getLevel().getSeed());
        Aquifer.FluidPicker legacyPicker = ((NoiseBasedChunkGeneratorAccessor) (Object) legacy)
                .velveza$getGlobalFluidPicker().get();
        helper.assertValueEqual(legacyPicker.getClass().getName(),
                "com.velveza.worldgen.VelvezaAquiferPicker",
                "Velveza explicit legacy aquifer picker");
        helper.succeed();
    }
}
