// Stand-in for Minecraft's SpawnSettings (intermediary class_5483): a biome's mob spawns; this stand-in spawns no mobs and keeps none.
package net.minecraft;

public class class_5483 {
    /** INSTANCE: no spawns */
    public static final class_5483 field_26646 = new class_5483();

    private class_5483() {
    }
}
