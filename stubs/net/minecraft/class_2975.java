// Stand-in for Minecraft's ConfiguredFeature (intermediary class_2975): a feature with its configuration.
package net.minecraft;

import java.util.stream.Stream;

public record class_2975<FC extends class_3037, F extends class_3031<FC>>(F comp_332, FC comp_333) {
    /** Places the feature at origin, unless the world refuses writes there. Mixin target ("place"). */
    public boolean method_12862(class_5281 world, class_2794 generator, class_5819 random, class_2338 origin) {
        if (!world.method_37368(origin)) {
            return false;
        }
        return comp_332.method_13151(new class_5821<>(world, random, origin, comp_333));
    }

    /** This feature and those nested in its configuration; no stand-in configuration nests any. */
    public Stream<class_2975<?, ?>> method_30648() {
        return Stream.of(this);
    }
}
