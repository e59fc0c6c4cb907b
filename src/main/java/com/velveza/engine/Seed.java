package com.velveza.engine;

/**
 * A deterministic sequence of int seeds drawn from one root seed.
 *
 * <p>Each call to {@link #next()} advances the sequence, so the order of calls fixes every seed
 * handed out. {@link #offset(int)} starts an independent sequence from the current position and
 * leaves this one where it is.</p>
 */
public final class Seed {
    /**
     * The 64-bit golden ratio. Adding it once per step visits every long before repeating.
     */
    private static final long STEP = 0x9E3779B97F4A7C15L;
    /**
     * An odd constant unrelated to STEP, so an offset does not land on a later step of the same
     * sequence.
     */
    private static final long OFFSET = 0xD1B54A32D192ED03L;

    private final long root;
    private long state;
    private int value;

    public Seed(long root) {
        this(root, root);
    }

    private Seed(long root, long state) {
        this.root = root;
        this.state = state;
        // Folding both halves means seeds that differ only in their high bits still start from
        // different values.
        this.value = (int) (state ^ (state >>> 32));
    }

    /**
     * The seed this sequence was created from. Derived seeds keep the root of their parent.
     */
    public long root() {
        return root;
    }

    /**
     * The current value: the last one next() returned, or the starting value before any call.
     */
    public int get() {
        return value;
    }

    /**
     * Advances the sequence and returns the new value.
     */
    public int next() {
        state += STEP;
        // The high half of the mixed state is the better mixed one.
        value = (int) (mix(state) >>> 32);
        return value;
    }

    /**
     * Returns a new sequence derived from this one's current position and the offset. This seed
     * is not advanced, so several offsets taken in a row all derive from the same position.
     */
    public Seed offset(int offset) {
        return new Seed(root, mix(state + offset * OFFSET));
    }

    @Override
    public String toString() {
        return "Seed{root=" + root + ", value=" + value + "}";
    }

    /**
     * Two xor-shift and multiply rounds that spread every input bit over the whole result. Each
     * round can be inverted, so distinct inputs give distinct outputs.
     */
    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
