// Stand-in for Minecraft's RandomSeed (intermediary class_6673): the members the mod calls.
package net.minecraft;

public final class class_6673 {
    private class_6673() {}

    /** Stafford's variant 13 of the SplitMix64 finaliser. */
    public static long method_39002(long seed) {
        seed = (seed ^ seed >>> 30) * 0xBF58476D1CE4E5B9L;
        seed = (seed ^ seed >>> 27) * 0x94D049BB133111EBL;
        return seed ^ seed >>> 31;
    }
}
