// Stand-in for Minecraft's BlockColumn (intermediary class_6557): one column of block states by height.
package net.minecraft;

public interface class_6557 {
    class_2680 method_32892(int y);
}
