// Stand-in for Minecraft's BlockTags (intermediary class_3481): the block tag keys the mod checks.
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_15466 = of("sand");
    public static final class_6862<class_2248> field_15475 = of("logs");
    public static final class_6862<class_2248> field_15503 = of("leaves");
    public static final class_6862<class_2248> field_23062 = of("gold_ores");
    public static final class_6862<class_2248> field_25806 = of("base_stone_overworld");
    public static final class_6862<class_2248> field_28988 = of("iron_ores");
    public static final class_6862<class_2248> field_28989 = of("diamond_ores");
    public static final class_6862<class_2248> field_28990 = of("redstone_ores");
    public static final class_6862<class_2248> field_28991 = of("lapis_ores");
    public static final class_6862<class_2248> field_29193 = of("coal_ores");
    public static final class_6862<class_2248> field_29194 = of("emerald_ores");
    public static final class_6862<class_2248> field_29195 = of("copper_ores");
    public static final class_6862<class_2248> field_29822 = of("dirt");
    public static final class_6862<class_2248> field_29823 = of("snow");
    public static final class_6862<class_2248> field_36265 = of("terracotta");

    private class_3481() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_6862<class_2248> of(String path) {
        return class_6862.method_40092((class_5321) class_7924.field_41254, class_2960.method_60655("minecraft", path));
    }
}
