// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455) and its Immutable form (class_6890): the members the mod calls.
package net.minecraft;

import java.util.Optional;

public interface class_5455 extends class_7225.class_7874 {
    <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> registryKey);

    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> registryKey) {
        return this.<E>method_33310(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    @Override
    default <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey) {
        return this.<T>method_30530(registryKey).method_46771();
    }

    interface class_6890 extends class_5455 {
    }
}
