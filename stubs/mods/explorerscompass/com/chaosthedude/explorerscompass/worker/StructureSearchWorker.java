// Stand-in for Explorer's Compass' StructureSearchWorker: a structure search stepped by the server, one candidate chunk per step.
package com.chaosthedude.explorerscompass.worker;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3449;
import net.minecraft.class_6833;
import net.minecraft.class_6874;

public abstract class StructureSearchWorker {
    protected static final int MAX_RADIUS = 6400;
    protected class_3218 level;
    protected class_6874 placement;
    protected List<class_3195> structureSet;
    protected class_2338 startPos;
    protected int samples;
    protected boolean finished;
    private final class_2960 structureId;
    private final class_2168 source;

    protected StructureSearchWorker(class_3218 level, class_6874 placement, List<class_3195> structureSet,
            class_2960 structureId, class_2338 startPos, class_2168 source) {
        this.level = level;
        this.placement = placement;
        this.structureSet = structureSet;
        this.structureId = structureId;
        this.startPos = startPos;
        this.source = source;
    }

    public boolean hasWork() {
        return !finished;
    }

    /** One step; true while the search goes on. */
    public abstract boolean doWork();

    public void stop() {
        finished = true;
    }

    /**
     * True (and the search done) when the chunk holds a start of one of the structures. The chunk is
     * brought to structure starts first when the level does not know yet.
     */
    protected boolean check(class_1923 chunk) {
        samples++;
        for (class_3195 structure : structureSet) {
            if (level.method_27056().method_39783(chunk, structure, placement, false) == class_6833.field_36240) continue;
            class_2791 loaded = level.method_14178().method_12121(chunk.field_9181, chunk.field_9180, class_2806.field_16423, true);
            class_3449 start = loaded.method_12016().get(structure);
            if (start != null && start.method_16657()) {
                finished = true;
                int x = chunk.method_8326() + 8;
                int z = chunk.method_8328() + 8;
                tell("found " + structureId + " at [" + x + ", " + z + "] (" + distance(x, z) + " blocks away, "
                        + samples + " chunks checked)");
                return true;
            }
        }
        return false;
    }

    /** Ends the search when the block lies past the search radius; true then. */
    protected boolean outOfRange(int x, int z) {
        if (distance(x, z) <= MAX_RADIUS) return false;
        fail();
        return true;
    }

    protected void fail() {
        finished = true;
        tell("no " + structureId + " within " + MAX_RADIUS + " blocks (" + samples + " chunks checked)");
    }

    private int distance(int x, int z) {
        return (int) Math.hypot(x - startPos.method_10263(), z - startPos.method_10260());
    }

    private void tell(String message) {
        source.method_9226(() -> class_2561.method_43470("Explorer's Compass: " + message), false);
    }
}
