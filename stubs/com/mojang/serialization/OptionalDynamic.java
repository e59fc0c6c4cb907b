// Stand-in for DataFixerUpper's OptionalDynamic (com.mojang.serialization), written for this project: the members the mod calls.
package com.mojang.serialization;

/** The result of looking up a key in a Dynamic: a value that may be missing. */
public final class OptionalDynamic<T> {
    private final DynamicOps<T> ops;
    private final DataResult<T> value;

    OptionalDynamic(DynamicOps<T> ops, DataResult<T> value) {
        this.ops = ops;
        this.value = value;
    }

    /** The value as a string, or the fallback when it is missing or not a string. */
    public String asString(String fallback) {
        return value.flatMap(ops::getStringValue).result().orElse(fallback);
    }
}
