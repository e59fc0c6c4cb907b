// Stand-in for Minecraft's ServerCommonNetworkHandler (intermediary class_8609): the members the mod calls.
package net.minecraft;

import java.util.function.Consumer;

public abstract class class_8609 {
    /** Where sent packets go: the connection to the player. */
    private final Consumer<class_2596> connection;

    protected class_8609(Consumer<class_2596> connection) {
        this.connection = connection;
    }

    public void method_14364(class_2596 packet) {
        connection.accept(packet);
    }
}
