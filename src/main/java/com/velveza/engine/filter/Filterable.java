package com.velveza.engine.filter;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.tile.Size;

/**
 * A square grid of cells that filters may reshape in place.
 */
public interface Filterable {
    /**
     * Every cell, row by row, total × total of them with the border included, so cell (x, z) is at
     * index x + z * total.
     */
    Cell[] getBacking();

    /**
     * The inner size, the border around it and the total width.
     */
    Size getSize();

    /**
     * The block position of the first inner cell. Index 0 of the backing array lies border cells
     * before it on both axes.
     */
    int getBlockX();

    int getBlockZ();
}
