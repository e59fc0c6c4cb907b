// Stand-in for Minecraft's FluidTags (intermediary class_3486): the fluid tag keys the mod checks.
package net.minecraft;

public final class class_3486 {
    public static final class_6862<class_3611> field_15517 = of("water");

    private class_3486() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_6862<class_3611> of(String path) {
        return class_6862.method_40092((class_5321) class_5321.method_29180(class_2960.method_60655("minecraft", "fluid")),
                class_2960.method_60655("minecraft", path));
    }
}
