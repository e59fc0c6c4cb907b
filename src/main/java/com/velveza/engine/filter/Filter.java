package com.velveza.engine.filter;

/**
 * Reshapes a whole grid of cells after the heightmap has filled it. Filters may read neighbouring
 * cells, which is why tiles carry a border around the area they serve.
 */
public interface Filter {
    /**
     * Applies this filter to every cell of the map.
     *
     * @param map the cells to reshape, border included
     * @param seedX a position that identifies the map, for filters that vary between maps
     * @param seedZ the second half of that position
     * @param iterations how many passes to run, for filters that repeat
     */
    void apply(Filterable map, int seedX, int seedZ, int iterations);
}
