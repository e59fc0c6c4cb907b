// Stand-in for Minecraft's ChunkGenerator (intermediary class_2794): the members the mod calls and overrides, abstract where the game's are.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public abstract class class_2794 {
    /** CODEC: "type" names the generator's map codec in class_7923.field_41157; the other fields are that codec's. */
    public static final Codec<class_2794> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_2794, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(fields -> {
                T type = fields.get("type");
                if (type == null) {
                    return DataResult.<class_2794>error(() -> "Chunk generator without a type: " + input);
                }
                return class_2960.field_25139.parse(ops, type).flatMap(id -> {
                    MapCodec<? extends class_2794> codec = class_7923.field_41157.method_10223(id);
                    if (codec == null) {
                        return DataResult.<class_2794>error(() -> "Unknown chunk generator type: " + id);
                    }
                    return codec.decode(ops, fields).map(generator -> (class_2794) generator);
                });
            }).map(generator -> Pair.of(generator, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(class_2794 input, DynamicOps<T> ops, T prefix) {
            MapCodec<? extends class_2794> codec = input.method_28506();
            class_2960 id = class_7923.field_41157.method_10221(codec);
            if (id == null) {
                return DataResult.error(() -> "Unregistered chunk generator type: " + input.getClass().getName());
            }
            Map<String, T> fields = new LinkedHashMap<>();
            fields.put("type", ops.createString(id.toString()));
            return encodeFields(codec, input, ops, fields).map(ops::createMap);
        }
    };

    /** biomeSource */
    protected final class_1966 field_12761;

    public class_2794(class_1966 biomeSource) {
        this.field_12761 = biomeSource;
    }

    @SuppressWarnings("unchecked")
    private static <G extends class_2794, T> DataResult<Map<String, T>> encodeFields(MapCodec<G> codec, class_2794 generator,
            DynamicOps<T> ops, Map<String, T> fields) {
        return codec.encode((G) generator, ops, fields);
    }

    /** getCodec */
    protected abstract MapCodec<? extends class_2794> method_28506();

    /** createStructurePlacementCalculator */
    public class_7869 method_46696(class_7225<class_7059> structureSetRegistry, class_7138 noiseConfig, long seed) {
        return class_7869.method_46702(noiseConfig, seed, field_12761, structureSetRegistry);
    }

    /**
     * setStructureStarts: for each structure set whose placement makes this a start chunk, its
     * structures are tried one at a time (weighted, seeded by the chunk) through method_41044 until
     * one stores a start here; a structure that stores none is dropped and the next one is tried.
     */
    public void method_16129(class_5455 registries, class_7869 placement, class_5138 structureAccessor, class_2791 chunk,
            class_3485 templates) {
        class_1923 pos = chunk.method_12004();
        // The chunk's lowest section, as the game hands to tryGenerateStructure.
        class_4076 section = new class_4076(pos.field_9181, class_4076.method_18675(chunk.method_31607()), pos.field_9180);
        for (class_6880.class_6883<class_7059> set : placement.structureSets()) {
            class_6874 structurePlacement = set.comp_349().comp_511();
            if (!structurePlacement.shouldGenerate(placement, pos.field_9181, pos.field_9180)) continue;
            List<class_7059.class_7060> candidates = new ArrayList<>(set.comp_349().comp_510());
            Random random = new Random(largeFeatureSeed(placement.structureSeed(), pos.field_9181, pos.field_9180));
            while (!candidates.isEmpty()) {
                class_7059.class_7060 chosen = candidates.getFirst();
                int total = candidates.stream().mapToInt(class_7059.class_7060::weight).sum();
                if (candidates.size() > 1 && total > 0) {
                    int pick = random.nextInt(total);
                    for (class_7059.class_7060 candidate : candidates) {
                        pick -= candidate.weight();
                        if (pick < 0) {
                            chosen = candidate;
                            break;
                        }
                    }
                }
                if (method_41044(chosen, structureAccessor, registries, placement.noiseConfig(), templates,
                        placement.structureSeed(), chunk, pos, section)) {
                    break;
                }
                candidates.remove(chosen);
            }
        }
    }

    /**
     * tryGenerateStructure: makes the entry's start in the chunk and stores it there only if it is
     * valid (isValid, a direct call on class_3449, as in the game); true when a start was stored.
     */
    private boolean method_41044(class_7059.class_7060 entry, class_5138 structureAccessor, class_5455 registries,
            class_7138 noiseConfig, class_3485 templates, long seed, class_2791 chunk, class_1923 pos,
            class_4076 section) {
        class_3449 start = createStart(entry.structure(), registries, noiseConfig, seed, chunk, pos, templates);
        if (start != null && start.method_16657()) {
            chunk.method_12184(entry.structure().comp_349(), start);
            return true;
        }
        return false;
    }

    /**
     * The structure's start in the chunk, or null when the biome there (from the generator's own
     * biome source, as the game's tryGenerateStructure uses) does not allow it. Jigsaw structures are
     * assembled by the jigsaw placer; other structures make the start their type has in the
     * stand-in, if any.
     */
    private class_3449 createStart(class_6880<class_3195> structure, class_5455 registries, class_7138 noiseConfig,
            long seed, class_2791 chunk, class_1923 pos, class_3485 templates) {
        int x = pos.method_8326() + 8;
        int z = pos.method_8328() + 8;
        int y = method_16397(x, z, class_2902.class_2903.field_13194, chunk, noiseConfig) - 1;
        class_6880<class_1959> biome = method_12098().method_38109(class_5742.method_33100(x),
                class_5742.method_33100(y), class_5742.method_33100(z), noiseConfig.method_42371());
        if (structure.comp_349().method_41607().method_40239().noneMatch(biome::equals)) return null;
        class_5819 random = class_5819.method_43049(largeFeatureSeed(seed, pos.field_9181, pos.field_9180));
        if (!(structure.comp_349() instanceof class_5434 jigsaw)) {
            return structure.comp_349().templateStart(this, noiseConfig, templates, chunk, random);
        }
        return jigsaw.createStart(registries, this, noiseConfig, templates, chunk, random);
    }

    /**
     * addStructureReferences: every start within 8 chunks (in the region) whose box reaches into this
     * chunk is referenced from it, by its start chunk.
     */
    public void method_16130(class_5281 world, class_5138 structureAccessor, class_2791 chunk) {
        if (!(world instanceof class_3233 region)) return;
        class_1923 pos = chunk.method_12004();
        int minX = pos.method_8326();
        int minZ = pos.method_8328();
        for (int chunkZ = pos.field_9180 - 8; chunkZ <= pos.field_9180 + 8; chunkZ++) {
            for (int chunkX = pos.field_9181 - 8; chunkX <= pos.field_9181 + 8; chunkX++) {
                class_2791 holder = region.chunkIfPresent(chunkX, chunkZ);
                if (holder == null) continue;
                for (class_3449 start : holder.method_12016().values()) {
                    if (!start.method_16657()) continue;
                    class_3341 box = start.method_14969();
                    if (box.method_35415() <= minX + 15 && box.method_35418() >= minX
                            && box.method_35417() <= minZ + 15 && box.method_35420() >= minZ) {
                        chunk.method_12182(start.method_16656(), class_1923.method_8331(chunkX, chunkZ));
                    }
                }
            }
        }
    }

    /** ChunkRandom.setCarverSeed / setLargeFeatureSeed: the world seed mixed with the chunk. */
    private static long largeFeatureSeed(long worldSeed, int chunkX, int chunkZ) {
        Random random = new Random(worldSeed);
        long a = random.nextLong();
        long b = random.nextLong();
        return (long) chunkX * a ^ (long) chunkZ * b ^ worldSeed;
    }

    /** populateBiomes: every quart of the chunk from the biome source and the level's climate sampler. */
    public CompletableFuture<class_2791> method_38275(class_7138 noiseConfig, class_6748 blender,
            class_5138 structureAccessor, class_2791 chunk) {
        chunk.method_38257(field_12761, noiseConfig.method_42371());
        return CompletableFuture.completedFuture(chunk);
    }

    /** getBiomeSource */
    public class_1966 method_12098() {
        return field_12761;
    }

    /** carve */
    public abstract void method_12108(class_3233 chunkRegion, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
            class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep);

    /** buildSurface */
    public abstract void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk);

    /** populateEntities */
    public abstract void method_12107(class_3233 region);

    /** populateNoise */
    public abstract CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig,
            class_5138 structureAccessor, class_2791 chunk);

    /**
     * generateFeatures: step by step, the pieces of the structures of that step the chunk references,
     * then every placed feature of the step that a biome of the chunk or its neighbours lists, each at
     * the chunk's lowest corner with a random seeded from the world seed, the chunk, the step and the
     * feature's index, as the game does. Features are indexed in the order the biome source's biomes
     * list them, so the seeds do not depend on which biomes a chunk has.
     */
    public void method_12102(class_5281 world, class_2791 chunk, class_5138 structureAccessor) {
        class_1923 pos = chunk.method_12004();
        class_2338 origin = new class_2338(pos.method_8326(), world.method_31607(), pos.method_8328());
        class_3341 chunkBox = new class_3341(pos.method_8326(), world.method_31607(), pos.method_8328(),
                pos.method_8326() + 15, world.method_31600() - 1, pos.method_8328() + 15);
        Set<class_6880<class_1959>> possible = field_12761.method_28443();
        Set<class_1959> present = new HashSet<>();
        for (int chunkZ = pos.field_9180 - 1; chunkZ <= pos.field_9180 + 1; chunkZ++) {
            for (int chunkX = pos.field_9181 - 1; chunkX <= pos.field_9181 + 1; chunkX++) {
                class_2791 neighbour = chunkX == pos.field_9181 && chunkZ == pos.field_9180 ? chunk
                        : world instanceof class_3233 region ? region.chunkIfPresent(chunkX, chunkZ) : null;
                if (neighbour != null) collectBiomes(neighbour, possible, present);
            }
        }
        long decorationSeed = decorationSeed(world.method_8412(), origin.method_10263(), origin.method_10260());
        class_2893.class_2895[] steps = class_2893.class_2895.values();
        for (class_2893.class_2895 step : steps) {
            int index = 0;
            for (class_3449 start : structureAccessor.method_41035(pos, structure -> structure.method_41616() == step)) {
                start.method_14974(world, structureAccessor, this, featureRandom(decorationSeed, index++, step.ordinal()),
                        chunkBox, pos);
            }
            List<class_6796> features = featuresOfStep(possible, step.ordinal());
            for (int feature = 0; feature < features.size(); feature++) {
                class_6796 placed = features.get(feature);
                if (listedByAny(present, step.ordinal(), placed)) {
                    placed.method_39650(world, this, featureRandom(decorationSeed, feature, step.ordinal()), origin);
                }
            }
        }
    }

    private static void collectBiomes(class_2791 chunk, Set<class_6880<class_1959>> possible, Set<class_1959> into) {
        int bottomQuart = class_5742.method_33100(chunk.method_31607());
        for (int quartY = 0; quartY < chunk.method_31605() >> 2; quartY++) {
            for (int quartZ = 0; quartZ < 4; quartZ++) {
                for (int quartX = 0; quartX < 4; quartX++) {
                    class_6880<class_1959> biome = chunk.method_16359(quartX, bottomQuart + quartY, quartZ);
                    if (biome != null && possible.contains(biome)) into.add(biome.comp_349());
                }
            }
        }
    }

    /** The step's placed features over all possible biomes, each once, in first-listed order. */
    private static List<class_6796> featuresOfStep(Set<class_6880<class_1959>> possible, int step) {
        Set<class_6796> ordered = new LinkedHashSet<>();
        for (class_6880<class_1959> biome : possible) {
            List<class_6885<class_6796>> lists = biome.comp_349().method_30970().method_30983();
            if (step < lists.size()) lists.get(step).method_40239().forEach(entry -> ordered.add(entry.comp_349()));
        }
        return new ArrayList<>(ordered);
    }

    private static boolean listedByAny(Set<class_1959> biomes, int step, class_6796 feature) {
        for (class_1959 biome : biomes) {
            List<class_6885<class_6796>> lists = biome.method_30970().method_30983();
            if (step < lists.size() && lists.get(step).method_40239().anyMatch(entry -> entry.comp_349().equals(feature))) {
                return true;
            }
        }
        return false;
    }

    /** ChunkRandom.setPopulationSeed: the world seed mixed with the block coordinates. */
    private static long decorationSeed(long worldSeed, int blockX, int blockZ) {
        Random random = new Random(worldSeed);
        long a = random.nextLong() | 1L;
        long b = random.nextLong() | 1L;
        return (long) blockX * a + (long) blockZ * b ^ worldSeed;
    }

    /** ChunkRandom.setDecoratorSeed: one sequence per feature index and step. */
    private static class_5819 featureRandom(long decorationSeed, int index, int step) {
        return class_5819.method_43049(decorationSeed + index + 10000L * step);
    }

    /** getWorldHeight */
    public abstract int method_12104();

    /** getSeaLevel */
    public abstract int method_16398();

    /** getMinimumY */
    public abstract int method_33730();

    /** getHeight: one above the highest block of the column that the heightmap type counts. */
    public abstract int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig);

    /** getColumnSample */
    public abstract class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig);

    /** getDebugHudText */
    public abstract void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos);
}
