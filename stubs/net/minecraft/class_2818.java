// Stand-in for Minecraft's WorldChunk (intermediary class_2818): a finished chunk of a level, taking over its proto chunk's contents.
package net.minecraft;

import java.util.Objects;

public class class_2818 extends class_2791 {
    public class_2818(class_2839 protoChunk) {
        super(protoChunk);
    }

    /** As in the game, a world chunk answers null when the state did not change. */
    @Override
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        int y = pos.method_10264();
        if (y < method_31607() || y >= method_31600()) {
            return null;
        }
        class_2680 previous = super.method_12010(pos, state, moved);
        return Objects.equals(previous, state) ? null : previous;
    }
}
