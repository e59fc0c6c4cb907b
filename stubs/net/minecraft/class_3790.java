// Stand-in for Minecraft's PoolStructurePiece (intermediary class_3790): a jigsaw piece made from a pool element.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3790 extends class_3443 {
    private final class_3485 templates;
    private final class_3784 poolElement;
    private final class_2338 pos;
    private final int groundLevelDelta;
    private final class_2470 rotation;
    /** Filled by the jigsaw assembly as pieces connect; empty until then. */
    private final List<class_3780> junctions = new ArrayList<>();

    public class_3790(class_3485 templates, class_3784 poolElement, class_2338 pos, int groundLevelDelta,
            class_2470 rotation, class_3341 boundingBox) {
        super(boundingBox);
        this.templates = templates;
        this.poolElement = poolElement;
        this.pos = pos;
        this.groundLevelDelta = groundLevelDelta;
        this.rotation = rotation;
    }

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 generator, class_5819 random,
            class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // Ignores structureAccessor, generator and pivot, which the game's piece passes on to the
        // element it places.
        poolElement.place(templates, world, pos, rotation, chunkBox, random);
    }

    public class_3784 method_16644() {
        return poolElement;
    }

    public List<class_3780> method_16645() {
        return junctions;
    }

    /** addJunction */
    public void method_16647(class_3780 junction) {
        junctions.add(junction);
    }

    public int method_16646() {
        return groundLevelDelta;
    }
}
