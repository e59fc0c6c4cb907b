// Stand-in for Nature's Compass' compass item: what it shows its holder while and after searching.
package com.chaosthedude.naturescompass.items;

import com.chaosthedude.naturescompass.NaturesCompass;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public class NaturesCompassItem extends class_1792 {
    /** The radius searched so far, shown on the compass as the search goes out. */
    public void setSearchRadius(class_1799 stack, int searchRadius, class_1657 player) {
        tell(player, "searched out to " + searchRadius + " blocks");
    }

    public void setFound(class_1799 stack, String biome, int x, int z, int samples, class_1657 player) {
        int dx = x - player.method_31477();
        int dz = z - player.method_31479();
        tell(player, "found " + biome + " at [" + x + ", " + z + "] (" + (int) Math.sqrt((double) dx * dx + (double) dz * dz)
                + " blocks away, " + samples + " samples)");
    }

    public void setNotFound(class_1799 stack, String biome, int searchRadius, int samples, class_1657 player) {
        tell(player, "no " + biome + " within " + searchRadius + " blocks (" + samples + " samples)");
    }

    private static void tell(class_1657 player, String message) {
        if (player instanceof NaturesCompass.CompassUser user) {
            user.tell(message);
        }
    }
}
