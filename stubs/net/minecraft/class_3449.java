// Stand-in for Minecraft's StructureStart (intermediary class_3449): a structure's pieces from one start chunk.
package net.minecraft;

import java.util.List;

public final class class_3449 {
    private final class_3195 structure;
    private final class_1923 pos;
    private final List<class_3443> children;

    public class_3449(class_3195 structure, class_1923 pos, List<class_3443> children) {
        this.structure = structure;
        this.pos = pos;
        this.children = List.copyOf(children);
    }

    public List<class_3443> method_14963() {
        return children;
    }

    /** The box around every piece. A start without pieces has none. */
    public class_3341 method_14969() {
        if (children.isEmpty()) {
            throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (class_3443 piece : children) {
            class_3341 box = piece.method_14935();
            minX = Math.min(minX, box.method_35415());
            minY = Math.min(minY, box.method_35416());
            minZ = Math.min(minZ, box.method_35417());
            maxX = Math.max(maxX, box.method_35418());
            maxY = Math.max(maxY, box.method_35419());
            maxZ = Math.max(maxZ, box.method_35420());
        }
        return new class_3341(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public class_3195 method_16656() {
        return structure;
    }

    public boolean method_16657() {
        return !children.isEmpty();
    }

    public class_1923 method_34000() {
        return pos;
    }

    /** Places the pieces that reach into the chunk, each within the chunk's box. Mixin target ("placeInChunk"). */
    public void method_14974(class_5281 world, class_5138 structureAccessor, class_2794 generator,
            class_5819 random, class_3341 chunkBox, class_1923 chunkPos) {
        for (class_3443 piece : children) {
            class_3341 box = piece.method_14935();
            // Only X and Z are compared here, whereas Minecraft's StructureStart checks that the
            // piece's box intersects the chunk box on all three axes.
            if (box.method_35415() <= chunkBox.method_35418() && box.method_35418() >= chunkBox.method_35415()
                    && box.method_35417() <= chunkBox.method_35420() && box.method_35420() >= chunkBox.method_35417()) {
                // Each piece gets its own minimum corner as pivot here; Minecraft's StructureStart
                // instead passes every piece the same pivot, taken from the first piece's box, and
                // runs the structure's post-placement step after the pieces.
                piece.method_14931(world, structureAccessor, generator, random, chunkBox, chunkPos,
                        new class_2338(box.method_35415(), box.method_35416(), box.method_35417()));
            }
        }
    }
}
