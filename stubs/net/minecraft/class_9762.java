// Stand-in for Minecraft's BoundedRegionArray (intermediary class_9762): a type named in a mixin handler's parameters.
package net.minecraft;

public class class_9762<T> {
}
