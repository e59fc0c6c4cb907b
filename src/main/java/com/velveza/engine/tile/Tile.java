package com.velveza.engine.tile;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.concurrent.Disposable;
import com.velveza.engine.concurrent.cache.SafeCloseable;
import com.velveza.engine.filter.Filterable;

/**
 * A square of generated cells with a border around it. Neighbouring cells are scale blocks apart:
 * 1 for the tiles chunks are read from, more for map previews.
 *
 * <p>A tile is meant for try-with-resources. Closing hands it to its release listener, which may
 * reuse its cells for another tile, so a closed tile must not be read again.</p>
 */
public class Tile implements Filterable, SafeCloseable {
    private final Size size;
    private final Cell[] backing;
    private final int blockX;
    private final int blockZ;
    private final int scale;
    private final Disposable.Listener<Tile> release;
    private boolean closed;

    /**
     * @param size the inner size and border, counted in cells
     * @param backing total × total cells, row by row
     * @param blockX the block position of the first inner cell
     * @param blockZ the block position of the first inner cell
     * @param scale the distance in blocks between neighbouring cells, at least 1
     * @param release receives the tile when it is closed; null when nothing needs it back
     */
    public Tile(Size size, Cell[] backing, int blockX, int blockZ, int scale, Disposable.Listener<Tile> release) {
        if (backing.length != size.total * size.total) {
            throw new IllegalArgumentException("Expected " + size.total * size.total + " cells, got " + backing.length);
        }
        this.size = size;
        this.backing = backing;
        this.blockX = blockX;
        this.blockZ = blockZ;
        this.scale = Math.max(1, scale);
        this.release = release;
    }

    /**
     * The inner size and the border in cells. The inner area of a block-scale tile is also its
     * width in blocks.
     */
    public Size getBlockSize() {
        return size;
    }

    @Override
    public Size getSize() {
        return size;
    }

    @Override
    public Cell[] getBacking() {
        return backing;
    }

    @Override
    public int getBlockX() {
        return blockX;
    }

    @Override
    public int getBlockZ() {
        return blockZ;
    }

    /**
     * The cell at an index into the whole grid, border included, so (border, border) is the first
     * inner cell.
     */
    public Cell getRawCell(int x, int z) {
        return backing[x + z * size.total];
    }

    /**
     * The cell nearest to an absolute block position. On a block-scale tile this is the cell of
     * that very block. The position must lie within the tile or its border.
     */
    public Cell getCell(int blockX, int blockZ) {
        // Adding half a step before the floor division picks the nearest cell; with scale 1 it
        // adds nothing. floorDiv keeps blocks before the first inner cell in the border.
        int x = size.border + Math.floorDiv(blockX - this.blockX + scale / 2, scale);
        int z = size.border + Math.floorDiv(blockZ - this.blockZ + scale / 2, scale);
        if (x < 0 || z < 0 || x >= size.total || z >= size.total) {
            throw new IndexOutOfBoundsException("Block " + blockX + ", " + blockZ + " lies outside the tile");
        }
        return backing[x + z * size.total];
    }

    /**
     * Hands the tile to its release listener. Closing again does nothing, so the cells are never
     * handed back twice.
     */
    @Override
    public void close() {
        if (closed) return;
        closed = true;
        if (release != null) release.onDispose(this);
    }
}
