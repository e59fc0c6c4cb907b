// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): the player's handler type.
package net.minecraft;

import java.util.function.Consumer;

public class class_3244 extends class_8609 {
    public class_3244(Consumer<class_2596> connection) {
        super(connection);
    }
}
