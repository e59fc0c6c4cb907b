// Stand-in for Minecraft's State (intermediary class_2688): an owner plus its property values, with with-style copies.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class class_2688<O, S> {
    protected final O field_24739;
    private final Map<class_2769<?>, Comparable<?>> entries;
    // Every state of the same owner, keyed by its property values; shared by all of them.
    private Map<Map<class_2769<?>, Comparable<?>>, S> siblings;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.field_24739 = owner;
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    void bindSiblings(Map<Map<class_2769<?>, Comparable<?>>, S> siblings) {
        this.siblings = siblings;
    }

    /** contains */
    public boolean method_28498(class_2769<?> property) {
        return entries.containsKey(property);
    }

    /** with: the sibling state that differs only in this property */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        Comparable<?> current = entries.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + field_24739);
        }
        if (current.equals(value)) return (S) this;
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(entries);
        changed.put(property, value);
        // States whose siblings were never bound fail any change to a new value with this error,
        // while the game's states always look the change up in their own table.
        S state = siblings == null ? null : siblings.get(changed);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + field_24739
                    + ", it is not an allowed value");
        }
        return state;
    }

    /** getEntries */
    public Map<class_2769<?>, Comparable<?>> method_11656() {
        return entries;
    }

    @Override
    public boolean equals(Object other) {
        // The game's states keep Object's identity equality; here two separate state objects of
        // one owner with equal entries are equal and hash alike.
        return this == other || other instanceof class_2688<?, ?> state
                && field_24739 == state.field_24739 && entries.equals(state.entries);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(field_24739) + entries.hashCode();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        if (entries.isEmpty()) return String.valueOf(field_24739);
        return field_24739 + entries.entrySet().stream()
                .map(entry -> entry.getKey().method_11899() + "="
                        + ((class_2769) entry.getKey()).method_11901((Comparable) entry.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
