// Stand-in for DataFixerUpper's DataFixer (com.mojang.datafixers), written for this project: only the type, which the mod names in a mixin signature.
package com.mojang.datafixers;

/**
 * Upgrades saved data from older versions. The mod only passes it along in the chunk map's
 * constructor signature and calls nothing on it, so the stand-in is the bare type.
 */
public interface DataFixer {
}
