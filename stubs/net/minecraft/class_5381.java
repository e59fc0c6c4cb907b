// Stand-in for Minecraft's RegistryElementCodec (intermediary class_5381): a registry entry written as its id and resolved through class_6903.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Optional;

public final class class_5381<E> implements Codec<class_6880<E>> {
    private final class_5321<? extends class_2378<E>> registryRef;
    private final Codec<E> elementCodec;

    private class_5381(class_5321<? extends class_2378<E>> registryRef, Codec<E> elementCodec) {
        this.registryRef = registryRef;
        this.elementCodec = elementCodec;
    }

    /** of */
    public static <E> class_5381<E> method_29749(class_5321<? extends class_2378<E>> registryRef, Codec<E> elementCodec) {
        return new class_5381<>(registryRef, elementCodec);
    }

    /** Decodes an id; values written inline are not read by this stand-in. */
    @Override
    public <T> DataResult<Pair<class_6880<E>, T>> decode(DynamicOps<T> ops, T input) {
        Optional<String> name = Codec.STRING.parse(ops, input).result();
        if (name.isEmpty()) {
            return DataResult.error(() -> "Expected an id of " + registryRef.method_29177() + " but got " + input);
        }
        return class_6895.lookup(ops, registryRef)
                .flatMap(lookup -> class_6895.parseId(name.get()).flatMap(id -> class_6895.reference(lookup, registryRef, id)))
                .map(entry -> Pair.of(entry, ops.empty()));
    }

    /** Writes a registered entry as its id, and an unregistered one as its value. */
    @Override
    public <T> DataResult<T> encode(class_6880<E> entry, DynamicOps<T> ops, T prefix) {
        Optional<? extends class_5321<?>> key = class_6895.key(entry);
        if (key.isPresent()) return Codec.STRING.encode(key.get().method_29177().toString(), ops, prefix);
        return elementCodec.encode(entry.comp_349(), ops, prefix);
    }

    @Override
    public String toString() {
        return "RegistryElementCodec[" + registryRef + " " + elementCodec + "]";
    }
}
