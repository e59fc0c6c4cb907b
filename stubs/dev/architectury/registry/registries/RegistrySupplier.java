// Stand-in for Architectury's RegistrySupplier: a handle on an entry a DeferredRegister registers.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

import net.minecraft.class_2960;

public interface RegistrySupplier<T> extends Supplier<T> {
    class_2960 getId();

    /** True once the entry is registered. */
    boolean isPresent();

    /** The registered value; fails before the owning DeferredRegister's register() has run. */
    @Override
    T get();
}
