// Stand-in for Minecraft's NbtCompound (intermediary class_2487): the members the mod calls, plus the puts that fill it.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map from names to NBT values. Typed reads answer a default (0, "", empty) on a missing or mistyped entry. */
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {}

    @Override
    public byte method_10711() {
        return 10;
    }

    /** Returns the value the key held before. */
    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public void method_10569(String key, int value) {
        entries.put(key, class_2497.method_23247(value));
    }

    public void method_10582(String key, String value) {
        entries.put(key, class_2519.method_23256(value));
    }

    /** Type 99 matches any number. */
    public boolean method_10573(String key, int type) {
        class_2520 element = entries.get(key);
        if (element == null) return false;
        int actual = element.method_10711();
        return actual == type || type == 99 && actual >= 1 && actual <= 6;
    }

    public int method_10550(String key) {
        return entries.get(key) instanceof class_2497 value ? value.method_10701() : 0;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 value ? value.method_10714() : "";
    }

    /** The list under key if its elements are of the given type (or it is empty); otherwise a new empty list. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.elementType() == type)) return list;
        return new class_2499();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_2487 compound && entries.equals(compound.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        entries.forEach((key, value) -> builder.append(builder.length() > 1 ? "," : "").append(key).append(':').append(value));
        return builder.append('}').toString();
    }
}
