// Stand-in for Minecraft's FeatureConfig (intermediary class_3037): the configuration a feature is placed with.
package net.minecraft;

public interface class_3037 {
}
