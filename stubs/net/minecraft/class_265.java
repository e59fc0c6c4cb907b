// Stand-in for Minecraft's VoxelShape (intermediary class_265): the members the mod calls.
package net.minecraft;

/** A block's shape, reduced to whether it is empty; the block-state stand-in makes the instances. */
public abstract class class_265 {
    private final boolean empty;

    protected class_265(boolean empty) {
        this.empty = empty;
    }

    public boolean method_1110() {
        return empty;
    }
}
