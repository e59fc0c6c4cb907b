// Stand-in for Minecraft's Registries (intermediary class_7923): the static registries the mod and the other stand-ins use.
package net.minecraft;

import com.mojang.serialization.Lifecycle;
import com.mojang.serialization.MapCodec;

/**
 * The static registries. Each one is also registered in the root registry under its key, so a
 * registry can be found from a class_7924 key. Contents are registered by whoever defines them
 * (blocks by class_2246, the mod's entries through Architectury's DeferredRegister).
 */
public final class class_7923 {
    public static final class_2378<class_2378<?>> field_41167 =
        new class_2370<>(class_5321.method_29180(class_2960.method_60655("minecraft", "root")), Lifecycle.stable());

    public static final class_7922<class_2248> field_41175 =
        register(new Defaulted<>(class_7924.field_41254, class_2960.method_60655("minecraft", "air")));
    public static final class_2378<class_3031<?>> field_41144 = register(new class_2370<>(class_7924.field_41267, Lifecycle.stable()));
    public static final class_2378<class_6798<?>> field_41148 = register(new class_2370<>(class_7924.field_41211, Lifecycle.stable()));
    public static final class_2378<MapCodec<? extends class_1966>> field_41156 =
        register(new class_2370<>(class_7924.field_41253, Lifecycle.stable()));
    public static final class_2378<MapCodec<? extends class_2794>> field_41157 =
        register(new class_2370<>(class_7924.field_41260, Lifecycle.stable()));

    private class_7923() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R extends class_2378<?>> R register(R registry) {
        ((class_2385) field_41167).method_10272(registry.method_30517(), registry, class_9248.field_49136);
        return registry;
    }

    /** Answers the default id (and value) for anything it does not hold, as the block registry does with air. */
    private static final class Defaulted<T> extends class_2370<T> implements class_7922<T> {
        private final class_2960 defaultId;

        Defaulted(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
            super(key, Lifecycle.stable());
            this.defaultId = defaultId;
        }

        @Override
        public class_2960 method_10221(T value) {
            class_2960 id = super.method_10221(value);
            return id == null ? defaultId : id;
        }

        @Override
        public T method_10223(class_2960 id) {
            T value = super.method_10223(id);
            return value == null ? super.method_10223(defaultId) : value;
        }
    }
}
