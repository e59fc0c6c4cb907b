// Stand-in for Minecraft's GenerationStep (intermediary class_2893): its carver and feature step enums, in the game's order.
package net.minecraft;

public class class_2893 {
    private class_2893() {
    }

    public enum class_2894 {
        /** AIR */
        field_12860,
        /** LIQUID */
        field_12861
    }

    /** Feature steps in placement order; a biome's feature lists are indexed by this order. */
    public enum class_2895 {
        /** RAW_GENERATION */
        field_13174,
        /** LAKES */
        field_25186,
        /** LOCAL_MODIFICATIONS */
        field_13171,
        /** UNDERGROUND_STRUCTURES */
        field_13172,
        /** SURFACE_STRUCTURES */
        field_13173,
        /** STRONGHOLDS */
        field_13182,
        /** UNDERGROUND_ORES */
        field_13176,
        /** UNDERGROUND_DECORATION */
        field_13177,
        /** FLUID_SPRINGS (intermediary name not verified; nothing refers to it) */
        field_29186,
        /** VEGETAL_DECORATION */
        field_13178,
        /** TOP_LAYER_MODIFICATION */
        field_13179
    }
}
