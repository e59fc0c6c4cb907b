/*
 * Scans a square of quart cells around a block position at one fixed height and resolves each
 * cell's biome. Among the cells whose biome passes the predicate, one is picked uniformly at
 * random in a single pass. The result carries that cell's minimum block X and Z corner at the
 * caller's original Y.
 */
package com.velveza.worldgen;

import com.mojang.datafixers.util.Pair;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;

final class VelvezaHorizontalBiomeSearch {
    private VelvezaHorizontalBiomeSearch() {}

    static Pair<BlockPos, Holder<Biome>> find(
        int blockX,
        int blockY,
        int blockZ,
        int radius,
        Predicate<Holder<Biome>> predicate,
        RandomSource random,
        Climate.Sampler sampler,
        BiomeResolver resolver
    ) {
        int centerQuartX = QuartPos.fromBlock(blockX);
        int centerQuartZ = QuartPos.fromBlock(blockZ);
        // The radius is converted to quarts as well, so a 16-block radius gives offsets -4 to 4, a
        // 9 by 9 grid.
        int quartRadius = QuartPos.fromBlock(radius);
        int quartY = QuartPos.fromBlock(blockY);
        Pair<BlockPos, Holder<Biome>> selected = null;
        int matches = 0;

        for (int offsetZ = -quartRadius; offsetZ <= quartRadius; offsetZ++) {
            for (int offsetX = -quartRadius; offsetX <= quartRadius; offsetX++) {
                int quartX = centerQuartX + offsetX;
                int quartZ = centerQuartZ + offsetZ;
                Holder<Biome> biome = resolver.getNoiseBiome(quartX, quartY, quartZ, sampler);
                if (!predicate.test(biome)) continue;
                // The nth match replaces the current pick with chance 1/n, because matches is
                // still n-1 here; the third match wins one time in three, which leaves every match
                // equally likely.
                if (selected == null || random.nextInt(matches + 1) == 0) {
                    selected = Pair.of(
                        new BlockPos(QuartPos.toBlock(quartX), blockY, QuartPos.toBlock(quartZ)),
                        biome
                    );
                }
                matches++;
            }
        }
        // Null when no cell passed the predicate.
        return selected;
    }
}
