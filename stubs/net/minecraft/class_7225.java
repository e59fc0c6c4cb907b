// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225) with Impl (class_7226) and WrapperLookup (class_7874): the members the mod calls.
package net.minecraft;

import java.util.stream.Stream;

public interface class_7225<T> extends class_7871<T> {
    Stream<class_6880.class_6883<T>> method_42017();

    Stream<class_6885.class_6888<T>> method_42020();

    interface class_7226<T> extends class_7225<T> {
    }

    interface class_7874 {
        <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey);
    }
}
