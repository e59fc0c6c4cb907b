// Stand-in for Minecraft's StructureSet (intermediary class_7059): structures sharing one placement.
package net.minecraft;

import java.util.List;

public record class_7059(List<class_7059.class_7060> comp_510, class_6874 comp_511) {
    /** One structure of the set with its weight among the others. */
    public record class_7060(class_6880<class_3195> structure, int weight) {
    }
}
