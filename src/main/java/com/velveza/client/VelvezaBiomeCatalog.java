/*
 * Builds the sorted list of biome choices shown in the config editor. Entries from the native
 * fallback catalogue are merged with either the live client biome registry or, when that yields
 * nothing, biome JSON files found under installed mod roots. The file scan is cached in a volatile
 * field the first time it runs and never repeated. I/O and parse failures are logged at debug
 * level and skipped, so a bad mod file removes only its own biome from the list.
 */
package com.velveza.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velveza.Velveza;
import com.velveza.worldgen.VelvezaBiomeCompatibilitySettings;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7924;

/**
 * Biome choices for the config editor. The native fallback catalogue is always present; it is
 * extended by the active client biome registry, or, without one, by biome resources of installed mods.
 */
final class VelvezaBiomeCatalog {

  /** Cached so the installed mods are scanned only once. */
  private static volatile List<VelvezaBiomeCompatibilitySettings.Entry> installedCatalog;

  private VelvezaBiomeCatalog() {
  }

  static List<VelvezaBiomeCompatibilitySettings.Entry> available() {
    // Later sources overwrite earlier ones for the same biome id. For example, if the native
    // catalogue and the live registry both list an id, the live entry is the one kept.
    Map<class_2960, VelvezaBiomeCompatibilitySettings.Entry> entries = new LinkedHashMap<>();
    add(entries, VelvezaBiomeCompatibilitySettings.nativeFallbackCatalog());
    List<VelvezaBiomeCompatibilitySettings.Entry> live = liveRegistryCatalog();
    // The installed-mod scan is used only when the live registry produced no entries, whether the
    // client instance is absent or reading it failed.
    if (live.isEmpty()) add(entries, installedResourceCatalog());
    else add(entries, live);
    // The list is sorted by the id's string form, so "a:z" comes before "b:a" whatever order the
    // entries were found in.
    return entries.values().stream()
        .sorted(Comparator.comparing(entry -> entry.biome().toString()))
        .toList();
  }

  private static List<VelvezaBiomeCompatibilitySettings.Entry> liveRegistryCatalog() {
    class_310 minecraft = class_310.method_1551();
    // A null method_1551 instance or a null method_1562 value means there is no registry to read,
    // and the method returns an empty list.
    if (minecraft == null || minecraft.method_1562() == null) return List.of();
    try {
      class_2378<class_1959> biomes = minecraft.method_1562()
          .method_29091()
          .method_30530(class_7924.field_41236);
      // Entries mapped to null by registryEntry are dropped, so the result holds only usable
      // entries.
      return biomes.method_40270()
          .map(VelvezaBiomeCompatibilitySettings::registryEntry)
          .filter(Objects::nonNull)
          .toList();
    } catch (RuntimeException error) {
      Velveza.LOGGER.debug("Could not read the active client biome registry for the editor", error);
      return List.of();
    }
  }

  private static List<VelvezaBiomeCompatibilitySettings.Entry> installedResourceCatalog() {
    // Uses double-checked locking on the volatile field. The fast path returns the cached list
    // without locking, and the second read inside the lock stops two threads from both scanning.
    List<VelvezaBiomeCompatibilitySettings.Entry> current = installedCatalog;
    if (current != null) return current;
    synchronized (VelvezaBiomeCatalog.class) {
      current = installedCatalog;
      if (current == null) {
        List<Path> roots = Platform.getMods().stream()
            .flatMap(mod -> mod.getFilePaths().stream())
            .toList();
        current = discoverFromRoots(roots);
        Velveza.LOGGER.info("Found {} biome resource(s) from installed mods for the Velveza config editor", current.size());
        // The field is set only after the full list has been built, so other threads never see a
        // partial result. An empty list is also cached, so a scan that finds nothing is not
        // repeated.
        installedCatalog = current;
      }
    }
    return current;
  }

  /** Discovers biome JSON under data/<namespace>/worldgen/biome of each mod root. */
  static List<VelvezaBiomeCompatibilitySettings.Entry> discoverFromRoots(List<Path> roots) {
    // Callers can pass roots directly, without the platform mod list. Within the scan, the first
    // root that supplies a given id wins.
    Map<class_2960, VelvezaBiomeCompatibilitySettings.Entry> entries = new LinkedHashMap<>();
    for (Path root : roots) discoverRoot(root, entries);
    return entries.values().stream()
        .sorted(Comparator.comparing(entry -> entry.biome().toString()))
        .toList();
  }

  private static void discoverRoot(
      Path root,
      Map<class_2960, VelvezaBiomeCompatibilitySettings.Entry> entries
  ) {
    Path data = root.resolve("data");
    // Roots without a data directory contribute nothing and do not cause an error.
    if (!Files.isDirectory(data)) return;
    try (Stream<Path> namespaces = Files.list(data)) {
      namespaces.filter(Files::isDirectory).forEach(namespaceRoot -> {
        String namespace = namespaceRoot.getFileName().toString();
        Path biomeRoot = namespaceRoot
            .resolve("worldgen")
            .resolve("biome");
        discoverNamespace(namespace, biomeRoot, entries);
      });
    } catch (IOException | RuntimeException error) {
      // A failure while listing one root is logged, and the caller's loop goes on to the next
      // root.
      Velveza.LOGGER.debug("Could not inspect biome resources under {}", data, error);
    }
  }

  private static void discoverNamespace(
      String namespace,
      Path biomeRoot,
      Map<class_2960, VelvezaBiomeCompatibilitySettings.Entry> entries
  ) {
    if (!Files.isDirectory(biomeRoot)) return;
    try (Stream<Path> resources = Files.walk(biomeRoot)) {
      resources.filter(Files::isRegularFile)
          .filter(path -> path.getFileName().toString().endsWith(".json"))
          .forEach(path -> {
            // Nested folders become slash-separated paths on every file system. For example,
            // data/foo/worldgen/biome/cave/deep.json in namespace foo gives the path "cave/deep".
            String relative = biomeRoot.relativize(path).toString().replace('\\', '/');
            String biomePath = relative.substring(0, relative.length() - ".json".length());
            class_2960 id = class_2960.method_43902(namespace, biomePath);
            // A null id is skipped. putIfAbsent keeps the first file found for an id, so
            // duplicates from later files or roots are ignored.
            if (id != null) entries.putIfAbsent(id, readEntry(id, path));
          });
    } catch (IOException | RuntimeException error) {
      Velveza.LOGGER.debug("Could not inspect biome directory {}", biomeRoot, error);
    }
  }

  private static VelvezaBiomeCompatibilitySettings.Entry readEntry(class_2960 id, Path resource) {
    // Both values stay null when the file cannot be read or is not a JSON object, but an entry is
    // still returned for the id.
    Float temperature = null;
    Float moisture = null;
    try (Reader reader = Files.newBufferedReader(resource)) {
      JsonElement parsed = JsonParser.parseReader(reader);
      if (parsed.isJsonObject()) {
        JsonObject biome = parsed.getAsJsonObject();
        temperature = finiteNumber(biome, "temperature");
        // The biome's "downfall" value is what the catalogue records as moisture.
        moisture = finiteNumber(biome, "downfall");
      }
    } catch (IOException | RuntimeException error) {
      Velveza.LOGGER.debug("Could not read biome climate from {}", resource, error);
    }
    return VelvezaBiomeCompatibilitySettings.fallbackEntry(
        id,
        temperature,
        moisture,
        List.of("installed_resource")
    );
  }

  /**
   * Returns null for a missing key, a non-numeric value, NaN or infinity. For example,
   * "temperature": 0.8 gives 0.8f, while "hot" gives null.
   */
  private static Float finiteNumber(JsonObject object, String key) {
    JsonElement value = object.get(key);
    if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return null;
    float parsed = value.getAsFloat();
    // A number too large for a float, such as 1e40, becomes infinity in getAsFloat and is rejected
    // here.
    return Float.isFinite(parsed) ? Float.valueOf(parsed) : null;
  }

  private static void add(
      Map<class_2960, VelvezaBiomeCompatibilitySettings.Entry> target,
      List<VelvezaBiomeCompatibilitySettings.Entry> source
  ) {
    // put replaces any existing entry with the same biome id, which is why the order of add calls
    // decides which source wins.
    for (VelvezaBiomeCompatibilitySettings.Entry entry : source) target.put(entry.biome(), entry);
  }
}
