// Stand-in for Minecraft's Packet (intermediary class_2596): the type the mod's packets are sent as.
package net.minecraft;

public interface class_2596 {
}
