// Stand-in for Minecraft's PoolStructurePiece (intermediary class_3790): a jigsaw piece made from a pool element.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3790 extends class_3443 {
    private final class_3784 poolElement;
    private final int groundLevelDelta;
    /** Filled by the jigsaw assembly as pieces connect; empty until then. */
    private final List<class_3780> junctions = new ArrayList<>();

    public class_3790(class_3784 poolElement, int groundLevelDelta, class_3341 boundingBox) {
        super(boundingBox);
        this.poolElement = poolElement;
        this.groundLevelDelta = groundLevelDelta;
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
