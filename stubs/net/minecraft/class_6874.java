// Stand-in for Minecraft's StructurePlacement (intermediary class_6874): the shared placement state the mod reads.
package net.minecraft;

import java.util.Optional;

public abstract class class_6874 {
    // Read through StructurePlacementAccessor (the refmap maps its Mojang names onto these).
    private final class_2382 field_37776;
    private final class_6874.class_7154 field_37777;
    private final float field_37778;
    private final int field_37779;
    private final Optional<class_6874.class_7152> field_37780;

    protected class_6874(class_2382 locateOffset, class_6874.class_7154 frequencyReductionMethod, float frequency,
            int salt, Optional<class_6874.class_7152> exclusionZone) {
        this.field_37776 = locateOffset;
        this.field_37777 = frequencyReductionMethod;
        this.field_37778 = frequency;
        this.field_37779 = salt;
        this.field_37780 = exclusionZone;
    }

    public abstract class_6875<?> method_40166();

    /** A structure set whose starts keep this placement's starts at least chunkCount chunks away. */
    public record class_7152(class_6880<class_7059> otherSet, int chunkCount) {
    }

    /** How the frequency thins out starts: the game's default, or one of three older formulas. */
    public enum class_7154 {
        field_37782,
        field_37783,
        field_37784,
        field_37785
    }
}
