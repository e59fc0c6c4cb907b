// Stand-in for Minecraft's PlacementModifierType (intermediary class_6798): a placement modifier's codec.
package net.minecraft;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface class_6798<P extends class_6797> {
    MapCodec<P> codec();
}
