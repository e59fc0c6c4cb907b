// Stand-in for Minecraft's BiomeAccess (intermediary class_4543) and its Storage (class_4544): the biomes of a chunk by quart, handed to the carvers.
package net.minecraft;

public class class_4543 {
    public class_4543(class_4544 storage) {
    }

    public interface class_4544 {
        /** getBiomeForNoiseGen, in quart coordinates. */
        class_6880<class_1959> method_16359(int biomeX, int biomeY, int biomeZ);
    }
}
