// Stand-in for Explorer's Compass' ConcentricRingsSearchWorker: the ring placement's start chunks, nearest first.
package com.chaosthedude.explorerscompass.worker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_6871;

public class ConcentricRingsSearchWorker extends StructureSearchWorker {
    private List<class_1923> potentialChunks;
    private int chunkIndex;

    public ConcentricRingsSearchWorker(class_3218 level, class_6871 placement, List<class_3195> structureSet,
            class_2960 structureId, class_2338 startPos, class_2168 source) {
        super(level, placement, structureSet, structureId, startPos, source);
        potentialChunks = new ArrayList<>(level.method_14178().field_17254.structurePlacement().ringPositions(placement));
        potentialChunks.sort(Comparator.comparingDouble(chunk -> Math.hypot(chunk.method_8326() - startPos.method_10263(),
                chunk.method_8328() - startPos.method_10260())));
    }

    @Override
    public boolean doWork() {
        if (finished) return false;
        if (chunkIndex >= potentialChunks.size()) {
            fail();
            return false;
        }
        class_1923 chunk = potentialChunks.get(chunkIndex);
        if (outOfRange(chunk.method_8326(), chunk.method_8328()) || check(chunk)) return false;
        chunkIndex++;
        return true;
    }
}
