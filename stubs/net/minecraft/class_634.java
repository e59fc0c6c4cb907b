// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the connection of a client in a world.
package net.minecraft;

import java.util.function.Consumer;

public class class_634 {
    private final class_5455.class_6890 registryManager;
    /** Where chat commands go: the server the client is connected to. */
    private final Consumer<String> commandSink;

    public class_634(class_5455.class_6890 registryManager, Consumer<String> commandSink) {
        this.registryManager = registryManager;
        this.commandSink = commandSink;
    }

    public class_5455.class_6890 method_29091() {
        return registryManager;
    }

    /** Sends a command, given without the leading slash. */
    public void method_45730(String command) {
        commandSink.accept(command);
    }
}
