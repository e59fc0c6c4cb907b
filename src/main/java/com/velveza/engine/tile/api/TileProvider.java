package com.velveza.engine.tile.api;

import com.velveza.engine.concurrent.cache.map.LongMap;
import com.velveza.engine.concurrent.cache.map.StampedBoundLongMap;
import com.velveza.engine.tile.Size;
import com.velveza.engine.tile.chunk.ChunkReader;
import com.velveza.engine.tile.gen.TileGenerator;
import com.velveza.engine.util.pos.PosUtil;

/**
 * Hands out chunk readers over cached, filtered block-scale tiles. The cache is safe to share
 * between threads and holds a bounded number of tiles; once full, the tile cached longest is
 * dropped, and readers still holding it keep it alive.
 */
public class TileProvider {
    /**
     * About how many cells the cache may hold at once, around 50 MB. With 288-wide tiles that is
     * 6 tiles, with 160-wide ones 20.
     */
    private static final int CELL_BUDGET = 1 << 19;
    private static final int MIN_TILES = 4;

    private final TileGenerator generator;
    private final int shift;
    private final LongMap<TileGenerator.Request> tiles;

    public TileProvider(TileGenerator generator) {
        this.generator = generator;
        Size size = generator.getSize();
        // A tile spans size / 16 chunks, a power of two, so the chunk index shifts down to the
        // tile index.
        this.shift = Integer.numberOfTrailingZeros(size.size >> 4);
        this.tiles = new StampedBoundLongMap<>(Math.max(MIN_TILES, CELL_BUDGET / (size.total * size.total)));
    }

    /**
     * A reader over the tile holding chunk chunkX, chunkZ, generating that tile on first use.
     * Threads asking for the same missing tile share one generation: the map stores the request,
     * and the request generates its tile once.
     */
    public ChunkReader getChunk(int chunkX, int chunkZ) {
        // The arithmetic shift floors, so chunk -1 lies in tile -1.
        int tileX = chunkX >> shift;
        int tileZ = chunkZ >> shift;
        TileGenerator.Request request = tiles.computeIfAbsent(
            PosUtil.pack(tileX, tileZ),
            key -> generator.getTile(tileX, tileZ)
        );
        return new ChunkReader(request.get());
    }
}
