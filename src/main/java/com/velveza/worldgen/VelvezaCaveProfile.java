/*
 * Decides from the vertical_profile cave_mode setting whether balanced aquifers are used;
 * surrounding whitespace and letter case are ignored, and an absent value counts as standard.
 */
package com.velveza.worldgen;

import java.util.Locale;

final class VelvezaCaveProfile {
    static final String STANDARD = "vanilla_1_21";
    static final String BALANCED = "velveza_balanced";

    private VelvezaCaveProfile() {}

    static boolean usesBalancedAquifers(VelvezaSettings settings) {
        String mode = settings.string("vertical_profile", "cave_mode", STANDARD)
            .trim()
            .toLowerCase(Locale.ROOT);
        return BALANCED.equals(mode);
    }
}
