// Stand-in for Minecraft's LifecycledResourceManager (intermediary class_6860): the unused resource-manager parameter of the data-pack reload event.
package net.minecraft;

public interface class_6860 {
}
