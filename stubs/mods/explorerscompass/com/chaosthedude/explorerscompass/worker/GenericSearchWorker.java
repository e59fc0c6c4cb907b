// Stand-in for Explorer's Compass' GenericSearchWorker: every chunk on a square spiral, for placements of other kinds.
package com.chaosthedude.explorerscompass.worker;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_6874;

/** Each step moves the cursor one chunk in the direction and checks that chunk; the direction turns right at each leg's end. */
public class GenericSearchWorker extends StructureSearchWorker {
    public int chunkX;
    public int chunkZ;
    public class_2350 direction = class_2350.field_11043;
    private int legLength = 1;
    private int legStep;
    private int turns;

    public GenericSearchWorker(class_3218 level, class_6874 placement, List<class_3195> structureSet,
            class_2960 structureId, class_2338 startPos, class_2168 source) {
        super(level, placement, structureSet, structureId, startPos, source);
        chunkX = startPos.method_10263() >> 4;
        chunkZ = startPos.method_10260() >> 4;
    }

    @Override
    public boolean doWork() {
        if (finished) return false;
        switch (direction) {
            case field_11043 -> chunkZ--;
            case field_11034 -> chunkX++;
            case field_11035 -> chunkZ++;
            default -> chunkX--;
        }
        class_1923 chunk = new class_1923(chunkX, chunkZ);
        if (outOfRange(chunk.method_8326(), chunk.method_8328()) || check(chunk)) return false;
        if (++legStep == legLength) {
            legStep = 0;
            direction = switch (direction) {
                case field_11043 -> class_2350.field_11034;
                case field_11034 -> class_2350.field_11035;
                case field_11035 -> class_2350.field_11039;
                default -> class_2350.field_11043;
            };
            if (++turns % 2 == 0) legLength++;
        }
        return true;
    }
}
