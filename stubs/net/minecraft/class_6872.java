// Stand-in for Minecraft's RandomSpreadStructurePlacement (intermediary class_6872): one seeded start per grid cell.
package net.minecraft;

import java.util.Optional;
import java.util.Random;

public class class_6872 extends class_6874 {
    private static final class_6875<class_6872> TYPE = new class_6875<>() {
    };

    private final int spacing;
    private final int separation;
    private final class_6873 spreadType;
    /** The parent keeps the salt private; the grid seed needs it too. */
    private final int salt;

    public class_6872(class_2382 locateOffset, class_6874.class_7154 frequencyReductionMethod, float frequency, int salt,
            Optional<class_6874.class_7152> exclusionZone, int spacing, int separation, class_6873 spreadType) {
        super(locateOffset, frequencyReductionMethod, frequency, salt, exclusionZone);
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
        this.salt = salt;
    }

    /**
     * The start chunk of the grid cell holding chunk (chunkX, chunkZ). Cells are spacing chunks
     * wide; the start lies in the first spacing - separation chunks of the cell on each axis, drawn
     * from a random seeded by the world seed, the cell and the salt.
     */
    public class_1923 method_40169(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        int range = spacing - separation;
        int offsetX = offset(random, range);
        int offsetZ = offset(random, range);
        return new class_1923(cellX * spacing + offsetX, cellZ * spacing + offsetZ);
    }

    private int offset(Random random, int range) {
        // field_36422 (triangular) averages two draws, so starts gather towards the cell's middle.
        return spreadType == class_6873.field_36422
                ? (random.nextInt(range) + random.nextInt(range)) / 2
                : random.nextInt(range);
    }

    public int method_41632() {
        return spacing;
    }

    public int method_41633() {
        return separation;
    }

    public class_6873 method_41634() {
        return spreadType;
    }

    @Override
    protected boolean isStartChunk(class_7869 calculator, int chunkX, int chunkZ) {
        class_1923 start = method_40169(calculator.structureSeed(), chunkX, chunkZ);
        return start.field_9181 == chunkX && start.field_9180 == chunkZ;
    }

    @Override
    public class_6875<?> method_40166() {
        return TYPE;
    }
}
