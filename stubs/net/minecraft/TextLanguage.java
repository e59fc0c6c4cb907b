// Stand-in helper with no single Minecraft counterpart: the translation table (key to text) that class_2561 renders with, loaded by the client and the server from every assets/<namespace>/lang/en_us.json.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import dev.architectury.platform.Mod;
import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/** Empty until the client or the server loads the language files (a Fabric server loads the mods' English too). */
final class TextLanguage {
    static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();
    private static final Logger LOGGER = LogUtils.getLogger();

    private TextLanguage() {}

    /**
     * Reads en_us.json of every namespace found under assets/ on the class path (folders and jars)
     * and in the installed mods' roots. The minecraft namespace goes first, so a mod may override
     * its keys; other namespaces follow in name order.
     */
    static void loadEnglish(ClassLoader loader) {
        Map<String, Map<String, Path>> files = new TreeMap<>((a, b) ->
                a.equals(b) ? 0 : a.equals("minecraft") ? -1 : b.equals("minecraft") ? 1 : a.compareTo(b));
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            for (URL url : Collections.list(roots)) collect(assetsFolder(url), files);
        } catch (IOException error) {
            LOGGER.warn("Could not list the assets folders on the class path", error);
        }
        for (Mod mod : Platform.getMods()) {
            for (Path root : mod.getFilePaths()) collect(root.resolve("assets"), files);
        }
        int count = 0;
        for (Map<String, Path> byLocation : files.values()) {
            for (Path file : byLocation.values()) count += read(file);
        }
        LOGGER.info("Loaded {} translations from {} language files", count,
                files.values().stream().mapToInt(Map::size).sum());
    }

    /** The assets folder a class path URL names, opening the jar it lies in when needed. */
    private static Path assetsFolder(URL url) {
        try {
            URI uri = url.toURI();
            if (!"jar".equals(uri.getScheme())) return Path.of(uri);
            FileSystem jar;
            try {
                jar = FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException open) {
                jar = FileSystems.getFileSystem(uri);
            }
            return jar.provider().getPath(uri);
        } catch (Exception error) {
            LOGGER.warn("Skipping assets at {}: {}", url, error.toString());
            return null;
        }
    }

    private static void collect(Path assets, Map<String, Map<String, Path>> files) {
        if (assets == null || !Files.isDirectory(assets)) return;
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path namespace : namespaces) {
                Path file = namespace.resolve("lang").resolve("en_us.json");
                if (!Files.isRegularFile(file)) continue;
                String name = namespace.getFileName().toString().replace("/", "");
                files.computeIfAbsent(name, key -> new TreeMap<>()).putIfAbsent(file.toUri().toString(), file);
            }
        } catch (IOException error) {
            LOGGER.warn("Could not list {}", assets, error);
        }
    }

    private static int read(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString());
            }
            return json.size();
        } catch (IOException | RuntimeException error) {
            LOGGER.warn("Could not read language file {}", file, error);
            return 0;
        }
    }
}
