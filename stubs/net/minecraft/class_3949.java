// Stand-in for Minecraft's WorldGenerationProgressListener (intermediary class_3949): a type the mod names.
package net.minecraft;

public interface class_3949 {
}
