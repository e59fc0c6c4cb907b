// Stand-in for Minecraft's BiomeTags (intermediary class_6908): the biome tag keys the mod checks.
package net.minecraft;

public interface class_6908 {
    class_6862<class_1959> field_36508 = of("is_deep_ocean");
    class_6862<class_1959> field_36509 = of("is_ocean");
    class_6862<class_1959> field_36510 = of("is_beach");
    class_6862<class_1959> field_36511 = of("is_river");
    class_6862<class_1959> field_36512 = of("is_mountain");
    class_6862<class_1959> field_36513 = of("is_badlands");
    class_6862<class_1959> field_36515 = of("is_taiga");
    class_6862<class_1959> field_36516 = of("is_jungle");
    class_6862<class_1959> field_36517 = of("is_forest");
    class_6862<class_1959> field_36518 = of("is_nether");
    class_6862<class_1959> field_37392 = of("is_savanna");
    class_6862<class_1959> field_37394 = of("is_end");

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_6862<class_1959> of(String path) {
        return class_6862.method_40092((class_5321) class_7924.field_41236, class_2960.method_60655("minecraft", path));
    }
}
