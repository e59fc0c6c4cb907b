// Stand-in for Minecraft's GeneratorOptionsHolder (intermediary class_7193): the generator options, chosen dimensions and registries of a world being created.
package net.minecraft;

import java.util.function.BiFunction;

public record class_7193(class_5285 comp_616, class_7723 comp_1028, class_5455.class_6890 combinedRegistryManager) {
    public class_5455.class_6890 method_45689() {
        return combinedRegistryManager;
    }

    /** A change to the chosen dimensions, given the registries. */
    @FunctionalInterface
    public interface class_7195 extends BiFunction<class_5455.class_6890, class_7723, class_7723> {
    }
}
