// Stand-in for Minecraft's Fluids (intermediary class_3612): the vanilla fluids and their registry, which is added to the root registry (class_7923.field_41167) under "minecraft:fluid".
package net.minecraft;

import com.mojang.serialization.Lifecycle;

public final class class_3612 {
    // class_7923 has no fluid registry field, so the fluids keep theirs here and make it findable by key.
    private static final class_2370<class_3611> REGISTRY = rootRegistered(
            new class_2370<>(class_5321.method_29180(class_2960.method_60655("minecraft", "fluid")), Lifecycle.stable()));

    public static final class_3611 field_15906 = register("empty", new class_3611(true));
    public static final class_3611 field_15910 = register("water", new class_3611(false));
    public static final class_3611 field_15908 = register("lava", new class_3611(false));

    private class_3612() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2370<class_3611> rootRegistered(class_2370<class_3611> registry) {
        ((class_2385) class_7923.field_41167).method_10272(registry.method_30517(), registry, class_9248.field_49136);
        return registry;
    }

    private static class_3611 register(String path, class_3611 fluid) {
        class_5321<class_3611> key = class_5321.method_29179(REGISTRY.method_30517(), class_2960.method_60655("minecraft", path));
        fluid.entry = REGISTRY.method_10272(key, fluid, class_9248.field_49136);
        return fluid;
    }
}
