// Stand-in for Streams Reflowing's river features: river_carver cuts water into river cells, river_flow reads their flow.
package dev.streamsreflowing.worldgen;

import com.mojang.serialization.Codec;

import dev.streamsreflowing.StreamsReflowing;
import dev.streamsreflowing.core.river.RiverFlowField;
import dev.streamsreflowing.core.river.RiverFlowField.BiomeClass;
import dev.streamsreflowing.core.river.RiverFlowField.OrientationField;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_3218;
import net.minecraft.class_5281;
import net.minecraft.class_5821;

/** Placed once per chunk at its corner; looks at the middle block of each cell of the chunk. */
public class StreamFeature extends class_3031<StreamFeature.Config> {
    /** depth: how many blocks the carver turns to water below a river cell's surface. */
    public record Config(int depth) implements class_3037 {
        public static final Codec<Config> CODEC = Codec.INT.optionalFieldOf("depth", 2).codec().xmap(Config::new, Config::depth);
    }

    private final boolean carve;

    public StreamFeature(boolean carve) {
        super(Config.CODEC);
        this.carve = carve;
    }

    @Override
    public boolean method_13151(class_5821<Config> context) {
        class_5281 world = context.method_33652();
        class_3218 level = world.method_8410();
        class_2338 origin = context.method_33655();
        BiomeClass classifier = RiverFlowFields.classifierFor(level);
        OrientationField orientation = RiverFlowFields.orientationFor(level);
        (carve ? StreamsReflowing.CARVED_CHUNKS : StreamsReflowing.FLOW_CHUNKS).incrementAndGet();
        RiverFlowFields.storeSeed(level);
        boolean placed = false;
        for (int cell = 0; cell < 16; cell++) {
            int x = origin.method_10263() + cell % 4 * RiverFlowField.CELL + 2;
            int z = origin.method_10260() + cell / 4 * RiverFlowField.CELL + 2;
            if (classifier.classify(x, z) != 1) continue;
            if (carve) {
                int top = world.method_8624(class_2902.class_2903.field_13200, x, z);
                for (int y = top - context.method_33656().depth(); y < top; y++) {
                    world.method_8652(new class_2338(x, y, z), class_2246.field_10382.method_9564(), 2);
                }
                placed = true;
            } else if (RiverFlowFields.dirAt(classifier, orientation, x, z) >= 0) {
                StreamsReflowing.FLOW_CELLS.incrementAndGet();
                placed = true;
            }
        }
        return placed;
    }
}
