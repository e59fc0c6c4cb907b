// Stand-in for Minecraft's ResourcePackSource (intermediary class_5352): the members the mod calls.
package net.minecraft;

import java.util.function.UnaryOperator;

public interface class_5352 {
    static class_5352 method_45281(UnaryOperator<class_2561> sourceText, boolean canBeEnabledLater) {
        // Keeps what it was made from; the pack listing of a later issue reads it.
        return new class_5352() {
            private final UnaryOperator<class_2561> decorator = sourceText;
            private final boolean enabledLater = canBeEnabledLater;
        };
    }
}
