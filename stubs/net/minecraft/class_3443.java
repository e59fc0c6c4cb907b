// Stand-in for Minecraft's StructurePiece (intermediary class_3443): the member the mod calls.
package net.minecraft;

public abstract class class_3443 {
    private final class_3341 boundingBox;

    protected class_3443(class_3341 boundingBox) {
        this.boundingBox = boundingBox;
    }

    public class_3341 method_14935() {
        return boundingBox;
    }
}
