// Stand-in for Minecraft's RegistryEntryInfo (intermediary class_9248): the members the mod calls.
package net.minecraft;

import com.mojang.serialization.Lifecycle;

public record class_9248(Lifecycle lifecycle) {
    public static final class_9248 field_49136 = new class_9248(Lifecycle.stable());
}
