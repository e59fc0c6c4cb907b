package com.velveza.engine.tile.chunk;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.concurrent.cache.SafeCloseable;
import com.velveza.engine.tile.Tile;

/**
 * Reads the cells of one chunk from the block-scale tile that holds it. The reader keeps that
 * tile, so its cells stay valid until the reader is closed even when the cache lets the tile go.
 */
public class ChunkReader implements SafeCloseable {
    private Tile tile;

    public ChunkReader(Tile tile) {
        this.tile = tile;
    }

    /**
     * The cell of the block at absolute block coordinates inside this reader's chunk. The cell is
     * shared with every other reader of the tile, so callers copy it before changing it.
     */
    public Cell getCell(int blockX, int blockZ) {
        return tile.getCell(blockX, blockZ);
    }

    /**
     * Lets go of the tile. Cached tiles are never reused, so nothing else needs releasing.
     */
    @Override
    public void close() {
        tile = null;
    }
}
