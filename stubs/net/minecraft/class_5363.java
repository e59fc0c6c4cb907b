// Stand-in for Minecraft's DimensionOptions (intermediary class_5363): a dimension's type and chunk generator.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record class_5363(class_6880<class_2874> comp_1012, class_2794 comp_1013) {
    /** CODEC: {"type": a dimension type id, "generator": a chunk generator (class_2794.CODEC)} */
    public static final Codec<class_5363> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_2874.field_24757.fieldOf("type").forGetter(class_5363::comp_1012),
            class_2794.CODEC.fieldOf("generator").forGetter(class_5363::comp_1013)
    ).apply(instance, class_5363::new));
}
