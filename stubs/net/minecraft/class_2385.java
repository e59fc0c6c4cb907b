// Stand-in for Minecraft's MutableRegistry (intermediary class_2385): the members the mod calls.
package net.minecraft;

public interface class_2385<T> extends class_2378<T> {
    /** Registers value under key; fails on a frozen registry or a key or value already present. */
    class_6880.class_6883<T> method_10272(class_5321<T> key, T value, class_9248 info);
}
