// Stand-in for Minecraft's StructurePlacementData (intermediary class_3492): how a template is placed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3492 {
    // Read by class_3499 when it places the template.
    class_2415 mirror = class_2415.field_11302;
    class_2470 rotation = class_2470.field_11467;
    class_5819 random;
    boolean ignoreEntities;
    boolean initializeMobs = true;
    final List<class_3491> processors = new ArrayList<>();
    /** Only blocks inside it are placed; null places every block. */
    class_3341 boundingBox;

    public class_3492() {
    }

    public class_3492 method_15125(class_2415 mirror) {
        this.mirror = mirror;
        return this;
    }

    public class_3492 method_15123(class_2470 rotation) {
        this.rotation = rotation;
        return this;
    }

    public class_3492 method_15133(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public class_3492 method_27264(boolean initializeMobs) {
        this.initializeMobs = initializeMobs;
        return this;
    }

    public class_3492 method_15112(class_5819 random) {
        this.random = random;
        return this;
    }

    /** setBoundingBox */
    public class_3492 method_15126(class_3341 boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    public class_3492 method_16184(class_3491 processor) {
        this.processors.add(processor);
        return this;
    }
}
