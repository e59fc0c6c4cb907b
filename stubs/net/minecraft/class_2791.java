// Stand-in for Minecraft's Chunk (intermediary class_2791): block states per 16-block section, heightmaps, biomes per quart, structure starts and references.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.shorts.ShortArrayList;
import it.unimi.dsi.fastutil.shorts.ShortList;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public abstract class class_2791 implements class_1922, class_4543.class_4544, class_2810 {
    private final class_1923 pos;
    private final int bottomY;
    private final int height;
    /** One array of 4096 states per section, index x | z << 4 | y << 8 within the section; null until written, and null entries are air. */
    private final class_2680[][] sections;
    /** One biome per quart, 64 per section, index x | z << 2 | y << 4 counted from the bottom quart. */
    private final class_6880<class_1959>[] biomes;
    private final ShortList[] postProcessing;
    private final Map<class_2902.class_2903, class_2902> heightmaps;
    private final Map<class_3195, class_3449> structureStarts;
    private final Map<class_3195, LongSet> structureReferences;
    private class_6568 chunkNoiseSampler;

    /** A chunk of empty air from bottomY up to bottomY + height, a multiple of 16. */
    @SuppressWarnings("unchecked")
    protected class_2791(class_1923 pos, int bottomY, int height) {
        this.pos = pos;
        this.bottomY = bottomY;
        this.height = height;
        this.sections = new class_2680[height >> 4][];
        this.biomes = new class_6880[(height >> 4) * 64];
        this.postProcessing = new ShortList[height >> 4];
        this.heightmaps = new ConcurrentHashMap<>();
        this.structureStarts = new ConcurrentHashMap<>();
        this.structureReferences = new ConcurrentHashMap<>();
    }

    /** A chunk sharing all of source's contents, as a world chunk takes over its proto chunk's. */
    protected class_2791(class_2791 source) {
        this.pos = source.pos;
        this.bottomY = source.bottomY;
        this.height = source.height;
        this.sections = source.sections;
        this.biomes = source.biomes;
        this.postProcessing = source.postProcessing;
        this.heightmaps = source.heightmaps;
        this.structureStarts = source.structureStarts;
        this.structureReferences = source.structureReferences;
        this.chunkNoiseSampler = source.chunkNoiseSampler;
    }

    /** getPos */
    public class_1923 method_12004() {
        return pos;
    }

    @Override
    public int method_31607() {
        return bottomY;
    }

    @Override
    public int method_31605() {
        return height;
    }

    private static class_2680 air() {
        return class_2246.field_10124.method_9564();
    }

    private static int indexInSection(int x, int y, int z) {
        return x & 15 | (z & 15) << 4 | (y & 15) << 8;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264();
        if (y < bottomY || y >= bottomY + height) {
            return air();
        }
        class_2680[] section = sections[(y - bottomY) >> 4];
        class_2680 state = section == null ? null : section[indexInSection(pos.method_10263(), y, pos.method_10260())];
        return state == null ? air() : state;
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    /** setBlockState: stores the state, updates the heightmaps this chunk has, and returns the previous state (air outside the chunk's heights). */
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        if (y < bottomY || y >= bottomY + height) {
            return air();
        }
        int sectionIndex = (y - bottomY) >> 4;
        class_2680[] section = sections[sectionIndex];
        if (section == null) {
            section = new class_2680[4096];
            sections[sectionIndex] = section;
        }
        int index = indexInSection(x, y, z);
        class_2680 previous = section[index] == null ? air() : section[index];
        section[index] = state;
        for (class_2902 heightmap : heightmaps.values()) {
            heightmap.method_12597(x & 15, y, z & 15, state);
        }
        return previous;
    }

    /** getHeightmap: this chunk's heightmap of the type, created empty if it has none. */
    public class_2902 method_12032(class_2902.class_2903 type) {
        return heightmaps.computeIfAbsent(type, t -> new class_2902(this, t));
    }

    /** sampleHeightmap: the y of the column's highest block that the type counts (bottom - 1 if none); the heightmap is computed if missing. */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        class_2902 heightmap = heightmaps.get(type);
        if (heightmap == null) {
            class_2902.method_16684(this, EnumSet.of(type));
            heightmap = heightmaps.get(type);
        }
        return heightmap.method_12603(x & 15, z & 15) - 1;
    }

    /** markBlockForPostProcessing */
    public void method_12039(class_2338 pos) {
        int y = pos.method_10264();
        if (y < bottomY || y >= bottomY + height) {
            return;
        }
        int sectionIndex = (y - bottomY) >> 4;
        if (postProcessing[sectionIndex] == null) {
            postProcessing[sectionIndex] = new ShortArrayList();
        }
        postProcessing[sectionIndex].add((short) (pos.method_10263() & 15 | (y & 15) << 4 | (pos.method_10260() & 15) << 8));
    }

    /** getOrCreateChunkNoiseSampler */
    public class_6568 method_38255(Function<class_2791, class_6568> factory) {
        if (chunkNoiseSampler == null) {
            chunkNoiseSampler = factory.apply(this);
        }
        return chunkNoiseSampler;
    }

    /** populateBiomes: asks the supplier for every quart of the chunk. */
    public void method_38257(class_6780 biomeSupplier, class_6544.class_6552 sampler) {
        int startX = class_5742.method_33100(pos.method_8326());
        int startZ = class_5742.method_33100(pos.method_8328());
        int bottomQuart = class_5742.method_33100(bottomY);
        for (int quartY = 0; quartY < height >> 2; quartY++) {
            for (int z = 0; z < 4; z++) {
                for (int x = 0; x < 4; x++) {
                    biomes[x | z << 2 | quartY << 4] = biomeSupplier.method_38109(startX + x, bottomQuart + quartY, startZ + z, sampler);
                }
            }
        }
    }

    /** getBiomeForNoiseGen: heights outside the chunk take the nearest stored quart; null before biomes are populated. */
    @Override
    public class_6880<class_1959> method_16359(int biomeX, int biomeY, int biomeZ) {
        int quartY = class_3532.method_15340(biomeY - class_5742.method_33100(bottomY), 0, (height >> 2) - 1);
        return biomes[biomeX & 3 | (biomeZ & 3) << 2 | quartY << 4];
    }

    /** getStructureStarts */
    public Map<class_3195, class_3449> method_12016() {
        return Collections.unmodifiableMap(structureStarts);
    }

    @Override
    public void method_12184(class_3195 structure, class_3449 start) {
        structureStarts.put(structure, start);
    }

    @Override
    public void method_12182(class_3195 structure, long reference) {
        structureReferences.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(reference);
    }

    @Override
    public Map<class_3195, LongSet> method_12179() {
        return Collections.unmodifiableMap(structureReferences);
    }
}
