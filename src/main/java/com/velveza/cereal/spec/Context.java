package com.velveza.cereal.spec;

/**
 * What a DataFactory may need beyond the data itself. The seed is added to any seed stored in
 * the data, so one stored object gives different noise in different worlds.
 */
public final class Context {
    private final int seed;

    public Context(int seed) {
        this.seed = seed;
    }

    public int getSeed() {
        return seed;
    }
}
