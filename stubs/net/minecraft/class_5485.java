// Stand-in for Minecraft's GenerationSettings (intermediary class_5485): a biome's placed features for each generation step.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

/** Carvers are not kept: this stand-in reads and writes only the features. */
public class class_5485 {
    /** INSTANCE: no features */
    public static final class_5485 field_26416 = new class_5485(List.of());

    @SuppressWarnings({"unchecked", "rawtypes"})
    static final MapCodec<List<class_6885<class_6796>>> FEATURES =
            class_6895.<class_6796>method_40340((class_5321) class_7924.field_41245).listOf().optionalFieldOf("features", List.of());

    private List<class_6885<class_6796>> features;

    /** One list per generation step, in the order of class_2893.class_2895; missing trailing steps have none. */
    public class_5485(List<class_6885<class_6796>> features) {
        this.features = List.copyOf(features);
    }

    /** Adds a placed feature at the end of a step's list, as Fabric's biome modifications do; called by the server's data loading. */
    public void addFeature(class_2893.class_2895 step, class_6880<class_6796> feature) {
        List<class_6885<class_6796>> steps = new ArrayList<>(features);
        while (steps.size() <= step.ordinal()) {
            steps.add(class_6895.direct(List.of()));
        }
        List<class_6880<class_6796>> entries = new ArrayList<>(steps.get(step.ordinal()).method_40239().toList());
        entries.add(feature);
        steps.set(step.ordinal(), class_6895.direct(entries));
        features = List.copyOf(steps);
    }

    /** getFeatures */
    public List<class_6885<class_6796>> method_30983() {
        return features;
    }
}
