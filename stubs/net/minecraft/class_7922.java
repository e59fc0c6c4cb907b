// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922): the type of Registries.BLOCK.
package net.minecraft;

/** A registry whose id lookup answers a default id for values it does not hold. */
public interface class_7922<T> extends class_2378<T> {
}
