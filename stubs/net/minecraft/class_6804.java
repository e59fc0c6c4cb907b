// Stand-in for Minecraft's MiscConfiguredFeatures (intermediary class_6804): the key the mod looks up.
package net.minecraft;

public final class class_6804 {
    public static final class_5321<class_2975<?, ?>> field_35811 =
            class_5321.method_29179(class_7924.field_41239, class_2960.method_60655("minecraft", "bonus_chest"));

    private class_6804() {
    }
}
