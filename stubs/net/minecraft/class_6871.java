// Stand-in for Minecraft's ConcentricRingsStructurePlacement (intermediary class_6871): starts set on rings around the origin.
package net.minecraft;

import java.util.Optional;

public class class_6871 extends class_6874 {
    private static final class_6875<class_6871> TYPE = new class_6875<>() {
    };

    private final int distance;
    private final int spread;
    private final int count;
    private final class_6885<class_1959> preferredBiomes;

    public class_6871(class_2382 locateOffset, class_6874.class_7154 frequencyReductionMethod, float frequency, int salt,
            Optional<class_6874.class_7152> exclusionZone, int distance, int spread, int count,
            class_6885<class_1959> preferredBiomes) {
        super(locateOffset, frequencyReductionMethod, frequency, salt, exclusionZone);
        this.distance = distance;
        this.spread = spread;
        this.count = count;
        this.preferredBiomes = preferredBiomes;
    }

    public int method_41627() {
        return distance;
    }

    public int method_41628() {
        return spread;
    }

    public int method_41630() {
        return count;
    }

    public class_6885<class_1959> method_41631() {
        return preferredBiomes;
    }

    @Override
    public class_6875<?> method_40166() {
        return TYPE;
    }
}
