// Stand-in for Explorer's Compass' RandomSpreadSearchWorker: the spread placement's candidate chunk of each grid cell, ring by ring.
package com.chaosthedude.explorerscompass.worker;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_6872;

/** Cells (x, z) of spacing chunks around the start's cell, on the border of square rings of half-width length. */
public class RandomSpreadSearchWorker extends StructureSearchWorker {
    private int spacing;
    private int length;
    private int startSectionPosX;
    private int startSectionPosZ;
    private int x;
    private int z;

    public RandomSpreadSearchWorker(class_3218 level, class_6872 placement, List<class_3195> structureSet,
            class_2960 structureId, class_2338 startPos, class_2168 source) {
        super(level, placement, structureSet, structureId, startPos, source);
        spacing = placement.method_41632();
        startSectionPosX = startPos.method_10263() >> 4;
        startSectionPosZ = startPos.method_10260() >> 4;
    }

    @Override
    public boolean doWork() {
        if (finished) return false;
        if (x == -length || x == length || z == -length || z == length) {
            class_1923 chunk = ((class_6872) placement).method_40169(level.method_8412(),
                    startSectionPosX + spacing * x, startSectionPosZ + spacing * z);
            if (check(chunk)) return false;
        }
        if (++z > length) {
            z = -length;
            if (++x > length) {
                length++;
                x = z = -length;
                return !outOfRange(startPos.method_10263() + length * spacing * 16, startPos.method_10260());
            }
        }
        return true;
    }
}
