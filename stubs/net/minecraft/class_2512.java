// Stand-in for Minecraft's NbtHelper (intermediary class_2512): the members the mod calls.
package net.minecraft;

import java.util.Optional;

public final class class_2512 {
    private class_2512() {}

    /**
     * The default state of the block named by "Name", found through the lookup; air when the name
     * is missing or unknown. "Properties" are not applied: the block-state stand-in offers no
     * lookup of a property by name, and the mod only asks which block a palette entry is.
     */
    public static class_2680 method_10681(class_7871<class_2248> blockLookup, class_2487 nbt) {
        if (!nbt.method_10573("Name", 8)) return class_2246.field_10124.method_9564();
        class_2960 id = class_2960.method_60654(nbt.method_10558("Name"));
        Optional<class_6880.class_6883<class_2248>> block =
            blockLookup.method_46746(class_5321.method_29179(class_7924.field_41254, id));
        return block.map(reference -> reference.comp_349().method_9564())
            .orElseGet(() -> class_2246.field_10124.method_9564());
    }
}
