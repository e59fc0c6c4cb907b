// Stand-in for Minecraft's VanillaDataPackProvider (intermediary class_3286): the factory the mod's mixin hooks.
package net.minecraft;

import java.nio.file.Path;

public class class_3286 implements class_3285 {
    private final class_8580 symlinkFinder;

    public class_3286(class_8580 symlinkFinder) {
        this.symlinkFinder = symlinkFinder;
    }

    /** Mojang createPackRepository(Path, DirectoryValidator): the built-in data pack plus the world's pack folder. */
    public static class_3283 method_45286(Path dataPacksPath, class_8580 symlinkFinder) {
        class_5352 world = class_5352.method_45281(name -> name, true);
        return new class_3283(new class_3286(symlinkFinder),
                new class_3279(dataPacksPath, class_3264.field_14190, world, symlinkFinder));
    }
}
