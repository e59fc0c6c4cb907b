// Stand-in for Minecraft's Random (intermediary class_5819): the members the mod calls.
package net.minecraft;

public interface class_5819 {
    /** A seeded generator using the same linear congruential sequence as java.util.Random. */
    static class_5819 method_43049(long seed) {
        java.util.Random random = new java.util.Random(seed);
        return new class_5819() {
            @Override
            public int method_43054() {
                return random.nextInt();
            }

            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long method_43055() {
                return random.nextLong();
            }

            @Override
            public float method_43057() {
                return random.nextFloat();
            }

            @Override
            public double method_43058() {
                return random.nextDouble();
            }
        };
    }

    int method_43054();

    int method_43048(int bound);

    long method_43055();

    float method_43057();

    double method_43058();
}
