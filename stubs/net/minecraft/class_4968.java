// Stand-in for Minecraft's BiomeMoodSound (intermediary class_4968): a biome's cave mood sound, its sound named by id.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class class_4968 {
    /** CAVE */
    public static final class_4968 field_23146 = new class_4968(class_2960.method_60655("minecraft", "ambient.cave"), 6000, 8, 2.0);

    /**
     * Unlike the game, whose sound field also accepts an inline sound event object, this reads
     * only an id.
     */
    static final Codec<class_4968> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_2960.field_25139.fieldOf("sound").forGetter(mood -> mood.sound),
            Codec.INT.fieldOf("tick_delay").forGetter(mood -> mood.cultivationTicks),
            Codec.INT.fieldOf("block_search_extent").forGetter(mood -> mood.spawnRange),
            Codec.DOUBLE.fieldOf("offset").forGetter(mood -> mood.extraDistance)
    ).apply(instance, class_4968::new));

    private final class_2960 sound;
    private final int cultivationTicks;
    private final int spawnRange;
    private final double extraDistance;

    public class_4968(class_2960 sound, int cultivationTicks, int spawnRange, double extraDistance) {
        this.sound = sound;
        this.cultivationTicks = cultivationTicks;
        this.spawnRange = spawnRange;
        this.extraDistance = extraDistance;
    }
}
