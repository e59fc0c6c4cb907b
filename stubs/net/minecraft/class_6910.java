// Stand-in for Minecraft's DensityFunction (intermediary class_6910): a noise function of a noise router; the mod only compares them.
package net.minecraft;

public interface class_6910 {
}
