// Stand-in for Minecraft's RegistryCodecs (intermediary class_6895): codecs for lists of registry entries, written as "#tag" or ids.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public final class class_6895 {
    private class_6895() {
    }

    /** entryList: a tag "#namespace:path", one id, or a list of ids, resolved through class_6903 */
    public static <E> Codec<class_6885<E>> method_40340(class_5321<? extends class_2378<E>> registryRef) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<class_6885<E>, T>> decode(DynamicOps<T> ops, T input) {
                return lookup(ops, registryRef).flatMap(lookup -> {
                    Optional<String> single = Codec.STRING.parse(ops, input).result();
                    if (single.isPresent()) return single(lookup, registryRef, single.get());
                    return Codec.STRING.listOf().parse(ops, input).flatMap(names -> {
                        if (names.isEmpty()) return DataResult.success(class_6885.<E>method_58563());
                        List<class_6880<E>> entries = new ArrayList<>();
                        for (String name : names) {
                            Optional<class_6880<E>> entry = parseId(name).flatMap(id -> reference(lookup, registryRef, id)).result();
                            if (entry.isEmpty()) return DataResult.error(() -> "Unknown element " + name + " of " + registryRef.method_29177());
                            entries.add(entry.get());
                        }
                        return DataResult.success(direct(entries));
                    });
                }).map(list -> Pair.of(list, ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(class_6885<E> list, DynamicOps<T> ops, T prefix) {
                // Encoding works with any ops and never checks which registries the list belongs
                // to; the game's codec refuses a list that the registry ops' registries do not
                // own.
                if (list instanceof class_6885.class_6888<?> named) {
                    return Codec.STRING.encode("#" + named.method_40251().comp_327(), ops, prefix);
                }
                List<String> names = new ArrayList<>();
                for (Object entry : list.method_40239().toList()) {
                    Optional<? extends class_5321<?>> key = key((class_6880<?>) entry);
                    if (key.isEmpty()) return DataResult.error(() -> "Cannot write an unregistered entry of " + registryRef.method_29177());
                    names.add(key.get().method_29177().toString());
                }
                return Codec.STRING.listOf().encode(names, ops, prefix);
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <E> DataResult<class_6885<E>> single(class_7871<E> lookup, class_5321<? extends class_2378<E>> registryRef, String name) {
        if (!name.startsWith("#")) {
            return parseId(name).flatMap(id -> reference(lookup, registryRef, id)).map(entry -> direct(List.of(entry)));
        }
        return parseId(name.substring(1)).flatMap(id -> {
            Optional<?> tag = ((class_7871) lookup).method_46733(class_6862.method_40092((class_5321) registryRef, id));
            return tag.<DataResult<class_6885<E>>>map(found -> DataResult.success((class_6885<E>) found))
                    .orElseGet(() -> DataResult.error(() -> "Missing tag " + name + " of " + registryRef.method_29177()));
        });
    }

    // A plain list of entries, as the real direct list; class_6885 has no public factory for one.
    static <E> class_6885<E> direct(List<? extends class_6880<E>> entries) {
        List<class_6880<E>> copy = List.copyOf(entries);
        return new class_6885<>() {
            @Override
            public Stream<class_6880<E>> method_40239() {
                return copy.stream();
            }

            @Override
            public Iterator<class_6880<E>> iterator() {
                return copy.iterator();
            }

            @Override
            public String toString() {
                return "DirectSet" + copy;
            }
        };
    }

    /** The registry's lookup from registry ops; other ops carry no registries. */
    static <E, T> DataResult<class_7871<E>> lookup(DynamicOps<T> ops, class_5321<? extends class_2378<E>> registryRef) {
        if (!(ops instanceof class_6903<T> registryOps)) {
            return DataResult.error(() -> "Cannot resolve ids of " + registryRef.method_29177() + " without registry ops");
        }
        return registryOps.<E>method_46634(registryRef).map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Registry " + registryRef.method_29177() + " not found"));
    }

    static DataResult<class_2960> parseId(String name) {
        try {
            return DataResult.success(class_2960.method_60654(name));
        } catch (RuntimeException invalid) {
            return DataResult.error(() -> "Not a valid id: " + name);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> DataResult<class_6880<E>> reference(class_7871<E> lookup, class_5321<? extends class_2378<E>> registryRef, class_2960 id) {
        Optional<?> entry = ((class_7871) lookup).method_46746(class_5321.method_29179((class_5321) registryRef, id));
        return entry.<DataResult<class_6880<E>>>map(found -> DataResult.success((class_6880<E>) found))
                .orElseGet(() -> DataResult.error(() -> "Unknown element " + id + " of " + registryRef.method_29177()));
    }

    static Optional<? extends class_5321<?>> key(class_6880<?> entry) {
        Optional<?> key = entry.method_40230();
        return key.map(found -> (class_5321<?>) found);
    }
}
