// Stand-in for Minecraft's StructureTerrainAdaptation (intermediary class_5847): how a structure reshapes terrain around it.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public enum class_5847 {
    field_28922("none"),
    field_28923("bury"),
    field_38431("beard_thin"),
    field_38432("beard_box");

    /** CODEC: the lower-case name used in structure data */
    public static final Codec<class_5847> field_28925 = Codec.STRING.comapFlatMap(class_5847::byName, adaptation -> adaptation.name);

    private final String name;

    class_5847(String name) {
        this.name = name;
    }

    private static DataResult<class_5847> byName(String name) {
        for (class_5847 adaptation : values()) {
            if (adaptation.name.equals(name)) return DataResult.success(adaptation);
        }
        return DataResult.error(() -> "Unknown terrain adaptation: " + name);
    }
}
