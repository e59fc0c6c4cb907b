// Stand-in for Minecraft's ConcentricRingsStructurePlacement (intermediary class_6871): starts set on rings around the origin.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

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
    protected boolean isStartChunk(class_7869 calculator, int chunkX, int chunkZ) {
        for (class_1923 start : calculator.ringPositions(this)) {
            if (start.field_9181 == chunkX && start.field_9180 == chunkZ) return true;
        }
        return false;
    }

    /**
     * The start chunks: count positions on rings around the origin, spread evenly on each ring from a
     * seeded angle, the first ring about 4 * distance chunks out and each next one 6 * distance
     * further, with more positions on outer rings. The game also moves each position to a nearby
     * preferred biome; the stand-in keeps the ring position.
     */
    List<class_1923> ringChunks(long seed) {
        List<class_1923> positions = new ArrayList<>();
        Random random = new Random(seed);
        double angle = random.nextDouble() * Math.PI * 2.0;
        int ring = 0;
        int onRing = 0;
        int perRing = spread;
        for (int index = 0; index < count; index++) {
            double radius = 4 * distance + distance * ring * 6 + (random.nextDouble() - 0.5) * distance * 2.5;
            positions.add(new class_1923((int) Math.round(Math.cos(angle) * radius), (int) Math.round(Math.sin(angle) * radius)));
            angle += Math.PI * 2.0 / Math.max(1, perRing);
            if (++onRing == perRing) {
                ring++;
                onRing = 0;
                perRing += 2 * perRing / (ring + 1);
                perRing = Math.min(perRing, count - index - 1);
                angle += random.nextDouble() * Math.PI * 2.0;
            }
        }
        return positions;
    }

    @Override
    public class_6875<?> method_40166() {
        return TYPE;
    }
}
