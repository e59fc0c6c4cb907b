// Stand-in for Minecraft's HeightLimitView (intermediary class_5539): a world's vertical extent.
package net.minecraft;

public interface class_5539 {
    /** getHeight */
    int method_31605();

    /** getBottomY */
    int method_31607();

    /** getTopY: one above the highest block */
    default int method_31600() {
        return method_31607() + method_31605();
    }
}
