package com.velveza.engine.world.rivermap;

import com.velveza.engine.concurrent.cache.map.StampedBoundLongMap;
import com.velveza.engine.util.pos.PosUtil;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.continent.SimpleContinent;
import com.velveza.engine.world.continent.simple.SimpleRiverGenerator;
import com.velveza.engine.world.rivermap.plate.PlateLocalRiverGenerator;

/**
 * Keeps the rivermaps of the continents or plates most recently asked for. A map is laid out once
 * per key even when several threads ask for it together; the others wait for it. When the cache
 * is full the oldest map is dropped and laid out again, identically, if it is needed later.
 */
public final class RiverCache {
    /**
     * Laying out a plate's rivers samples thousands of heights, so a good number of maps is kept.
     */
    private static final int CAPACITY = 64;

    private final RiverGenerator generator;
    private final long seed;
    private final StampedBoundLongMap<Entry> maps = new StampedBoundLongMap<>(CAPACITY);

    /**
     * Routes rivers over each plate's heightmap when settings.rivers.plateLocalNetwork is on, and
     * lays them out without the terrain otherwise.
     */
    public RiverCache(SimpleContinent continent, GeneratorContext context) {
        this.generator = context.settings.rivers.plateLocalNetwork
                ? new PlateLocalRiverGenerator(continent, context)
                : new SimpleRiverGenerator(continent, context);
        this.seed = context.seed.root();
    }

    /**
     * The generator, so the heightmap can bind itself to it once it is built.
     */
    public RiverGenerator getGenerator() {
        return generator;
    }

    /**
     * The rivermap of the continent or plate whose centre is at block x, z.
     */
    public Rivermap getRivers(int x, int z) {
        long key = PosUtil.pack(x, z);
        // The map behind the entry is laid out on first use, so creating a spare entry in a race
        // costs nothing: the cache hands every caller the one it kept.
        return maps.computeIfAbsent(key, ignored -> new Entry(x, z, mapSeed(x, z))).get();
    }

    /**
     * Mixes the world seed with x and z (high and low half) so every plate draws its own numbers.
     */
    private long mapSeed(int x, int z) {
        long value = seed ^ ((((long) x << 32) | (z & 0xFFFFFFFFL)) * 0x9E3779B97F4A7C15L);
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private final class Entry {
        private final int x;
        private final int z;
        private final long mapSeed;
        private volatile Rivermap map;

        private Entry(int x, int z, long mapSeed) {
            this.x = x;
            this.z = z;
            this.mapSeed = mapSeed;
        }

        private Rivermap get() {
            Rivermap result = map;
            if (result != null) {
                return result;
            }
            synchronized (this) {
                if (map == null) {
                    map = generator.generateRivers(x, z, mapSeed);
                }
                return map;
            }
        }
    }
}
