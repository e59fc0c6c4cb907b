// Stand-in for Minecraft's ClientWorld (intermediary class_638): the world the client shows, made of the chunks it received.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> registryKey, class_5455 registryManager, int bottomY, int height,
            class_5819 random) {
        super(registryKey, registryManager, bottomY, height, random);
    }

    /** The biome stored in the loaded chunk; null where no chunk is loaded. */
    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        class_2818 chunk = method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
        return chunk == null ? null : chunk.method_16359(class_5742.method_33100(pos.method_10263()),
                class_5742.method_33100(pos.method_10264()), class_5742.method_33100(pos.method_10260()));
    }
}
