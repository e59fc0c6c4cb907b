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

    /** The start a structure that is not a jigsaw makes in the chunk: none, unless a type below has one. */
    class_3449 templateStart(class_2794 generator, class_7138 noiseConfig, class_3485 templates, class_2791 chunk,
            class_5819 random) {
        return null;
    }

    /** A structure read from data: its common fields and its type id. */
    private static final class Plain extends class_3195 {
        private static final class_2960 RUINED_PORTAL = class_2960.method_60655("minecraft", "ruined_portal");
        private final class_2960 type;

        Plain(class_2960 type, class_6885<class_1959> biomes, class_2893.class_2895 step, class_5847 terrainAdaptation) {
            super(biomes, step, terrainAdaptation);
            this.type = type;
        }

        /**
         * A ruined portal is one template (minecraft:ruined_portal/portal_1), turned at random and
         * set on the surface at the chunk's middle; the game's other portals and setups are left out.
         */
        @Override
        class_3449 templateStart(class_2794 generator, class_7138 noiseConfig, class_3485 templates, class_2791 chunk,
                class_5819 random) {
            class_3499 template = type.equals(RUINED_PORTAL)
                    ? templates.method_15094(class_2960.method_60655("minecraft", "ruined_portal/portal_1")).orElse(null) : null;
            if (template == null) return null;
            class_1923 pos = chunk.method_12004();
            class_2338 origin = new class_2338(pos.method_8326() + 8, generator.method_16397(pos.method_8326() + 8,
                    pos.method_8328() + 8, class_2902.class_2903.field_13194, chunk, noiseConfig), pos.method_8328() + 8);
            class_2470 rotation = class_2470.method_16548(random);
            class_3341 box = template.method_16187(new class_3492().method_15123(rotation), origin);
            return new class_3449(this, pos, List.of(new class_3443(box) {
                @Override
                public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
                        class_5819 pieceRandom, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
                    template.method_15172(world, origin, origin, new class_3492().method_15123(rotation).method_15126(chunkBox),
                            pieceRandom, 2);
                }
            }));
        }

        @Override
        public String toString() {
            return "Structure[" + type + "]";
        }
    }
}
