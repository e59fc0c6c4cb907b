// Stand-in for Minecraft's DimensionType (intermediary class_2874): a dimension's vertical extent.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** comp_651 min y, comp_652 height; the other dimension type fields are read past and not kept. */
public record class_2874(int comp_651, int comp_652) {
    /** WAY_BELOW_MIN_Y: a fluid level below any possible world bottom */
    public static final int field_35479 = -2032 << 4;

    /** CODEC */
    public static final Codec<class_2874> field_24756 = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("min_y").forGetter(class_2874::comp_651),
            Codec.INT.fieldOf("height").forGetter(class_2874::comp_652)
    ).apply(instance, class_2874::new));

    /** REGISTRY_CODEC */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<class_6880<class_2874>> field_24757 =
            class_5381.method_29749((class_5321) class_5321.method_29180(class_2960.method_60655("minecraft", "dimension_type")), field_24756);
}
