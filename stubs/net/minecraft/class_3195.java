// Stand-in for Minecraft's Structure (intermediary class_3195): the members the mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class class_3195 {
    private static final MapCodec<class_2960> TYPE = class_2960.field_25139.fieldOf("type");
    private static final class_2960 JIGSAW = class_2960.method_60655("minecraft", "jigsaw");
    private static final MapCodec<class_6885<class_1959>> BIOMES = class_1959.field_26750.fieldOf("biomes");
    /** The game's step names, in the order of class_2893.class_2895. */
    private static final List<String> STEP_NAMES = List.of("raw_generation", "lakes", "local_modifications",
            "underground_structures", "surface_structures", "strongholds", "underground_ores", "underground_decoration",
            "fluid_springs", "vegetal_decoration", "top_layer_modification");
    private static final MapCodec<class_2893.class_2895> STEP = Codec.STRING.<class_2893.class_2895>comapFlatMap(name -> {
        int index = STEP_NAMES.indexOf(name.toLowerCase(Locale.ROOT));
        return index < 0 ? DataResult.error(() -> "Unknown generation step: " + name)
                : DataResult.success(class_2893.class_2895.values()[index]);
    }, step -> STEP_NAMES.get(step.ordinal())).fieldOf("step");
    private static final MapCodec<class_5847> ADAPTATION = class_5847.field_28925.optionalFieldOf("terrain_adaptation", class_5847.field_28922);

    /**
     * CODEC: the fields every structure has ("type", "biomes", "step", "terrain_adaptation"). The
     * stand-in keeps no type-specific fields (pools, pieces, spawn overrides), so each structure read
     * here is a plain one that only carries its type id.
     */
    public static final Codec<class_3195> CODEC = new MapCodec<class_3195>() {
        @Override
        public <T> DataResult<class_3195> decode(DynamicOps<T> ops, Map<String, T> input) {
            return TYPE.decode(ops, input).flatMap(type ->
                    BIOMES.decode(ops, input).flatMap(biomes ->
                            STEP.decode(ops, input).flatMap(step ->
                                    ADAPTATION.decode(ops, input).flatMap(adaptation ->
                                            // Jigsaw data naming a start pool is read as a class_5434.
                                            JIGSAW.equals(type) && input.containsKey("start_pool")
                                                    ? class_5434.decode(ops, input, biomes, step, adaptation)
                                                    : DataResult.success((class_3195) new Plain(type, biomes, step, adaptation))))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(class_3195 structure, DynamicOps<T> ops, Map<String, T> output) {
            if (!(structure instanceof Plain plain)) {
                return DataResult.error(() -> "Cannot write structure " + structure.getClass().getName());
            }
            return TYPE.encode(plain.type, ops, output)
                    .flatMap(map -> BIOMES.encode(structure.biomes, ops, map))
                    .flatMap(map -> STEP.encode(structure.step, ops, map))
                    .flatMap(map -> ADAPTATION.encode(structure.terrainAdaptation, ops, map));
        }
    }.codec();

    private final class_6885<class_1959> biomes;
    private final class_2893.class_2895 step;
    private final class_5847 terrainAdaptation;

    protected class_3195(class_6885<class_1959> biomes, class_2893.class_2895 step, class_5847 terrainAdaptation) {
        this.biomes = biomes;
        this.step = step;
        this.terrainAdaptation = terrainAdaptation;
    }

    /** The biomes the structure may start in. */
    public class_6885<class_1959> method_41607() {
        return biomes;
    }

    /** The generation step the structure is placed in. */
    public class_2893.class_2895 method_41616() {
        return step;
    }

    /** How the terrain is shaped around the structure. */
    public class_5847 method_42701() {
        return terrainAdaptation;
    }

    /** A structure read from data: its common fields and its type id. */
    private static final class Plain extends class_3195 {
        private final class_2960 type;

        Plain(class_2960 type, class_6885<class_1959> biomes, class_2893.class_2895 step, class_5847 terrainAdaptation) {
            super(biomes, step, terrainAdaptation);
            this.type = type;
        }

        @Override
        public String toString() {
            return "Structure[" + type + "]";
        }
    }
}
