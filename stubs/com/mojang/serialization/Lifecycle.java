// Stand-in for DataFixerUpper's Lifecycle (com.mojang.serialization), written for this project: the members the mod calls.
package com.mojang.serialization;

/** Tells how settled a registry or its data is. The mod only asks for the stable one. */
public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("stable");

    private final String name;

    private Lifecycle(String name) {
        this.name = name;
    }

    public static Lifecycle stable() {
        return STABLE;
    }

    @Override
    public String toString() {
        return name;
    }
}
