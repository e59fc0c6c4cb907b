// Stand-in for Fabric API's DynamicRegistries: mods declare data-pack registries, which the server program then loads.
package net.fabricmc.fabric.api.event.registry;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2378;
import net.minecraft.class_5321;

public final class DynamicRegistries {
    private static final List<Entry<?>> ENTRIES = new CopyOnWriteArrayList<>();

    private DynamicRegistries() {
    }

    /** Declares a registry loaded from data/<namespace>/<registry path>/ with the codec, and sent to clients. */
    public static <T> void registerSynced(class_5321<? extends class_2378<T>> key, Codec<T> codec) {
        for (Entry<?> entry : ENTRIES) {
            if (entry.key() == key) {
                throw new IllegalArgumentException("Dynamic registry " + key.method_29177() + " is already registered");
            }
        }
        ENTRIES.add(new Entry<>(key, codec, true));
    }

    /** Every registry declared so far, in declaration order (read by the server program's data loading). */
    public static List<Entry<?>> getDynamicRegistries() {
        return List.copyOf(ENTRIES);
    }

    public record Entry<T>(class_5321<? extends class_2378<T>> key, Codec<T> codec, boolean synced) {
    }
}
