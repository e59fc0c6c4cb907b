// Stand-in for Minecraft's PlantBlock (intermediary class_2261): the block type of small plants.
package net.minecraft;

public class class_2261 extends class_2248 {
    public class_2261(class_4970.class_2251 settings) {
        super(settings);
    }
}
