// Stand-in for Minecraft's RegistryOps (intermediary class_6903): a format's ops that also carry the registries, so codecs can resolve ids.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public final class class_6903<T> implements DynamicOps<T> {
    /**
     * Only the methods overridden below reach the delegate. Any other DynamicOps method runs the
     * interface's default here, whereas the game's ops forward every DynamicOps method to the
     * wrapped format.
     */
    private final DynamicOps<T> delegate;
    private final class_7225.class_7874 registries;

    private class_6903(DynamicOps<T> delegate, class_7225.class_7874 registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    /** of: these ops, resolving registry ids through these registries */
    public static <T> class_6903<T> method_46632(DynamicOps<T> delegate, class_7225.class_7874 registries) {
        return new class_6903<>(delegate instanceof class_6903<T> ops ? ops.delegate : delegate, registries);
    }

    /** getEntryLookup: the registry's entries and tags, if the registries hold it */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> Optional<class_7871<E>> method_46634(class_5321<? extends class_2378<? extends E>> registryRef) {
        try {
            Object lookup = registries.method_46762((class_5321) registryRef);
            return Optional.ofNullable((class_7871<E>) lookup);
        } catch (RuntimeException missing) {
            return Optional.empty();
        }
    }

    @Override
    public T empty() {
        return delegate.empty();
    }

    @Override
    public T createNumeric(Number value) {
        return delegate.createNumeric(value);
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public T createBoolean(boolean value) {
        return delegate.createBoolean(value);
    }

    @Override
    public T createList(Stream<T> values) {
        return delegate.createList(values);
    }

    @Override
    public T createMap(Map<String, T> entries) {
        return delegate.createMap(entries);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(T input) {
        return delegate.getBooleanValue(input);
    }

    @Override
    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }

    @Override
    public DataResult<Map<String, T>> getMap(T input) {
        return delegate.getMap(input);
    }

    @Override
    public String toString() {
        return "RegistryOps[" + delegate + "]";
    }
}
