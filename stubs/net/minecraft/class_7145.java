// Stand-in for Minecraft's WorldPreset (intermediary class_7145): the dimensions a world type creates.
package net.minecraft;

import java.util.Map;

public record class_7145(Map<class_5321<class_5363>, class_5363> dimensions) {
}
