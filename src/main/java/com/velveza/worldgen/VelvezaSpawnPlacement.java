/*
 * Chooses the initial world spawn for Velveza-generated worlds in two passes. findCandidate walks
 * a 64-block grid in a square spiral out to 4096 blocks from the generator's search center, using
 * only the generator's X/Z terrain check. resolveGeneratedSurface then looks for a spawn block on
 * actual chunks near that candidate and tests the blocks around it. Only after both succeed does
 * trySetSpawn write the spawn and place any bonus chest; every failure, including a thrown
 * RuntimeException, returns false so the caller's own selection runs.
 */
package com.velveza.worldgen;

import com.velveza.Velveza;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5268;
import net.minecraft.class_5322;
import net.minecraft.class_6804;
import net.minecraft.class_7924;

/** Places vanilla's single world spawn on generated land before normal chunk search runs. */
public final class VelvezaSpawnPlacement {
    /** Outer radius, in blocks, of the land search around the search center. */
    private static final int SEARCH_RADIUS = 4096;

    /** Distance, in blocks, between neighbouring spawn search candidates. */
    private static final int SEARCH_SPACING = 64;

    private VelvezaSpawnPlacement() {}

    /**
     * Sets the initial level spawn and optional bonus chest.
     *
     * @return true when a Velveza land spawn was installed; false when
     * Minecraft should run its normal spawn selection
     */
    public static boolean trySetSpawn(class_3218 level, class_5268 settings, boolean generateBonusChest) {
        // Returns false, so vanilla selection runs, for any other dimension key or any generator
        // that is not Velveza's.
        if (!class_1937.field_25179.equals(level.method_27983())
            || !(level.method_14178().method_12129() instanceof VelvezaChunkGenerator generator)) {
            return false;
        }

        // Any RuntimeException from the search or surface probing is logged and turned into false,
        // so a failure falls back rather than propagating.
        try {
            class_2338 searchCenter = generator.spawnSearchCenter();
            // With radius 4096 and spacing 64 the grid is 129 by 129, so at most 16641 terrain
            // checks run before giving up.
            Optional<class_2338> rough = findCandidate(searchCenter, SEARCH_RADIUS, SEARCH_SPACING,
                candidate -> generator.isSafeSpawnTerrain(candidate.method_10263(), candidate.method_10260()));

            if (rough.isEmpty()) {
                Velveza.LOGGER.warn("Velveza could not find safe land within {} blocks of {}. Vanilla spawn selection will be used.",
                    SEARCH_RADIUS, searchCenter);
                return false;
            }

            // The grid check uses only X and Z; this step finds a real Y on generated chunks.
            class_2338 spawn = resolveGeneratedSurface(level, generator, rough.get());
            if (spawn == null) {
                Velveza.LOGGER.warn("Velveza's land candidate {} did not produce a safe spawn block. Vanilla spawn selection will be used.",
                    rough.get());
                return false;
            }

            // The spawn is written before the bonus chest, which is placed at the same position.
            settings.method_187(spawn, 0.0f);
            createBonusChestIfRequested(level, generator, spawn, generateBonusChest);
            Velveza.LOGGER.info("Velveza world spawn set to {} (search center {})", spawn, searchCenter);
            return true;
        } catch (RuntimeException error) {
            Velveza.LOGGER.error("Velveza spawn search failed; allowing vanilla spawn fallback", error);
            return false;
        }
    }

    /**
     * Checks the generated surface of the chunks in square rings up to two
     * chunks around the rough candidate and returns the first safe spawn block.
     */
    private static class_2338 resolveGeneratedSurface(class_3218 level, VelvezaChunkGenerator generator, class_2338 rough) {
        // Ring order: radius 0 tries the candidate's chunk, radius 1 the 8 chunks around it,
        // radius 2 the 16 on the next ring, so at most 25 chunks, with dz as the outer loop.
        class_1923 center = new class_1923(rough);
        for (int radius = 0; radius <= 2; radius++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    // Skips cells inside the ring, which a smaller radius already tried; at radius
                    // 1 only (0,0) is skipped.
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    class_2338 spawn = class_5322.method_29196(level,
                        new class_1923(center.field_9181 + dx, center.field_9180 + dz));
                    // The spawn block must pass both the generator's terrain check at its X/Z and
                    // the block check below it.
                    if (spawn != null && generator.isSafeSpawnTerrain(spawn.method_10263(), spawn.method_10260())
                        && isSafeBlock(level, spawn)) {
                        return spawn;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isSafeBlock(class_3218 level, class_2338 spawn) {
        // Tests the block under the spawn and the two at and above it; all six conditions must
        // hold, and the first false one short-circuits the rest.
        class_2338 groundPos = spawn.method_10074();
        class_2680 ground = level.method_8320(groundPos);
        class_2680 feet = level.method_8320(spawn);
        class_2680 head = level.method_8320(spawn.method_10084());
        return ground.method_26227().method_15769()
            && ground.method_26206(level, groundPos, class_2350.field_11036)
            && feet.method_26227().method_15769()
            && head.method_26227().method_15769()
            && feet.method_26220(level, spawn).method_1110()
            && head.method_26220(level, spawn.method_10084()).method_1110();
    }

    private static void createBonusChestIfRequested(class_3218 level, VelvezaChunkGenerator generator, class_2338 spawn, boolean generateBonusChest) {
        if (!generateBonusChest) {
            return;
        }
        // If the registry or the entry is absent, no chest is placed and nothing is logged.
        level.method_30349().method_33310(class_7924.field_41239)
            .flatMap(registry -> registry.method_40264(class_6804.field_35811))
            .ifPresent(feature -> feature.comp_349().method_12862(level, generator, level.field_9229, spawn));
    }

    /** Visits a square spiral and returns the first predicate-accepted X/Z position. */
    static Optional<class_2338> findCandidate(class_2338 center, int maxRadius, int spacing,
                                              Predicate<class_2338> predicate) {
        // A zero radius is allowed and tests only the center; negative radius or spacing below 1
        // throws.
        if (maxRadius < 0 || spacing < 1) {
            throw new IllegalArgumentException("Spawn search radius and spacing must be positive");
        }
        // Integer division: radius 100 with spacing 64 gives gridRadius 1, so the outermost tested
        // ring lies 64 blocks out, not 100.
        int gridRadius = Math.max(0, maxRadius / spacing);
        int gridWidth = gridRadius * 2 + 1;
        // Computed as a long because the loop counts up to width times width.
        long gridArea = (long) gridWidth * gridWidth;
        int x = 0;
        int z = 0;
        int dx = 0;
        int dz = -1;
        for (long i = 0; i < gridArea; i++) {
            // Guard that keeps tested positions inside the square; Y is copied from the center
            // unchanged.
            if (Math.abs(x) <= gridRadius && Math.abs(z) <= gridRadius) {
                class_2338 candidate = new class_2338(
                    center.method_10263() + x * spacing,
                    center.method_10264(),
                    center.method_10260() + z * spacing
                );
                if (predicate.test(candidate)) {
                    return Optional.of(candidate);
                }
            }
            // Turns the walk a quarter turn at each spiral corner. Traced from (0,0) heading
            // (0,-1), the first nine cells are (0,0), (1,0), (1,1), (0,1), (-1,1), (-1,0),
            // (-1,-1), (0,-1), (1,-1), so each ring is finished before the next, larger one
            // starts.
            if (x == z || (x < 0 && x == -z) || (x > 0 && x == 1 - z)) {
                int previousDx = dx;
                dx = -dz;
                dz = previousDx;
            }
            x += dx;
            z += dz;
        }
        // Reached only when every grid cell was rejected.
        return Optional.empty();
    }
}
