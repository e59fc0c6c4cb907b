/*
 * Holds one Cell per context instance, wrapped in a resource that pairs it with Cell::reset.
 */
package com.velveza.engine;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.concurrent.Resource;
import com.velveza.engine.concurrent.SimpleResource;

public class ThreadContext {
    public final Resource<Cell> cell = new SimpleResource<>(new Cell(), Cell::reset);
}
