// Stand-in for Minecraft's MutableWorldProperties (intermediary class_5269): the members the mod calls.
package net.minecraft;

public interface class_5269 {
    void method_187(class_2338 pos, float angle);
}
