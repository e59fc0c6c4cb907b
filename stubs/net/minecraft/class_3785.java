// Stand-in for Minecraft's StructurePool (intermediary class_3785): holds the Projection enum the mod uses.
package net.minecraft;

public class class_3785 {
    /** How a pool element is set on the terrain: following it, or as a rigid block. */
    public enum class_3786 {
        field_16686,
        field_16687
    }
}
