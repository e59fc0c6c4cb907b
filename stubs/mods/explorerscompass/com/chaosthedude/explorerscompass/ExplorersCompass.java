// Stand-in for Explorer's Compass: its structure search, started by a console command in place of using the compass item.
package com.chaosthedude.explorerscompass;

import com.chaosthedude.explorerscompass.worker.ConcentricRingsSearchWorker;
import com.chaosthedude.explorerscompass.worker.GenericSearchWorker;
import com.chaosthedude.explorerscompass.worker.RandomSpreadSearchWorker;
import com.chaosthedude.explorerscompass.worker.StructureSearchWorker;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_6871;
import net.minecraft.class_6872;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_7059;
import net.minecraft.class_7924;

/**
 * "explorerscompass <structure>" searches from the console's position with the worker that suits the
 * placement of the structure's set in the level's generator.
 */
public final class ExplorersCompass implements ModInitializer {
    /** The running searches, stepped each server tick for at most TICK_BUDGET_NANOS, as the game's world workers are. */
    private static final List<StructureSearchWorker> WORKERS = new ArrayList<>();
    private static final long TICK_BUDGET_NANOS = 20_000_000L;

    @Override
    public void onInitialize() {
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> dispatcher.register(
                class_2170.method_9247("explorerscompass").then(class_2170.method_9244("structure", StringArgumentType.greedyString())
                        .executes(context -> search(context.getSource(),
                                class_2960.method_60654(StringArgumentType.getString(context, "structure")))))));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            long end = System.nanoTime() + TICK_BUDGET_NANOS;
            for (StructureSearchWorker worker : List.copyOf(WORKERS)) {
                while (worker.hasWork() && System.nanoTime() < end && worker.doWork()) {
                }
            }
            WORKERS.removeIf(worker -> !worker.hasWork());
        });
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            WORKERS.forEach(StructureSearchWorker::stop);
            WORKERS.clear();
        });
    }

    private static int search(class_2168 source, class_2960 id) {
        class_3218 level = source.method_9225();
        class_3195 structure = level.method_30349().method_30530(class_7924.field_41246).method_10223(id);
        class_6874 placement = null;
        for (class_6880<class_7059> set : level.method_14178().field_17254.structurePlacement().structureSets()) {
            if (set.comp_349().comp_510().stream().anyMatch(entry -> entry.structure().comp_349() == structure)) {
                placement = set.comp_349().comp_511();
                break;
            }
        }
        if (structure == null || placement == null) {
            source.method_9213(class_2561.method_43470("Explorer's Compass: no structure " + id + " is placed in this world"));
            return 0;
        }
        class_2338 start = class_2338.method_49638(source.method_9222());
        List<class_3195> structures = List.of(structure);
        StructureSearchWorker worker = placement instanceof class_6872 spread
                ? new RandomSpreadSearchWorker(level, spread, structures, id, start, source)
                : placement instanceof class_6871 rings
                ? new ConcentricRingsSearchWorker(level, rings, structures, id, start, source)
                : new GenericSearchWorker(level, placement, structures, id, start, source);
        WORKERS.add(worker);
        source.method_9226(() -> class_2561.method_43470("Explorer's Compass: searching for " + id + " with "
                + worker.getClass().getSimpleName()), false);
        return 1;
    }
}
