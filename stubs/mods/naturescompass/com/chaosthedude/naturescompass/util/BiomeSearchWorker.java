// Stand-in for Nature's Compass' BiomeSearchWorker: a biome search stepped by the server, one sample per step.
package com.chaosthedude.naturescompass.util;

import com.chaosthedude.naturescompass.items.NaturesCompassItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Samples the level's biomes on a square spiral of sampleSpace blocks around the start, at each of
 * the yValues heights, until the biome is found (away from the positions found before), maxSamples
 * are taken or the spiral passes maxRadius.
 */
public class BiomeSearchWorker {
    private final int sampleSpace = 32;
    private final int maxSamples = 50_000;
    private final int maxRadius = 6400;
    private class_3218 level;
    private class_2960 biomeKey;
    private class_2338 startPos;
    private int samples;
    private class_1657 player;
    private class_1799 stack;
    private int x;
    private int z;
    private int[] yValues;
    private boolean finished;
    private List<class_2338> prevPos = new ArrayList<>();
    private int legLength;
    private int legStep;
    private int turns;
    private int stepX;
    private int stepZ;
    private int shownRadius;

    public BiomeSearchWorker(class_3218 level, class_1657 player, class_1799 stack, class_2960 biomeKey, class_2338 startPos) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.biomeKey = biomeKey;
        this.startPos = startPos;
        this.yValues = class_3532.method_42117(startPos.method_10264(), level.method_31607() + 1, level.method_31600(), 64).toArray();
    }

    public boolean hasWork() {
        return !finished;
    }

    /** One sample; true while the search goes on. */
    public boolean doWork() {
        if (finished) return false;
        if (samples == 0) {
            // A search starting over begins at the start position.
            x = startPos.method_10263();
            z = startPos.method_10260();
            legLength = 1;
            legStep = turns = shownRadius = 0;
            stepX = 1;
            stepZ = 0;
        }
        class_5321<?> key = class_5321.method_29179(class_7924.field_41236, biomeKey);
        for (int y : yValues) {
            class_2338 pos = new class_2338(x, y, z);
            if (level.method_23753(pos).method_40230().filter(key::equals).isPresent() && !prevPos.contains(pos)) {
                samples++;
                prevPos.add(pos);
                succeed();
                return false;
            }
        }
        samples++;
        x += stepX * sampleSpace;
        z += stepZ * sampleSpace;
        if (++legStep == legLength) {
            legStep = 0;
            int turned = stepX;
            stepX = -stepZ;
            stepZ = turned;
            if (++turns % 2 == 0) legLength++;
        }
        int radius = (int) Math.hypot(x - startPos.method_10263(), z - startPos.method_10260()) / 500 * 500;
        if (radius > shownRadius) {
            shownRadius = radius;
            item().setSearchRadius(stack, radius, player);
        }
        if (samples >= maxSamples || radius > maxRadius) {
            fail();
            return false;
        }
        return true;
    }

    public void stop() {
        finished = true;
    }

    private void succeed() {
        finished = true;
        item().setFound(stack, biomeKey.toString(), x, z, samples, player);
    }

    private void fail() {
        finished = true;
        item().setNotFound(stack, biomeKey.toString(), maxRadius, samples, player);
    }

    private NaturesCompassItem item() {
        return (NaturesCompassItem) stack.method_7909();
    }
}
