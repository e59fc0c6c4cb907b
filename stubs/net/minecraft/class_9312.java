// Stand-in for Minecraft's ChunkGenerationContext (intermediary class_9312): the level a generation step runs in.
package net.minecraft;

public record class_9312(class_3218 comp_2434) {
}
