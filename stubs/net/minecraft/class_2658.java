// Stand-in for Minecraft's CustomPayloadS2CPacket (intermediary class_2658): the record the mod builds.
package net.minecraft;

public record class_2658(class_8710 comp_1646) implements class_2596 {
}
