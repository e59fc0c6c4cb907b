// Stand-in for Minecraft's SimpleRegistry (intermediary class_2370): a map-backed registry with references and tags.
package net.minecraft;

import com.mojang.serialization.Lifecycle;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** Entries keep their registration order. */
public class class_2370<T> implements class_2385<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Lifecycle lifecycle;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<class_5321<T>, class_6880.class_6883<T>> byKey = new HashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final Map<class_6862<T>, class_6885.class_6888<T>> tags = new LinkedHashMap<>();
    private boolean frozen;
    private class_7225.class_7226<T> wrapper;

    public class_2370(class_5321<? extends class_2378<T>> key, Lifecycle lifecycle) {
        this.key = key;
        this.lifecycle = lifecycle;
    }

    @Override
    public synchronized class_6880.class_6883<T> method_10272(class_5321<T> entryKey, T value, class_9248 info) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        class_6880.class_6883<T> reference = new class_6880.class_6883<>(entryKey, value);
        byId.put(entryKey.method_29177(), reference);
        byKey.put(entryKey, reference);
        byValue.put(value, reference);
        return reference;
    }

    @Override
    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> reference = byValue.get(value);
        return reference == null ? null : reference.method_40237().method_29177();
    }

    @Override
    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Set<Map.Entry<class_5321<T>, T>> method_29722() {
        // A snapshot in registration order; the game's SimpleRegistry returns a live view over its
        // key map, so entries added later show up in that view.
        Set<Map.Entry<class_5321<T>, T>> entries = new LinkedHashSet<>();
        for (class_6880.class_6883<T> reference : byId.values()) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(reference.method_40237(), reference.comp_349()));
        }
        return Collections.unmodifiableSet(entries);
    }

    @Override
    public synchronized void method_40257(Map<class_6862<T>, List<class_6880<T>>> tagEntries) {
        Map<class_6880.class_6883<T>, Set<class_6862<T>>> tagsByReference = new IdentityHashMap<>();
        for (class_6880.class_6883<T> reference : byId.values()) tagsByReference.put(reference, new LinkedHashSet<>());
        for (Map.Entry<class_6862<T>, List<class_6880<T>>> entry : tagEntries.entrySet()) {
            for (class_6880<T> holder : entry.getValue()) {
                if (!(holder instanceof class_6880.class_6883<T> reference) || byKey.get(reference.method_40237()) != reference) {
                    throw new IllegalStateException("Can't create named set " + entry.getKey() + " containing value " + holder + " from outside registry " + this);
                }
                tagsByReference.get(reference).add(entry.getKey());
            }
        }
        // Tags bound earlier but missing from the new map become empty.
        for (class_6885.class_6888<T> named : tags.values()) named.bind(List.of());
        for (Map.Entry<class_6862<T>, List<class_6880<T>>> entry : tagEntries.entrySet()) {
            tags.computeIfAbsent(entry.getKey(), class_6885.class_6888::new).bind(entry.getValue());
        }
        tagsByReference.forEach(class_6880.class_6883::bindTags);
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public Stream<class_6880.class_6883<T>> method_40270() {
        return List.copyOf(byId.values()).stream();
    }

    @Override
    public class_2378<T> method_40276() {
        // Freezing only sets the flag; the game's SimpleRegistry.freeze also fails when a
        // reference has no value bound or an intrusive holder was never registered.
        frozen = true;
        return this;
    }

    @Override
    public synchronized class_7225.class_7226<T> method_46771() {
        if (wrapper == null) {
            wrapper = new class_7225.class_7226<>() {
                @Override
                public Stream<class_6880.class_6883<T>> method_42017() {
                    return method_40270();
                }

                @Override
                public Stream<class_6885.class_6888<T>> method_42020() {
                    return List.copyOf(tags.values()).stream();
                }

                @Override
                public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> entryKey) {
                    return method_40264(entryKey);
                }

                @Override
                public Optional<class_6885.class_6888<T>> method_46733(class_6862<T> tag) {
                    return method_40266(tag);
                }

                @Override
                public String toString() {
                    return "RegistryWrapper[" + key.method_29177() + "]";
                }
            };
        }
        return wrapper;
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() {
        return key;
    }

    @Override
    public T method_29107(class_5321<T> entryKey) {
        class_6880.class_6883<T> reference = byKey.get(entryKey);
        return reference == null ? null : reference.comp_349();
    }

    @Override
    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> reference = byId.get(id);
        return reference == null ? null : reference.comp_349();
    }

    @Override
    public Optional<class_6885.class_6888<T>> method_40266(class_6862<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Iterator<T> iterator() {
        return method_40270().map(class_6880.class_6883::comp_349).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + " (" + lifecycle + ")]";
    }
}
