// Stand-in for Minecraft's GeneratorOptions (intermediary class_5285): the members the mod calls.
package net.minecraft;

public class class_5285 {
    private final long seed;

    public class_5285(long seed) {
        this.seed = seed;
    }

    public long method_28028() {
        return seed;
    }
}
