// Stand-in for Nature's Compass: its biome search, started by a console command in place of using the compass item.
package com.chaosthedude.naturescompass;

import com.chaosthedude.naturescompass.items.NaturesCompassItem;
import com.chaosthedude.naturescompass.util.BiomeSearchWorker;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/** "naturescompass <biome>" searches from the console's position, as the compass held by a player there would. */
public final class NaturesCompass implements ModInitializer {
    /**
     * The compass item is only constructed here and never put in the item registry, unlike
     * Nature's Compass, which registers its compass as a game item.
     */
    public static final NaturesCompassItem NATURES_COMPASS = new NaturesCompassItem();
    /** The running searches, stepped each server tick for at most TICK_BUDGET_NANOS, as the game's world workers are. */
    private static final List<BiomeSearchWorker> WORKERS = new ArrayList<>();
    private static final long TICK_BUDGET_NANOS = 20_000_000L;

    @Override
    public void onInitialize() {
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> dispatcher.register(
                class_2170.method_9247("naturescompass").then(class_2170.method_9244("biome", StringArgumentType.greedyString())
                        .executes(context -> search(context.getSource(),
                                class_2960.method_60654(StringArgumentType.getString(context, "biome")))))));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            long end = System.nanoTime() + TICK_BUDGET_NANOS;
            for (BiomeSearchWorker worker : List.copyOf(WORKERS)) {
                while (worker.hasWork() && System.nanoTime() < end && worker.doWork()) {
                }
            }
            WORKERS.removeIf(worker -> !worker.hasWork());
        });
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            WORKERS.forEach(BiomeSearchWorker::stop);
            WORKERS.clear();
        });
    }

    private static int search(class_2168 source, class_2960 biome) {
        if (source.method_9225().method_30349().method_30530(class_7924.field_41236)
                .method_40264(class_5321.method_29179(class_7924.field_41236, biome)).isEmpty()) {
            source.method_9213(class_2561.method_43470("Nature's Compass: there is no biome " + biome));
            return 0;
        }
        class_243 position = source.method_9222();
        // The worker gets a new one-item stack that nobody holds, whereas Nature's Compass runs
        // the search on the stack in the player's hand and records its progress and result on that
        // stack.
        BiomeSearchWorker worker = new BiomeSearchWorker(source.method_9225(), new CompassUser(source, position),
                new class_1799(NATURES_COMPASS, 1), biome, class_2338.method_49638(position));
        WORKERS.add(worker);
        source.method_9226(() -> class_2561.method_43470("Nature's Compass: searching for " + biome), false);
        return 1;
    }

    /** The one holding the compass: the console at its position, which is told what the compass shows. */
    public static final class CompassUser extends class_1657 {
        private final class_2168 source;

        CompassUser(class_2168 source, class_243 position) {
            super(position.method_10216(), position.method_10214(), position.method_10215());
            this.source = source;
        }

        public void tell(String message) {
            source.method_9226(() -> class_2561.method_43470("Nature's Compass: " + message), false);
        }
    }
}
