// Architectury-side implementation of Mod (its real counterpart lives in Architectury's Fabric module): the Mod Platform hands out, keeping the registered config screen for the client.
package dev.architectury.platform;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public final class LoadedMod implements Mod {
    private final String id;
    private final String version;
    private final String name;
    private final List<Path> filePaths;
    private volatile ConfigurationScreenProvider configurationScreen;

    public LoadedMod(String id, String version, String name, List<Path> filePaths) {
        this.id = id;
        this.version = version;
        this.name = name;
        this.filePaths = List.copyOf(filePaths);
    }

    @Override
    public String getModId() {
        return id;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Path> getFilePaths() {
        return filePaths;
    }

    @Override
    public void registerConfigurationScreen(ConfigurationScreenProvider provider) {
        this.configurationScreen = provider;
    }

    /** The provider the mod registered, for the client's Mods button. */
    public Optional<ConfigurationScreenProvider> getConfigurationScreen() {
        return Optional.ofNullable(configurationScreen);
    }

    @Override
    public String toString() {
        return id + " " + version;
    }
}
