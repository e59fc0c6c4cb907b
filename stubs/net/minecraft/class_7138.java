// Stand-in for Minecraft's NoiseConfig (intermediary class_7138, Mojang RandomState): the seeded noise state of a level.
package net.minecraft;

public final class class_7138 {
    private final class_6953 noiseRouter;
    private final class_6544.class_6552 multiNoiseSampler;

    private class_7138(class_6953 noiseRouter, class_6544.class_6552 multiNoiseSampler) {
        this.noiseRouter = noiseRouter;
        this.multiNoiseSampler = multiNoiseSampler;
    }

    /** create: the settings' router, and a climate sampler seeded with the level seed. */
    public static class_7138 method_41556(class_5284 settings, class_7871<class_5216.class_5487> noiseParameters, long seed) {
        return new class_7138(settings.comp_477(), new class_6544.class_6552(seed));
    }

    /** getNoiseRouter */
    public class_6953 method_42370() {
        return noiseRouter;
    }

    /** getMultiNoiseSampler */
    public class_6544.class_6552 method_42371() {
        return multiNoiseSampler;
    }
}
