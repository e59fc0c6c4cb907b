// Stand-in for Minecraft's WorldView (intermediary class_4538): a readable world with biomes, registries and heightmaps.
package net.minecraft;

public interface class_4538 extends class_1922 {
    /** getBiome */
    class_6880<class_1959> method_23753(class_2338 pos);

    /** getRegistryManager */
    class_5455 method_30349();

    /** getTopY: the heightmap value of the column */
    int method_8624(class_2902.class_2903 heightmap, int x, int z);
}
