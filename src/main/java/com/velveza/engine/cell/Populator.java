/*
 * Lets a cell-writing populator serve as a noise module: the seeded getValue ignores its seed,
 * runs apply on a borrowed Cell and returns that cell's value.
 */
package com.velveza.engine.cell;

import com.velveza.engine.concurrent.Resource;
import com.velveza.noise.Module;

public interface Populator extends Module {
    void apply(Cell cell, float x, float z);

    @Override
    default float getValue(int seed, float x, float z) {
        return getValue(x, z);
    }

    default float getValue(float x, float z) {
        try (Resource<Cell> cell = Cell.getResource()) {
            apply(cell.get(), x, z);
            return cell.get().value;
        }
    }
}
