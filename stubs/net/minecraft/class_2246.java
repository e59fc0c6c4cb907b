// Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks the mod names, plus the common overworld blocks data refers to, registered in class_7923.field_41175.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(air()));
    public static final class_2248 field_10340 = register("stone", new class_2248(solid()));
    public static final class_2248 field_10474 = register("granite", new class_2248(solid()));
    public static final class_2248 field_10508 = register("diorite", new class_2248(solid()));
    public static final class_2248 field_10115 = register("andesite", new class_2248(solid()));
    public static final class_2248 field_10219 = register("grass_block", new class_2493(solid()));
    public static final class_2248 field_10566 = register("dirt", new class_2248(solid()));
    public static final class_2248 field_10253 = register("coarse_dirt", new class_2248(solid()));
    /**
     * Water and lava here are plain blocks with a single state that report the still fluid; the
     * game's FluidBlock carries a level property from 0 to 15.
     */
    public static final class_2248 field_10382 = register("water", fluidBlock(class_3612.field_15910));
    public static final class_2248 field_10164 = register("lava", fluidBlock(class_3612.field_15908));
    public static final class_2248 field_10255 = register("gravel", new class_2248(solid()));
    public static final class_2248 field_10556 = register("mushroom_stem", new class_2248(solid()));
    /**
     * Snow here has a single state; the game's SnowBlock has a layers property from 1 to 8.
     */
    public static final class_2248 field_10477 = register("snow", new class_2248(class_4970.class_2251.method_9637().method_9634().method_51371()));
    public static final class_2248 field_10295 = register("ice", new class_2248(class_4970.class_2251.method_9637().method_22488()));
    public static final class_2248 field_10415 = register("terracotta", new class_2248(solid()));
    public static final class_2248 field_10611 = register("white_terracotta", new class_2248(solid()));
    public static final class_2248 field_10184 = register("orange_terracotta", new class_2248(solid()));
    public static final class_2248 field_10143 = register("yellow_terracotta", new class_2248(solid()));
    public static final class_2248 field_10590 = register("light_gray_terracotta", new class_2248(solid()));
    public static final class_2248 field_10123 = register("brown_terracotta", new class_2248(solid()));
    public static final class_2248 field_10328 = register("red_terracotta", new class_2248(solid()));
    public static final class_2248 field_27114 = register("calcite", new class_2248(solid()));
    public static final class_2248 field_27165 = register("tuff", new class_2248(solid()));
    public static final class_2248 field_28888 = register("deepslate", new class_2248(solid()));

    // Blocks without a constant here, so that block states and tags in data can name them.
    static {
        for (String path : new String[]{"cave_air", "void_air"}) register(path, new class_2248(air()));
        for (String path : new String[]{"bedrock", "cobblestone", "mossy_cobblestone", "cobbled_deepslate",
                "sand", "red_sand", "sandstone", "red_sandstone", "clay", "mud", "snow_block", "packed_ice",
                "blue_ice", "obsidian", "moss_block", "dripstone_block", "smooth_basalt", "magma_block",
                "brown_mushroom_block", "red_mushroom_block",
                "coal_ore", "deepslate_coal_ore", "iron_ore", "deepslate_iron_ore", "copper_ore",
                "deepslate_copper_ore", "gold_ore", "deepslate_gold_ore", "redstone_ore", "deepslate_redstone_ore",
                "emerald_ore", "deepslate_emerald_ore", "lapis_ore", "deepslate_lapis_ore", "diamond_ore",
                "deepslate_diamond_ore"}) {
            register(path, new class_2248(solid()));
        }
        register("podzol", new class_2493(solid()));
        register("mycelium", new class_2493(solid()));
        for (String wood : new String[]{"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"}) {
            // Logs and leaves here have no properties, so each has one state; in the game, logs
            // carry an axis and leaves carry distance, persistent and waterlogged.
            register(wood + "_log", new class_2248(solid()));
            register(wood + "_leaves", new class_2248(class_4970.class_2251.method_9637().method_22488()));
        }
        for (String path : new String[]{"short_grass", "fern", "tall_grass", "large_fern", "dead_bush"}) {
            // tall_grass and large_fern are single-state plants here, while the game makes them
            // two-block plants with a half property.
            register(path, new class_2261(class_4970.class_2251.method_9637().method_9634().method_51371()));
        }
        for (String path : new String[]{"dandelion", "poppy", "brown_mushroom", "red_mushroom"}) {
            register(path, new class_2261(class_4970.class_2251.method_9637().method_9634()));
        }
        register("seagrass", new class_2248(class_4970.class_2251.method_9637().method_9634().method_51371()) {
            @Override
            protected class_3610 method_9545(class_2680 state) {
                return class_3612.field_15910.method_15785();
            }
        });
        register("powder_snow", new class_2248(class_4970.class_2251.method_9637().method_9634()));
    }

    private class_2246() {
    }

    private static class_4970.class_2251 solid() {
        return class_4970.class_2251.method_9637();
    }

    private static class_4970.class_2251 air() {
        return class_4970.class_2251.method_9637().method_9634().method_26250().method_51371();
    }

    private static class_2248 fluidBlock(class_3611 fluid) {
        return new class_2248(class_4970.class_2251.method_9637().method_9634().method_51371()) {
            @Override
            protected class_3610 method_9545(class_2680 state) {
                return fluid.method_15785();
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2248 register(String path, class_2248 block) {
        class_5321 key = class_5321.method_29179((class_5321) class_7924.field_41254, class_2960.method_60655("minecraft", path));
        class_6880.class_6883<class_2248> entry =
                ((class_2385) (Object) class_7923.field_41175).method_10272(key, block, class_9248.field_49136);
        block.registered(entry);
        return block;
    }
}
