// Stand-in for Minecraft's AbstractChunkHolder (intermediary class_9761): a type named in a mixin handler's parameters.
package net.minecraft;

public abstract class class_9761 {
}
