// Stand-in for Minecraft's FileResourcePackProvider (intermediary class_3279): the constructor the mod calls.
package net.minecraft;

import java.nio.file.Path;

public class class_3279 implements class_3285 {
    private final Path packsDirectory;
    private final class_3264 type;
    private final class_5352 source;
    private final class_8580 symlinkFinder;

    public class_3279(Path packsDirectory, class_3264 type, class_5352 source, class_8580 symlinkFinder) {
        this.packsDirectory = packsDirectory;
        this.type = type;
        this.source = source;
        this.symlinkFinder = symlinkFinder;
    }

    /** The folder whose subfolders and zips are packs; read by the server's data loading. */
    public Path packsDirectory() {
        return packsDirectory;
    }
}
