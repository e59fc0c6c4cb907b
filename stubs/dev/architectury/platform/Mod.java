// Stand-in for Architectury's Mod: an installed mod's id, version, name, files and config-screen hook.
package dev.architectury.platform;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_437;

public interface Mod {
    String getModId();

    String getVersion();

    String getName();

    /** The roots the mod's files are read from (a folder, or the root of its jar). */
    List<Path> getFilePaths();

    void registerConfigurationScreen(ConfigurationScreenProvider provider);

    @FunctionalInterface
    interface ConfigurationScreenProvider {
        class_437 provide(class_437 parent);
    }
}
