// Stand-in for Streams Reflowing's StreamPrefetcher: builds queued flow regions on server ticks, ahead of generation.
package dev.streamsreflowing.worldgen;

import dev.streamsreflowing.StreamsReflowing;
import dev.streamsreflowing.core.river.RiverFlowField;
import dev.streamsreflowing.core.river.RiverFlowField.BiomeClass;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class StreamPrefetcher {
    private static final int REGIONS_PER_TICK = 4;
    private static final Deque<Request> QUEUE = new ConcurrentLinkedDeque<>();

    private StreamPrefetcher() {
    }

    private record Request(class_3218 level, int x, int z) {
    }

    public static void onServerTick(MinecraftServer server) {
        for (int built = 0; built < REGIONS_PER_TICK; ) {
            Request request = QUEUE.poll();
            if (request == null) return;
            BiomeClass classifier = RiverFlowFields.classifierFor(request.level());
            if (RiverFlowFields.hasRegion(classifier, request.x(), request.z())) continue;
            RiverFlowFields.ensureRegion(classifier, RiverFlowFields.orientationFor(request.level()), request.x(), request.z());
            StreamsReflowing.PREFETCHED.incrementAndGet();
            built++;
        }
    }

    /** Queues the four regions beside the block's, ahead of the others. */
    public static void submitUrgentAt(class_3218 level, int blockX, int blockZ) {
        int step = RiverFlowField.REGION;
        QUEUE.addFirst(new Request(level, blockX + step, blockZ));
        QUEUE.addFirst(new Request(level, blockX - step, blockZ));
        QUEUE.addFirst(new Request(level, blockX, blockZ + step));
        QUEUE.addFirst(new Request(level, blockX, blockZ - step));
    }
}
