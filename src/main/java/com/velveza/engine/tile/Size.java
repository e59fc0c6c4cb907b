package com.velveza.engine.tile;

/**
 * The width of a tile counted in cells: the inner area it serves, the border kept around it on
 * every side, and the whole width including both borders.
 */
public final class Size {
    /**
     * The inner width.
     */
    public final int size;
    /**
     * The width of the border on each side.
     */
    public final int border;
    /**
     * size + 2 * border. With size 256 and border 16 this is 288.
     */
    public final int total;

    public Size(int size, int border) {
        this.size = size;
        this.border = border;
        this.total = size + 2 * border;
    }
}
