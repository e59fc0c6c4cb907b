// Stand-in for Minecraft's SaveProperties (intermediary class_5219): the members the mod calls.
package net.minecraft;

public interface class_5219 {
    class_5285 method_28057();
}
