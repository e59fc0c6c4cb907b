/*
 * Handles spawn-position creation for an overworld level that uses Velveza's chunk generator. A
 * coarse spiral search asks the generator's terrain check for a candidate column. Chunks near that
 * candidate are then scanned for a real spawn block that passes both the terrain check and a
 * block-level check. Only after that is the spawn set and the event cancelled, so every failure
 * path logs a message and leaves vanilla spawn selection in place.
 */
package com.velveza.worldgen;

import com.velveza.Velveza;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.MiscOverworldFeatures;
import net.minecraft.server.level.PlayerRespawnLogic;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.LevelEvent;

/** Picks a land world spawn using Velveza's safe-terrain predicate. */
public final class VelvezaSpawnHandler {
    /**
     * A radius of 4096 at 64-block steps gives 64 grid steps on each side, a 129 by 129 grid of
     * candidates.
     */
    private static final int SEARCH_RADIUS = 4_096;
    private static final int SEARCH_SPACING = 64;

    private VelvezaSpawnHandler() {}

    public static void createSpawn(LevelEvent.CreateSpawnPosition event) {
        // Any other level, dimension or generator returns without cancelling, so vanilla spawn
        // logic runs unchanged.
        if (!(event.getLevel() instanceof ServerLevel level)
            || !Level.OVERWORLD.equals(level.dimension())
            || !(level.getChunkSource().getGenerator() instanceof VelvezaChunkGenerator generator)) return;

        try {
            BlockPos center = generator.spawnSearchCenter();
            Optional<BlockPos> rough = VelvezaSpawnSearch.find(
                center,
                SEARCH_RADIUS,
                SEARCH_SPACING,
                candidate -> generator.isSafeSpawnTerrain(candidate.getX(), candidate.getZ())
            );
            if (rough.isEmpty()) {
                Velveza.LOGGER.warn(
                    "Velveza could not find safe land within {} blocks of {}. Vanilla spawn selection will be used.",
                    SEARCH_RADIUS, center
                );
                return;
            }
            BlockPos spawn = resolveGeneratedSurface(level, generator, rough.get());
            if (spawn == null) {
                Velveza.LOGGER.warn(
                    "Velveza's land candidate {} did not produce a safe spawn block. Vanilla spawn selection will be used.",
                    rough.get()
                );
                return;
            }
            // Cancelling is what stops vanilla from choosing its own position; the early returns
            // above leave the event uncancelled.
            event.getSettings().setSpawn(spawn, 0.0F);
            event.setCanceled(true);
            // The bonus chest is placed only once the spawn is fixed, at that exact position.
            createBonusChestIfRequested(level, generator, spawn);
            Velveza.LOGGER.info("Velveza world spawn set to {} (search center {})", spawn, center);
        } catch (RuntimeException error) {
            // A failure thrown before the event is cancelled leaves vanilla spawn selection to
            // run.
            Velveza.LOGGER.error("Velveza spawn search failed; allowing vanilla spawn fallback", error);
        }
    }

    /**
     * Visits chunks in square rings of radius 0, 1 and 2 around the candidate's chunk, nearest
     * ring first. Returns the first spawn block that passes both checks, or null after all 25
     * chunks fail.
     */
    private static BlockPos resolveGeneratedSurface(
        ServerLevel level,
        VelvezaChunkGenerator generator,
        BlockPos rough
    ) {
        ChunkPos center = new ChunkPos(rough);
        for (int radius = 0; radius <= 2; radius++) {
            for (int offsetZ = -radius; offsetZ <= radius; offsetZ++) {
                for (int offsetX = -radius; offsetX <= radius; offsetX++) {
                    // Interior cells of a ring were already visited by smaller rings, so only edge
                    // cells are kept; at radius 1 that keeps 8 of 9 chunks.
                    if (radius > 0 && Math.abs(offsetX) != radius && Math.abs(offsetZ) != radius) continue;
                    BlockPos spawn = PlayerRespawnLogic.getSpawnPosInChunk(
                        level,
                        new ChunkPos(center.x + offsetX, center.z + offsetZ)
                    );
                    if (spawn != null
                        && generator.isSafeSpawnTerrain(spawn.getX(), spawn.getZ())
                        && isSafeBlock(level, spawn)) return spawn;
                }
            }
        }
        return null;
    }

    /**
     * Requires a fluid-free ground block with a sturdy top face, plus fluid-free, collision-free
     * feet and head blocks above it.
     */
    private static boolean isSafeBlock(ServerLevel level, BlockPos spawn) {
        BlockPos groundPos = spawn.below();
        BlockState ground = level.getBlockState(groundPos);
        BlockState feet = level.getBlockState(spawn);
        BlockState head = level.getBlockState(spawn.above());
        return ground.getFluidState().isEmpty()
            && ground.isFaceSturdy(level, groundPos, Direction.UP)
            && feet.getFluidState().isEmpty()
            && head.getFluidState().isEmpty()
            && feet.getCollisionShape(level, spawn).isEmpty()
            && head.getCollisionShape(level, spawn.above()).isEmpty();
    }

    private static void createBonusChestIfRequested(
        ServerLevel level,
        VelvezaChunkGenerator generator,
        BlockPos spawn
    ) {
        // Does nothing unless the world was created with the bonus chest option; a missing
        // registry or feature is skipped without error.
        if (!level.getServer().getWorldData().worldGenOptions().generateBonusChest()) return;
        level.registryAccess().registry(Registries.CONFIGURED_FEATURE)
            .flatMap(registry -> registry.getHolder(MiscOverworldFeatures.BONUS_CHEST))
            .ifPresent(feature -> feature.value().place(level, generator, level.random, spawn));
    }
}
