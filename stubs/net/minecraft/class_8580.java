// Stand-in for Minecraft's SymlinkFinder (intermediary class_8580, Mojang DirectoryValidator): a type the mod names.
package net.minecraft;

import java.nio.file.PathMatcher;

public class class_8580 {
    private final PathMatcher allowedSymlinks;

    public class_8580(PathMatcher allowedSymlinks) {
        this.allowedSymlinks = allowedSymlinks;
    }
}
