// Stand-in for Architectury's Platform: the loader facts the mod asks for (Fabric, config folder, installed mods).
package dev.architectury.platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The game folder is -Dvelveza.gameDir (default: the working directory). The mods are every
 * fabric.mod.json at the root of the class path, read on first use. The loader stand-in can set
 * either instead through the package-visible setters.
 */
public final class Platform {
    private static volatile Path gameFolder;
    private static volatile Map<String, Mod> mods;

    private Platform() {
    }

    /**
     * Always true in this stub. Architectury's Platform reports the mod loader that is actually
     * running.
     */
    public static boolean isFabric() {
        return true;
    }

    public static Path getGameFolder() {
        Path folder = gameFolder;
        return folder != null ? folder : Path.of(System.getProperty("velveza.gameDir", "")).toAbsolutePath().normalize();
    }

    public static Path getConfigFolder() {
        return getGameFolder().resolve("config");
    }

    public static Collection<Mod> getMods() {
        return Collections.unmodifiableCollection(mods().values());
    }

    public static Optional<Mod> getOptionalMod(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    public static boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    static void setGameFolder(Path folder) {
        gameFolder = folder.toAbsolutePath().normalize();
    }

    static void setMods(Collection<? extends Mod> installed) {
        Map<String, Mod> byId = new LinkedHashMap<>();
        for (Mod mod : installed) {
            byId.putIfAbsent(mod.getModId(), mod);
        }
        mods = Collections.unmodifiableMap(byId);
    }

    private static Map<String, Mod> mods() {
        Map<String, Mod> current = mods;
        if (current == null) {
            synchronized (Platform.class) {
                if (mods == null) {
                    setMods(discover());
                }
                current = mods;
            }
        }
        return current;
    }

    private static List<Mod> discover() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Platform.class.getClassLoader();
        }
        List<Mod> found = new ArrayList<>();
        try {
            Enumeration<URL> resources = loader.getResources("fabric.mod.json");
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    String version = string(json.get("version"), "0.0.0");
                    String name = string(json.get("name"), id);
                    found.add(new LoadedMod(id, version, name, List.of(root(url))));
                } catch (IOException | RuntimeException | URISyntaxException e) {
                    throw new IllegalStateException("Could not read mod metadata " + url, e);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not list mod metadata", e);
        }
        return found;
    }

    private static String string(JsonElement element, String fallback) {
        return element == null || element.isJsonNull() ? fallback : element.getAsString();
    }

    /** The folder or jar root holding the metadata file. */
    private static Path root(URL url) throws URISyntaxException, IOException {
        URI uri = url.toURI();
        Path file;
        try {
            file = Path.of(uri);
        } catch (FileSystemNotFoundException e) {
            file = FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
        }
        return file.getParent();
    }
}
