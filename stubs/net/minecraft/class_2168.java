// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): the members the mod calls.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_8839<class_2168>, class_2172 {
    /** Where replies go (the console or a player's chat). */
    private final Consumer<class_2561> output;
    private final class_243 position;
    private final class_3218 world;
    private final int permissionLevel;
    private final MinecraftServer server;

    public class_2168(Consumer<class_2561> output, class_243 position, class_3218 world,
            int permissionLevel, MinecraftServer server) {
        this.output = output;
        this.position = position;
        this.world = world;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    @Override
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    public class_243 method_9222() {
        return position;
    }

    public class_3218 method_9225() {
        return world;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /**
     * broadcastToOps is ignored, and the message always goes to output; the game's
     * ServerCommandSource also relays it to other operators when the flag is set.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get());
    }

    public void method_9213(class_2561 message) {
        output.accept(message);
    }
}
