// Stand-in for Minecraft's PlacedFeature (intermediary class_6796): a configured feature with its placement modifiers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public record class_6796(class_6880<class_2975<?, ?>> comp_334, List<class_6797> comp_335) {
    /** CODEC: {"feature": a configured feature id, "placement": [placement modifiers]} */
    public static final Codec<class_6796> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_5381.method_29749(class_7924.field_41239, class_2975.CODEC).fieldOf("feature").forGetter(class_6796::comp_334),
            class_6797.CODEC.listOf().fieldOf("placement").forGetter(class_6796::comp_335)
    ).apply(instance, class_6796::new));

    /**
     * Runs the modifiers in order over the starting position, then places the configured feature at
     * every position left. True when it was placed at least once. The context names this feature,
     * so a biome modifier keeps only positions whose biome lists it. Mixin target
     * ("placeWithBiomeCheck").
     */
    public boolean method_39650(class_5281 world, class_2794 generator, class_5819 random, class_2338 pos) {
        class_5444 context = new class_5444(world, generator, Optional.of(this));
        Stream<class_2338> positions = Stream.of(pos);
        for (class_6797 modifier : comp_335) {
            positions = positions.flatMap(position -> modifier.method_14452(context, random, position));
        }
        class_2975<?, ?> feature = comp_334.comp_349();
        boolean[] placed = {false};
        positions.forEach(position -> {
            if (feature.method_12862(world, generator, random, position)) {
                placed[0] = true;
            }
        });
        return placed[0];
    }

    public Stream<class_2975<?, ?>> method_39643() {
        return comp_334.comp_349().method_30648();
    }
}
