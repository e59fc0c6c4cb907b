// Stand-in for Architectury's DeferredRegister: entries collected per mod and registry, put into the static registry on register().
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2385;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_9248;

public class DeferredRegister<T> {
    private final String modId;
    private final class_5321<class_2378<T>> registryKey;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, class_5321<class_2378<T>> registryKey) {
        this.modId = modId;
        this.registryKey = registryKey;
    }

    public static <T> DeferredRegister<T> create(String modId, class_5321<class_2378<T>> registryKey) {
        return new DeferredRegister<>(modId, registryKey);
    }

    /** Queues modId:name; the supplier is called when register() runs (at once if it already has). */
    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> supplier) {
        Entry<R> entry = new Entry<>(class_2960.method_60655(modId, name), supplier);
        entries.add(entry);
        if (registered) {
            entry.register(registry());
        }
        return entry;
    }

    /** Registers every queued entry into the static registry under this register's key, in order; once. */
    public void register() {
        // A second call returns quietly here. Architectury's DeferredRegister throws
        // IllegalStateException when register() is called twice.
        if (registered) {
            return;
        }
        registered = true;
        class_2385<T> registry = registry();
        for (Entry<? extends T> entry : entries) {
            entry.register(registry);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class_2385<T> registry() {
        Object registry = ((class_2378) class_7923.field_41167).method_29107(registryKey);
        if (!(registry instanceof class_2385<?> mutable)) {
            throw new IllegalStateException("No static registry for " + registryKey.method_29177());
        }
        return (class_2385<T>) mutable;
    }

    private final class Entry<R extends T> implements RegistrySupplier<R> {
        private final class_2960 id;
        private final Supplier<? extends R> supplier;
        private volatile R value;

        Entry(class_2960 id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        void register(class_2385<T> registry) {
            R created = supplier.get();
            registry.method_10272(class_5321.method_29179(registryKey, id), created, class_9248.field_49136);
            value = created;
        }

        @Override
        public class_2960 getId() {
            return id;
        }

        @Override
        public boolean isPresent() {
            return value != null;
        }

        @Override
        public R get() {
            R current = value;
            if (current == null) {
                throw new IllegalStateException("Registry entry " + id + " is not registered yet");
            }
            return current;
        }

        @Override
        public String toString() {
            return "RegistrySupplier[" + registryKey.method_29177() + " / " + id + "]";
        }
    }
}
