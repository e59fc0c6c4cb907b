/*
 * Registers the test add-on's listeners and its console command on a server. Terrain events store
 * their first values per column in TERRAIN before the height is raised. Biome events change
 * nothing until forest has been resolved, which happens before the server starts. Feature events
 * are all cancelled and counted in CANCELLED. The command reads TERRAIN and CANCELLED back for the
 * console's position, so it reports only what generation has already offered to the listeners.
 */
package com.velveza.api;

import com.velveza.compat.VelvezaCompassSearchService;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1959;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/**
 * A test-only add-on (VelvezaApiServerTest puts it on the server's class path): its listeners raise
 * every height by 7, make every biome minecraft:forest and cancel every feature (the first one
 * after a 5.1 s wait, for the profiler's watchdog). "apiprobe" reports the terrain event seen at the
 * console's column, the cancelled features and the log blocks around it, then starts a compass
 * search that the server's stop has to cancel.
 */
public final class ApiProbe implements ModInitializer {
    /**
     * Keyed by "x,z". putIfAbsent keeps the first event for each column, so a later event for the
     * same column cannot replace the values the test compares with the query.
     */
    private static final Map<String, String> TERRAIN = new ConcurrentHashMap<>();
    /**
     * Counts every feature event. The old value 0 singles out the one call that sleeps.
     */
    private static final AtomicInteger CANCELLED = new AtomicInteger();
    /**
     * Null until SERVER_BEFORE_START sets it, so biome events before then keep their biome. It is
     * volatile because the lifecycle listener writes it and the biome listener, which may run on
     * another thread, reads it.
     */
    private static volatile class_6880<class_1959> forest;

    @Override
    public void onInitialize() {
        VelvezaApi.onTerrain(event -> {
            TERRAIN.putIfAbsent(event.x() + "," + event.z(), String.format("seed=%d height=%d terrain=%s climate=%s",
                    event.seed(), event.height(), event.terrain(), event.climate()));
            // The height is recorded before the 7 is added, so the test expects the query to show
            // the recorded height plus 7.
            event.setHeight(event.height() + 7);
        });
        VelvezaApi.onBiome(event -> {
            if (forest != null) event.setBiome(forest);
        });
        VelvezaApi.onFeature(event -> {
            event.cancel();
            // getAndIncrement returns the old count, so only the first call sleeps. Its 5.1 s is
            // just over the 5 s watchdog the server test configures.
            if (CANCELLED.getAndIncrement() == 0) {
                try {
                    Thread.sleep(5_100);
                } catch (InterruptedException interrupted) {
                    // The interrupt flag is set again, so the caller can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        });
        // orElseThrow stops the server start if the registry has no minecraft:forest entry.
        LifecycleEvent.SERVER_BEFORE_START.register(server -> forest = server.method_30611().method_30530(class_7924.field_41236)
                .method_40264(class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("minecraft", "forest"))).orElseThrow());
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> dispatcher.register(
                class_2170.method_9247("apiprobe").executes(context -> {
                    class_3218 level = context.getSource().method_9225();
                    class_2338 origin = class_2338.method_49638(context.getSource().method_9222());
                    int logs = 0;
                    class_2338.class_2339 pos = new class_2338.class_2339();
                    // x and z cover the origin's chunk and one chunk on each side. ">> 4 << 4"
                    // rounds down to the chunk's first block, so x = 37 gives 32 and the loop runs
                    // from 16 to 63. y runs from 40 to 255.
                    for (int x = (origin.method_10263() >> 4 << 4) - 16; x < (origin.method_10263() >> 4 << 4) + 32; x++)
                        for (int z = (origin.method_10260() >> 4 << 4) - 16; z < (origin.method_10260() >> 4 << 4) + 32; z++)
                            for (int y = 40; y < 256; y++) if (level.method_8320(pos.method_10103(x, y, z)).method_26164(class_3481.field_15475)) logs++;
                    // TERRAIN keys are the origin's exact block column. A column no terrain event
                    // reported gives "null" here, and the test's pattern then does not match.
                    String line = "apiprobe terrain " + TERRAIN.get(origin.method_10263() + "," + origin.method_10260())
                            + " cancelled=" + CANCELLED.get() + " logs=" + logs;
                    context.getSource().method_9226(() -> class_2561.method_43470(line), false);
                    // The search is started and not awaited. The stop that follows on the console
                    // has to cancel it, and the test looks for that in the log.
                    VelvezaCompassSearchService.findBiome(this, level, origin, class_2960.method_60655("velveza", "steppe"), new int[] {64},
                            32, Integer.MAX_VALUE, 1_000_000, List.of());
                    return 1;
                })));
    }
}
