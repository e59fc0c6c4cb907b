// Stand-in for Minecraft's ModifiableWorld (intermediary class_1945): writes block states.
package net.minecraft;

public interface class_1945 {
    /** setBlockState, with the update flags */
    boolean method_8652(class_2338 pos, class_2680 state, int flags);
}
