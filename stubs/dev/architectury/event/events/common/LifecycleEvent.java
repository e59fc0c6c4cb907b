// Stand-in for Architectury's LifecycleEvent: the server start and stop events the mod listens to.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.MinecraftServer;

public interface LifecycleEvent {
    /** Before the server loads its levels. */
    Event<ServerState> SERVER_BEFORE_START = serverEvent();
    /** After the server has started and its levels are ready. */
    Event<ServerState> SERVER_STARTED = serverEvent();
    /** When the server begins to shut down. */
    Event<ServerState> SERVER_STOPPING = serverEvent();

    private static Event<ServerState> serverEvent() {
        return EventFactory.of(listeners -> server -> {
            for (ServerState listener : listeners) {
                listener.stateChanged(server);
            }
        });
    }

    @FunctionalInterface
    interface ServerState {
        void stateChanged(MinecraftServer server);
    }
}
