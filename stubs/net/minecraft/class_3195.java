// Stand-in for Minecraft's Structure (intermediary class_3195): the members the mod calls.
package net.minecraft;

public abstract class class_3195 {
    private final class_6885<class_1959> biomes;
    private final class_2893.class_2895 step;
    private final class_5847 terrainAdaptation;

    protected class_3195(class_6885<class_1959> biomes, class_2893.class_2895 step, class_5847 terrainAdaptation) {
        this.biomes = biomes;
        this.step = step;
        this.terrainAdaptation = terrainAdaptation;
    }

    /** The biomes the structure may start in. */
    public class_6885<class_1959> method_41607() {
        return biomes;
    }

    /** The generation step the structure is placed in. */
    public class_2893.class_2895 method_41616() {
        return step;
    }

    /** How the terrain is shaped around the structure. */
    public class_5847 method_42701() {
        return terrainAdaptation;
    }
}
