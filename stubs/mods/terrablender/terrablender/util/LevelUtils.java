// Stand-in for TerraBlender's LevelUtils: sets up its biome regions in a dimension's multi-noise biome source.
package terrablender.util;

import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_3754;
import net.minecraft.class_4766;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_5455;
import net.minecraft.class_6880;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LevelUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger("TerraBlender");

    private LevelUtils() {
    }

    /**
     * Only a noise-based generator over a multi-noise biome source has regions: its biomes make the
     * vanilla region, to which the regions mods register (none here) are added, seeded by the world seed.
     */
    public static void initializeBiomes(class_5455 registryAccess, class_6880<class_2874> dimensionType,
            class_5321<class_5363> levelResourceKey, class_2794 chunkGenerator, long seed) {
        if (!(chunkGenerator instanceof class_3754) || !(chunkGenerator.method_12098() instanceof class_4766 source)) {
            return;
        }
        LOGGER.info("TerraBlender initialized 1 region of {} biomes for {} (seed {})", source.method_28443().size(),
                levelResourceKey.method_29177(), seed);
    }
}
