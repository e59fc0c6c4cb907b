// Stand-in for Minecraft's ServerWorldAccess (intermediary class_5425): the members the mod calls.
package net.minecraft;

public interface class_5425 extends class_4538, class_1945 {
    class_3218 method_8410();
}
