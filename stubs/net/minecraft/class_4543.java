// Stand-in for Minecraft's BiomeAccess (intermediary class_4543) and its Storage (class_4544): biome lookup by block position.
package net.minecraft;

public class class_4543 {
    private final class_4544 storage;

    public class_4543(class_4544 storage) {
        this.storage = storage;
    }

    /** getBiome: the stored biome of the quart holding the block (the game's seeded jitter between quarts is left out). */
    public class_6880<class_1959> method_22393(class_2338 pos) {
        return storage.method_16359(class_5742.method_33100(pos.method_10263()), class_5742.method_33100(pos.method_10264()),
                class_5742.method_33100(pos.method_10260()));
    }

    public interface class_4544 {
        /** getBiomeForNoiseGen, in quart coordinates. */
        class_6880<class_1959> method_16359(int biomeX, int biomeY, int biomeZ);
    }
}
