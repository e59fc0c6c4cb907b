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

    /** generate: writes the piece's blocks inside chunkBox; a piece without blocks of its own writes none. */
    public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 generator, class_5819 random,
            class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
    }
}
