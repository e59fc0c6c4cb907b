// Stand-in for Minecraft's StructurePlacement (intermediary class_6874): the shared placement state the mod reads.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

public abstract class class_6874 {
    /**
     * Any three ints decode here; the game's locate_offset codec rejects a component outside -16
     * to 16.
     */
    private static final Codec<class_2382> OFFSET = Codec.INT.listOf().comapFlatMap(
            values -> values.size() == 3 ? DataResult.success(new class_2382(values.get(0), values.get(1), values.get(2)))
                    : DataResult.error(() -> "An offset needs three values: " + values),
            offset -> List.of(offset.method_10263(), offset.method_10264(), offset.method_10260()));
    private static final MapCodec<class_2382> LOCATE_OFFSET = OFFSET.optionalFieldOf("locate_offset", new class_2382(0, 0, 0));
    private static final List<String> REDUCTION_NAMES = List.of("default", "legacy_type_1", "legacy_type_2", "legacy_type_3");
    private static final MapCodec<class_7154> REDUCTION = Codec.STRING.<class_7154>comapFlatMap(name -> {
        int index = REDUCTION_NAMES.indexOf(name);
        return index < 0 ? DataResult.error(() -> "Unknown frequency reduction method: " + name)
                : DataResult.success(class_7154.values()[index]);
    }, method -> REDUCTION_NAMES.get(method.ordinal())).optionalFieldOf("frequency_reduction_method", class_7154.field_37782);
    private static final MapCodec<Float> FREQUENCY = Codec.floatRange(0.0F, 1.0F).optionalFieldOf("frequency", 1.0F);
    private static final MapCodec<Integer> SALT = Codec.intRange(0, Integer.MAX_VALUE).fieldOf("salt");
    private static final MapCodec<Integer> SPACING = Codec.intRange(0, 4096).fieldOf("spacing");
    /**
     * Spacing is never checked against separation, here or in decodePlacement; the game rejects a
     * random spread whose spacing is not larger than its separation.
     */
    private static final MapCodec<Integer> SEPARATION = Codec.intRange(0, 4096).fieldOf("separation");
    private static final MapCodec<class_6873> SPREAD_TYPE = Codec.STRING.<class_6873>comapFlatMap(name -> switch (name) {
        case "linear" -> DataResult.success(class_6873.field_36421);
        case "triangular" -> DataResult.success(class_6873.field_36422);
        default -> DataResult.error(() -> "Unknown spread type: " + name);
    }, type -> type == class_6873.field_36422 ? "triangular" : "linear").optionalFieldOf("spread_type", class_6873.field_36421);
    private static final MapCodec<Integer> DISTANCE = Codec.intRange(0, 1023).fieldOf("distance");
    private static final MapCodec<Integer> SPREAD = Codec.intRange(0, 1023).fieldOf("spread");
    private static final MapCodec<Integer> COUNT = Codec.intRange(1, 4095).fieldOf("count");
    private static final MapCodec<class_6885<class_1959>> PREFERRED_BIOMES = class_1959.field_26750.fieldOf("preferred_biomes");
    private static final String RANDOM_SPREAD = "minecraft:random_spread";
    private static final String CONCENTRIC_RINGS = "minecraft:concentric_rings";

    /**
     * CODEC: "type" is minecraft:random_spread (spacing, separation, spread_type) or
     * minecraft:concentric_rings (distance, spread, count, preferred_biomes); both also read salt,
     * locate_offset, frequency_reduction_method, frequency and exclusion_zone {"other_set", "chunk_count"}.
     */
    public static final Codec<class_6874> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_6874, T>> decode(DynamicOps<T> ops, T input) {
            // Only the two type ids named above decode. The game dispatches on its registry of
            // placement types, so it reads any registered type.
            return ops.getMap(input).flatMap(fields -> class_2960.field_25139.fieldOf("type").decode(ops, fields)
                    .flatMap(type -> decodePlacement(type.toString(), ops, fields)))
                    .map(placement -> Pair.of(placement, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(class_6874 input, DynamicOps<T> ops, T prefix) {
            // The prefix argument is ignored and a new map is returned; the game's codec merges
            // the fields into the prefix.
            return encodePlacement(input, ops).map(ops::createMap);
        }
    };

    // Read through StructurePlacementAccessor (the refmap maps its Mojang names onto these).
    private final class_2382 field_37776;
    private final class_6874.class_7154 field_37777;
    private final float field_37778;
    private final int field_37779;
    private final Optional<class_6874.class_7152> field_37780;

    protected class_6874(class_2382 locateOffset, class_6874.class_7154 frequencyReductionMethod, float frequency,
            int salt, Optional<class_6874.class_7152> exclusionZone) {
        this.field_37776 = locateOffset;
        this.field_37777 = frequencyReductionMethod;
        this.field_37778 = frequency;
        this.field_37779 = salt;
        this.field_37780 = exclusionZone;
    }

    public abstract class_6875<?> method_40166();

    /** isStartChunk: whether the placement puts a start in this chunk, before frequency and exclusion. */
    protected abstract boolean isStartChunk(class_7869 calculator, int chunkX, int chunkZ);

    /**
     * shouldGenerate: a start chunk that passes the frequency thinning and lies outside the exclusion
     * zone (no start of the other set within its chunk count).
     */
    public boolean shouldGenerate(class_7869 calculator, int chunkX, int chunkZ) {
        if (!isStartChunk(calculator, chunkX, chunkZ)) return false;
        if (field_37778 < 1.0F && !passesFrequency(calculator.structureSeed(), chunkX, chunkZ)) return false;
        if (field_37780.isPresent()) {
            class_7152 zone = field_37780.get();
            class_6874 other = zone.otherSet().comp_349().comp_511();
            for (int z = chunkZ - zone.chunkCount(); z <= chunkZ + zone.chunkCount(); z++) {
                for (int x = chunkX - zone.chunkCount(); x <= chunkX + zone.chunkCount(); x++) {
                    // The other set is tested with isStartChunk alone. The game tests it with its
                    // full start check, so there the other set's frequency and its own exclusion
                    // zone also count.
                    if (other.isStartChunk(calculator, x, z)) return false;
                }
            }
        }
        return true;
    }

    /** The frequency reduction methods, each a seeded draw against the frequency. */
    private boolean passesFrequency(long seed, int chunkX, int chunkZ) {
        Random random = new Random();
        switch (field_37777) {
            case field_37783 -> {
                random.setSeed((long) (chunkX >> 4) ^ (long) (chunkZ >> 4) << 4 ^ seed);
                random.nextInt();
                return random.nextInt((int) (1.0F / field_37778)) == 0;
            }
            case field_37784 -> {
                random.setSeed(chunkX * 341873128712L + chunkZ * 132897987541L + seed + 10387320L);
                return random.nextFloat() < field_37778;
            }
            case field_37785 -> {
                random.setSeed(seed);
                long a = random.nextLong();
                long b = random.nextLong();
                random.setSeed(chunkX * a ^ chunkZ * b ^ seed);
                return random.nextDouble() < field_37778;
            }
            default -> {
                random.setSeed(chunkX * 341873128712L + chunkZ * 132897987541L + seed + field_37779);
                return random.nextFloat() < field_37778;
            }
        }
    }

    private static <T> DataResult<class_6874> decodePlacement(String type, DynamicOps<T> ops, Map<String, T> fields) {
        if (!type.equals(RANDOM_SPREAD) && !type.equals(CONCENTRIC_RINGS)) {
            return DataResult.error(() -> "Unknown structure placement type: " + type);
        }
        return LOCATE_OFFSET.decode(ops, fields).flatMap(offset ->
                REDUCTION.decode(ops, fields).flatMap(reduction ->
                        FREQUENCY.decode(ops, fields).flatMap(frequency ->
                                SALT.decode(ops, fields).flatMap(salt ->
                                        exclusionZone(ops, fields.get("exclusion_zone")).flatMap(exclusion -> type.equals(RANDOM_SPREAD)
                                                ? SPACING.decode(ops, fields).flatMap(spacing ->
                                                        SEPARATION.decode(ops, fields).flatMap(separation ->
                                                                SPREAD_TYPE.decode(ops, fields).map(spread -> (class_6874) new class_6872(
                                                                        offset, reduction, frequency, salt, exclusion, spacing, separation, spread))))
                                                : DISTANCE.decode(ops, fields).flatMap(distance ->
                                                        SPREAD.decode(ops, fields).flatMap(spread ->
                                                                COUNT.decode(ops, fields).flatMap(count ->
                                                                        PREFERRED_BIOMES.decode(ops, fields).map(biomes -> (class_6874) new class_6871(
                                                                                offset, reduction, frequency, salt, exclusion, distance, spread, count, biomes))))))))));
    }

    /** The other set is resolved as an id of the structure set registry, so it must be registered first. */
    private static <T> DataResult<Optional<class_7152>> exclusionZone(DynamicOps<T> ops, T input) {
        if (input == null) {
            return DataResult.success(Optional.empty());
        }
        return ops.getMap(input).flatMap(zone -> class_7059.REFERENCE.fieldOf("other_set").decode(ops, zone)
                .flatMap(set -> Codec.intRange(1, 16).fieldOf("chunk_count").decode(ops, zone)
                        .map(chunks -> Optional.of(new class_7152(set, chunks)))));
    }

    private static <T> DataResult<Map<String, T>> encodePlacement(class_6874 placement, DynamicOps<T> ops) {
        Map<String, T> fields = new LinkedHashMap<>();
        DataResult<Map<String, T>> result;
        if (placement instanceof class_6872 random) {
            fields.put("type", ops.createString(RANDOM_SPREAD));
            result = SPACING.encode(random.method_41632(), ops, fields)
                    .flatMap(map -> SEPARATION.encode(random.method_41633(), ops, map))
                    .flatMap(map -> SPREAD_TYPE.encode(random.method_41634(), ops, map));
        } else if (placement instanceof class_6871 rings) {
            fields.put("type", ops.createString(CONCENTRIC_RINGS));
            result = DISTANCE.encode(rings.method_41627(), ops, fields)
                    .flatMap(map -> SPREAD.encode(rings.method_41628(), ops, map))
                    .flatMap(map -> COUNT.encode(rings.method_41630(), ops, map))
                    .flatMap(map -> PREFERRED_BIOMES.encode(rings.method_41631(), ops, map));
        } else {
            return DataResult.error(() -> "Cannot write structure placement " + placement.getClass().getName());
        }
        return result.flatMap(map -> SALT.encode(placement.field_37779, ops, map))
                .flatMap(map -> LOCATE_OFFSET.encode(placement.field_37776, ops, map))
                .flatMap(map -> REDUCTION.encode(placement.field_37777, ops, map))
                .flatMap(map -> FREQUENCY.encode(placement.field_37778, ops, map))
                .flatMap(map -> placement.field_37780.isEmpty() ? DataResult.success(map)
                        : class_7059.REFERENCE.fieldOf("other_set").encode(placement.field_37780.get().otherSet(), ops, new LinkedHashMap<>())
                                .flatMap(zone -> Codec.INT.fieldOf("chunk_count").encode(placement.field_37780.get().chunkCount(), ops, zone))
                                .map(zone -> {
                                    map.put("exclusion_zone", ops.createMap(zone));
                                    return map;
                                }));
    }

    /** A structure set whose starts keep this placement's starts at least chunkCount chunks away. */
    public record class_7152(class_6880<class_7059> otherSet, int chunkCount) {
    }

    /** How the frequency thins out starts: the game's default, or one of three older formulas. */
    public enum class_7154 {
        field_37782,
        field_37783,
        field_37784,
        field_37785
    }
}
