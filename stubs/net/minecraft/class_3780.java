// Stand-in for Minecraft's JigsawJunction (intermediary class_3780): where a jigsaw piece connects, with its ground level.
package net.minecraft;

public class class_3780 {
    private final int sourceX;
    private final int sourceGroundY;
    private final int sourceZ;

    public class_3780(int sourceX, int sourceGroundY, int sourceZ) {
        this.sourceX = sourceX;
        this.sourceGroundY = sourceGroundY;
        this.sourceZ = sourceZ;
    }

    public int method_16610() {
        return sourceX;
    }

    public int method_16611() {
        return sourceGroundY;
    }

    public int method_16609() {
        return sourceZ;
    }
}
