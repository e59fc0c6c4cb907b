// Stand-in for Minecraft's ChunkGenerationStep (intermediary class_9770): a type named in a mixin handler's parameters.
package net.minecraft;

public record class_9770() {
}
