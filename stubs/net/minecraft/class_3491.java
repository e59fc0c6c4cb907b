// Stand-in for Minecraft's StructureProcessor (intermediary class_3491): the type of a template placement's processors.
package net.minecraft;

public abstract class class_3491 {
}
