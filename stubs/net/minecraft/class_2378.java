// Stand-in for Minecraft's Registry (intermediary class_2378): the members the mod calls, plus lookups by key, id and tag for the data loader.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** Entries registered under keys, each held by a reference that also carries its tags. */
public interface class_2378<T> extends Iterable<T> {
    /** The id the value is registered under, or null. */
    class_2960 method_10221(T value);

    Set<class_2960> method_10235();

    Set<Map.Entry<class_5321<T>, T>> method_29722();

    /** Replaces every tag binding with the given lists; the holders must be this registry's references. */
    void method_40257(Map<class_6862<T>, List<class_6880<T>>> tagEntries);

    Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

    Stream<class_6880.class_6883<T>> method_40270();

    /** After freezing, adding entries fails; tags can still be bound. */
    class_2378<T> method_40276();

    default class_6880.class_6883<T> method_40290(class_5321<T> key) {
        return method_40264(key).orElseThrow(() -> new IllegalStateException("Missing key in " + method_30517() + ": " + key));
    }

    class_7225.class_7226<T> method_46771();

    /** The key of this registry itself. */
    class_5321<? extends class_2378<T>> method_30517();

    /** The value under key, or null. */
    T method_29107(class_5321<T> key);

    /** The value under id, or null. */
    T method_10223(class_2960 id);

    /** The holder list bound to tag, if the tag was populated. */
    Optional<class_6885.class_6888<T>> method_40266(class_6862<T> tag);
}
