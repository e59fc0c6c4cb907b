// Stand-in for Minecraft's DimensionOptionsRegistryHolder (intermediary class_7723): a world's dimensions by key.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record class_7723(Map<class_5321<class_5363>, class_5363> comp_1014) {
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final class_5321<class_5363> OVERWORLD =
            class_5321.method_29179((class_5321) class_7924.field_41224, class_2960.method_60655("minecraft", "overworld"));

    public class_7723 {
        // The game's holder throws in its constructor when the overworld is missing, but this one
        // accepts such a map, and method_45513 throws later instead.
        comp_1014 = Collections.unmodifiableMap(new LinkedHashMap<>(comp_1014));
    }

    /** getChunkGenerator: the overworld's */
    public class_2794 method_45513() {
        class_5363 overworld = comp_1014.get(OVERWORLD);
        if (overworld == null) throw new IllegalStateException("Overworld settings missing");
        return overworld.comp_1013();
    }

    /** with: the same dimensions, the overworld using this generator (and its type, or the registered overworld type) */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_7723 method_45522(class_5455 registries, class_2794 generator) {
        class_5363 overworld = comp_1014.get(OVERWORLD);
        class_6880<class_2874> type;
        if (overworld != null) {
            type = overworld.comp_1012();
        } else {
            class_5321 registry = class_5321.method_29180(class_2960.method_60655("minecraft", "dimension_type"));
            class_2378 types = registries.method_30530(registry);
            type = (class_6880<class_2874>) types.method_40290(class_5321.method_29179(registry, class_2960.method_60655("minecraft", "overworld")));
        }
        Map<class_5321<class_5363>, class_5363> dimensions = new LinkedHashMap<>();
        dimensions.put(OVERWORLD, new class_5363(type, generator));
        comp_1014.forEach((key, options) -> {
            if (!key.equals(OVERWORLD)) dimensions.put(key, options);
        });
        return new class_7723(dimensions);
    }
}
