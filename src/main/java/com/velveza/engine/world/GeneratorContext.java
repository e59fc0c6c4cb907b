package com.velveza.engine.world;

import com.velveza.engine.Seed;
import com.velveza.engine.settings.Settings;
import com.velveza.engine.tile.api.TileProvider;
import com.velveza.engine.tile.gen.TileGenerator;
import com.velveza.engine.world.heightmap.Levels;

import java.util.function.Supplier;

/**
 * Everything one world's generator is built from: its settings, the seed sequence of its world
 * seed and its height levels. The world generator and the tile cache are built on first use,
 * once, whichever thread asks first.
 */
public class GeneratorContext {
    /**
     * Block-scale tiles of 2^3 = 8 chunks a side with a one-chunk border, which is as wide as the
     * widest filter reaches.
     */
    private static final int TILE_SIZE_FACTOR = 3;
    private static final int TILE_BORDER_CHUNKS = 1;

    public final Settings settings;
    public final Seed seed;
    public final Levels levels;
    public final Supplier<WorldGeneratorFactory> worldGenerator;
    public final Supplier<TileProvider> cache;

    public GeneratorContext(Settings settings) {
        this.settings = settings;
        this.seed = new Seed(settings.world.seed);
        this.levels = new Levels(settings.world.properties.worldHeight, settings.world.properties.seaLevel);
        this.worldGenerator = new Lazy<>(() -> new WorldGeneratorFactory(this));
        this.cache = new Lazy<>(() -> new TileProvider(TileGenerator.builder()
                .factory(worldGenerator.get())
                .size(TILE_SIZE_FACTOR, TILE_BORDER_CHUNKS)
                .build()));
    }

    /**
     * Creates its value on the first get and returns that value from then on. A thread arriving
     * while the value is created waits for it.
     */
    private static final class Lazy<T> implements Supplier<T> {
        private final Supplier<T> factory;
        private volatile T value;

        private Lazy(Supplier<T> factory) {
            this.factory = factory;
        }

        @Override
        public T get() {
            T result = value;
            if (result != null) return result;
            synchronized (this) {
                if (value == null) value = factory.get();
                return value;
            }
        }
    }
}
