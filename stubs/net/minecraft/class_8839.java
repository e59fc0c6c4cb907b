// Stand-in for Minecraft's AbstractServerCommandSource (intermediary class_8839): the members the mod calls.
package net.minecraft;

public interface class_8839<S extends class_8839<S>> {
    boolean method_9259(int level);
}
