// Stand-in for Minecraft's ConfiguredCarver (intermediary class_2922): the type of the configured-carver registry; the stand-in generator runs no carvers, so it carries nothing yet.
package net.minecraft;

public record class_2922<WC>() {
}
