// Stand-in for Minecraft's CustomPayload (intermediary class_8710): a type the mod names.
package net.minecraft;

public interface class_8710 {
}
