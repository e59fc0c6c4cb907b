// Stand-in for Minecraft's OptionalChunk (intermediary class_9259): the members the mod calls.
package net.minecraft;

public interface class_9259<T> {
    boolean method_57122();

    /** The reason the chunk is missing, or null when it is present. */
    String method_57129();
}
