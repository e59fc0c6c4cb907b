// Stand-in for Streams Reflowing: river flow fields, their features, chunk-step deferral and prefetching.
package dev.streamsreflowing;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.streamsreflowing.core.river.RiverFlowField.BiomeClass;
import dev.streamsreflowing.core.river.RiverFlowField.OrientationField;
import dev.architectury.registry.registries.DeferredRegister;
import dev.streamsreflowing.worldgen.RiverFlowFields;
import dev.streamsreflowing.worldgen.StreamFeature;
import dev.streamsreflowing.worldgen.StreamPrefetcher;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6796;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What Streams did in a level is logged when it unloads the level, as the server stops. "streams
 * current <x> <z>" tells the current there, as a player standing in that water would feel it.
 */
public final class StreamsReflowing implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("StreamsReflowing");
    public static final AtomicInteger FEATURE_STEPS = new AtomicInteger();
    public static final AtomicInteger DEFERRED = new AtomicInteger();
    public static final AtomicInteger PREFETCHED = new AtomicInteger();
    public static final AtomicInteger CARVED_CHUNKS = new AtomicInteger();
    public static final AtomicInteger FLOW_CHUNKS = new AtomicInteger();
    public static final AtomicInteger FLOW_CELLS = new AtomicInteger();

    @Override
    public void onInitialize() {
        DeferredRegister<class_3031<?>> features = DeferredRegister.create("streamsreflowing", class_7924.field_41267);
        features.register("river_carver", () -> new StreamFeature(true));
        features.register("river_flow", () -> new StreamFeature(false));
        features.register();
        BiomeModifications.addFeature(biome -> true, class_2893.class_2895.field_13174, placed("river_carver"));
        BiomeModifications.addFeature(biome -> true, class_2893.class_2895.field_13179, placed("river_flow"));
        ServerTickEvents.END_SERVER_TICK.register(StreamPrefetcher::onServerTick);
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> dispatcher.register(
                class_2170.method_9247("streams").then(class_2170.method_9247("current")
                        .then(class_2170.method_9244("x", IntegerArgumentType.integer()).then(class_2170.method_9244("z",
                                IntegerArgumentType.integer()).executes(context -> current(context.getSource(),
                                IntegerArgumentType.getInteger(context, "x"), IntegerArgumentType.getInteger(context, "z"))))))));
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            class_3218 level = server.method_3847(class_1937.field_25179);
            LOGGER.info("Streams Reflowing unloads {} (flow store seed {}, {}): river flow in {} cells of {} chunks; "
                            + "river carver in {} chunks; {} of {} feature steps deferred; {} flow regions prefetched",
                    level.method_27983().method_29177(), RiverFlowFields.storeSeed(level), RiverFlowFields.classifierFor(level),
                    FLOW_CELLS, FLOW_CHUNKS, CARVED_CHUNKS, DEFERRED, FEATURE_STEPS, PREFETCHED);
            RiverFlowFields.unloadLevel(level);
        });
    }

    private static int current(class_2168 source, int x, int z) {
        BiomeClass classifier = RiverFlowFields.classifierFor(source.method_9225());
        OrientationField orientation = RiverFlowFields.orientationFor(source.method_9225());
        int water = classifier.classify(x, z);
        int direction = RiverFlowFields.dirAt(classifier, orientation, x, z);
        double radians = RiverFlowFields.flowRadAt(classifier, orientation, x, z);
        source.method_9226(() -> class_2561.method_43470("Streams current at [" + x + ", " + z + "] (" + classifier + "): "
                + (water == 1 ? "river" : water == 2 ? "ocean" : "land") + ", " + (direction < 0 ? "still"
                : String.format(Locale.ROOT, "flowing in direction %d (%.3f rad)", direction, radians))), false);
        return water;
    }

    private static class_5321<class_6796> placed(String name) {
        return class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("streamsreflowing", name));
    }
}
