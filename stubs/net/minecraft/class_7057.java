// Stand-in for Minecraft's StructureSetKeys (intermediary class_7057): the key the mod compares with.
package net.minecraft;

public interface class_7057 {
    /** The strongholds structure set. */
    class_5321<class_7059> field_37162 =
            class_5321.method_29179(class_7924.field_41248, class_2960.method_60655("minecraft", "strongholds"));
}
