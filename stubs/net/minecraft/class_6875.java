// Stand-in for Minecraft's StructurePlacementType (intermediary class_6875): the kind of a structure placement.
package net.minecraft;

public interface class_6875<SP extends class_6874> {
}
