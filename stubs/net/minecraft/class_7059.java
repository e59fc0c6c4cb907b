// Stand-in for Minecraft's StructureSet (intermediary class_7059): structures sharing one placement.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

public record class_7059(List<class_7059.class_7060> comp_510, class_6874 comp_511) {
    private static final Codec<class_7060> ENTRY = RecordCodecBuilder.create(instance -> instance.group(
            class_5381.method_29749(class_7924.field_41246, class_3195.CODEC).fieldOf("structure").forGetter(class_7060::structure),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("weight").forGetter(class_7060::weight)
    ).apply(instance, class_7060::new));

    /** CODEC: {"structures": [{"structure": a structure id, "weight": positive int}], "placement": a placement (class_6874.CODEC)} */
    public static final Codec<class_7059> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ENTRY.listOf().fieldOf("structures").forGetter(class_7059::comp_510),
            class_6874.CODEC.fieldOf("placement").forGetter(class_7059::comp_511)
    ).apply(instance, class_7059::new));

    /** A structure set written as its id. */
    static final Codec<class_6880<class_7059>> REFERENCE = class_5381.method_29749(class_7924.field_41248, CODEC);

    /** One structure of the set with its weight among the others. */
    public record class_7060(class_6880<class_3195> structure, int weight) {
    }
}
