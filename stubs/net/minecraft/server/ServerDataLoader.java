// Stand-in for Minecraft's data-pack loading (pack repository, registry and tag loading, template folders): the server's data, read from every data folder.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.event.registry.DynamicRegistries;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2382;
import net.minecraft.class_2385;
import net.minecraft.class_2874;
import net.minecraft.class_2902;
import net.minecraft.class_2944;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_3175;
import net.minecraft.class_3195;
import net.minecraft.class_3279;
import net.minecraft.class_3283;
import net.minecraft.class_3285;
import net.minecraft.class_3286;
import net.minecraft.class_3485;
import net.minecraft.class_3612;
import net.minecraft.class_3754;
import net.minecraft.class_3785;
import net.minecraft.class_4651;
import net.minecraft.class_4766;
import net.minecraft.class_5216;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_5434;
import net.minecraft.class_5444;
import net.minecraft.class_5450;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_5925;
import net.minecraft.class_6792;
import net.minecraft.class_6796;
import net.minecraft.class_6797;
import net.minecraft.class_6798;
import net.minecraft.class_6799;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_6903;
import net.minecraft.class_7059;
import net.minecraft.class_7145;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8580;
import net.minecraft.class_9248;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The data roots are every "data" folder on the class path (in class path order), then the data
 * folder of each pack the repository's folder sources hold; a later root's file replaces an
 * earlier root's file with the same path. Registry entries are read from
 * {@code <root>/<namespace>/<registry folder>/<path>.json} with the stand-ins' codecs through
 * registry ops, in dependency order, and registered in id order; tags from
 * {@code <root>/<namespace>/tags/<registry folder>/<path>.json}. The registry folder of
 * minecraft:x is x, of ns:x it is ns/x. A file that fails is logged with its name and skipped.
 */
public final class ServerDataLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerDataLoader");
    private static final String JSON = ".json";
    private static boolean bootstrapped;

    /** The registries (static ones and the loaded ones), the pack repository, the template manager and the data roots in override order. */
    public record Loaded(class_5455.class_6890 registries, class_3283 packs, class_3485 templates, List<Path> dataRoots) {
    }

    private final List<Path> roots;
    private final Map<class_5321<?>, class_2378<?>> registries = new LinkedHashMap<>();
    /** The tags bound into each registry so far, kept so a tag can be added without losing the others. */
    private final Map<class_5321<?>, Map<class_6862<?>, List<class_6880<?>>>> boundTags = new HashMap<>();

    private ServerDataLoader(List<Path> roots) {
        this.roots = roots;
    }

    /**
     * Reads the server's data. worldDatapacks (resolved against serverDirectory when relative) is
     * the world's pack folder given to the pack repository.
     */
    public static Loaded load(Path serverDirectory, Path worldDatapacks) {
        bootstrap();
        Path packFolder = serverDirectory.resolve(worldDatapacks).toAbsolutePath().normalize();
        // No symbolic link is allowed into a pack folder.
        class_3283 packs = class_3286.method_45286(packFolder, new class_8580(path -> false));
        List<Path> roots = new ArrayList<>(classPathRoots());
        roots.addAll(packRoots(packs));
        LOGGER.info("Data roots: {}", roots.stream()
                .map(root -> root.getFileSystem() == FileSystems.getDefault() ? root.toString() : root.toUri().toString()).toList());
        ServerDataLoader loader = new ServerDataLoader(roots);
        class_5455.class_6890 registries = loader.loadRegistries();
        // The template manager takes the first folder holding a template, so the last root goes first.
        List<Path> templateFolders = new ArrayList<>(roots);
        Collections.reverse(templateFolders);
        return new Loaded(registries, packs, new class_3485(templateFolders), List.copyOf(roots));
    }

    /** Registers the vanilla codecs and types the data refers to; once. */
    private static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        // Reading a constant makes the blocks and fluids register themselves.
        class_2246.field_10340.method_9564();
        class_3612.field_15910.method_15785();
        // Only the listed types are added here, and only when absent; the game's bootstrap
        // registers every vanilla type of these registries before any data is read.
        registerIfAbsent(class_7923.field_41156, "multi_noise", class_4766.field_24718);
        registerIfAbsent(class_7923.field_41157, "noise", class_3754.field_24773);
        registerIfAbsent(class_7923.field_41148, "rarity_filter", class_6799.method_39659(1).method_39615());
        registerIfAbsent(class_7923.field_41148, "in_square", class_5450.method_39639().method_39615());
        registerIfAbsent(class_7923.field_41148, "heightmap", class_5925.method_39638(class_2902.class_2903.field_13194).method_39615());
        registerIfAbsent(class_7923.field_41148, "biome", class_6792.method_39614().method_39615());
        registerIfAbsent(class_7923.field_41148, "count", Count.TYPE);
        // The vanilla features the stand-in data names, in their simplest form; none checks the soil.
        registerIfAbsent(class_7923.field_41144, "tree", new class_2944(class_2944.CONFIG));
        registerIfAbsent(class_7923.field_41144, "simple_block", new class_3031<class_3175>(
                class_4651.CODEC.fieldOf("to_place").codec().xmap(class_3175::new, class_3175::comp_156)) {
            /** The block at the origin, when the origin is air. */
            @Override
            public boolean method_13151(class_5821<class_3175> context) {
                class_2338 pos = context.method_33655();
                return context.method_33652().method_8320(pos).method_26215()
                        && context.method_33652().method_8652(pos, context.method_33656().comp_156().method_23455(context.method_33654(), pos), 2);
            }
        });
        registerIfAbsent(class_7923.field_41144, "lake", new class_3031<Lake>(
                class_4651.CODEC.fieldOf("fluid").codec().xmap(Lake::new, Lake::fluid)) {
            /** A 3 x 3 pool of the fluid sunk one block into the ground below the origin. */
            @Override
            public boolean method_13151(class_5821<Lake> context) {
                boolean placed = false;
                for (int i = 0; i < 9; i++) {
                    class_2338 pos = context.method_33655().method_10081(new class_2382(i % 3 - 1, -1, i / 3 - 1));
                    placed |= context.method_33652().method_8652(pos, context.method_33656().fluid().method_23455(context.method_33654(), pos), 2);
                }
                return placed;
            }
        });
    }

    /** The count placement modifier: the position, count times. */
    private static final class Count extends class_6797 {
        /**
         * A fixed integer from 0 to 256 only; the game's count modifier takes an int provider, so
         * a count given as a range, such as a uniform one, decodes there but fails here.
         */
        private static final MapCodec<Integer> COUNT = Codec.intRange(0, 256).fieldOf("count");
        private static final MapCodec<Count> CODEC = COUNT.xmap(Count::new, value -> value.count);
        private static final class_6798<Count> TYPE = () -> CODEC;
        private final int count;

        Count(int count) {
            this.count = count;
        }

        @Override
        public Stream<class_2338> method_14452(class_5444 context, class_5819 random, class_2338 pos) {
            return Stream.generate(() -> pos).limit(count);
        }

        @Override
        public class_6798<?> method_39615() {
            return TYPE;
        }
    }

    /** A lake's configuration; the stand-in reads only its fluid. */
    private record Lake(class_4651 fluid) implements class_3037 {
    }

    private static <T> void registerIfAbsent(class_2378<T> registry, String path, T value) {
        class_5321<T> key = class_5321.method_29179(registry.method_30517(), class_2960.method_60655("minecraft", path));
        if (registry.method_29107(key) == null) {
            ((class_2385<T>) registry).method_10272(key, value, class_9248.field_49136);
        }
    }

    private class_5455.class_6890 loadRegistries() {
        for (class_2378<?> registry : class_7923.field_41167) {
            registries.put(registry.method_30517(), registry);
            loadTags(registry);
        }
        // Besides these worldgen registries and those declared through Fabric's DynamicRegistries,
        // nothing is read from data here, while the game also loads other data registries such as
        // damage types, chat types and enchantments.
        load(class_7924.field_41241, class_2874.field_24756, false);
        load(class_7924.field_41244, class_5216.class_5487.CODEC, false);
        class_2378<class_5284> noiseSettings = load(class_7924.field_41243, class_5284.field_24780, false);
        class_2960 overworld = class_2960.method_60655("minecraft", "overworld");
        if (noiseSettings.method_10223(overworld) == null) {
            throw new IllegalStateException("Missing the minecraft:overworld noise settings (data/minecraft/worldgen/noise_settings/overworld.json)");
        }
        load(class_7924.field_41239, class_2975.CODEC, false);
        class_2378<class_6796> placedFeatures = load(class_7924.field_41245, class_6796.CODEC, false);
        class_2378<class_1959> biomes = load(class_7924.field_41236, class_1959.field_25819, false);
        applyBiomeModifications(biomes, placedFeatures);
        load(class_5434.TEMPLATE_POOLS, class_3785.CODEC, false);
        load(class_7924.field_41246, class_3195.CODEC, false);
        load(class_7924.field_41248, class_7059.CODEC, false);
        class_2378<class_7145> presets = load(class_7924.field_41250, class_7145.CODEC, true);
        if (presets.method_10235().isEmpty()) {
            throw new IllegalStateException("No world preset found (data/<namespace>/worldgen/world_preset/*.json)");
        }
        // Left open: the server adds the dimensions of the world it creates.
        class_2370<class_5363> dimensions = loadEntries(class_7924.field_41224, class_5363.CODEC, false);
        loadTags(dimensions);
        for (DynamicRegistries.Entry<?> entry : DynamicRegistries.getDynamicRegistries()) {
            if (registries.containsKey(entry.key())) {
                LOGGER.warn("Dynamic registry {} is declared twice; loaded once", entry.key().method_29177());
                continue;
            }
            loadDeclared(entry);
        }
        return new Manager(registries);
    }

    private <T> void loadDeclared(DynamicRegistries.Entry<T> entry) {
        load(entry.key(), entry.codec(), false);
    }

    /** Loads the registry's entries and tags and freezes it. */
    private <T> class_2378<T> load(class_5321<? extends class_2378<T>> key, Codec<T> codec, boolean required) {
        class_2370<T> registry = loadEntries(key, codec, required);
        loadTags(registry);
        return registry.method_40276();
    }

    /**
     * Decodes every file of the registry. A file that fails is tried again after the others, so an
     * entry may refer to another entry of the same registry; what still fails is logged, or thrown
     * when required is set.
     */
    private <T> class_2370<T> loadEntries(class_5321<? extends class_2378<T>> key, Codec<T> codec, boolean required) {
        class_2370<T> registry = new class_2370<>(key, Lifecycle.stable());
        registries.put(key, registry);
        Map<class_2960, Path> files = resources(folder(key));
        Map<class_2960, JsonElement> pending = new LinkedHashMap<>();
        Map<class_2960, String> errors = new LinkedHashMap<>();
        files.forEach((id, file) -> {
            try {
                pending.put(id, read(file));
            } catch (IOException | RuntimeException error) {
                errors.put(id, message(error));
            }
        });
        class_6903<JsonElement> ops = class_6903.method_46632(JsonOps.INSTANCE, new Lookup());
        boolean progress = true;
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (Iterator<Map.Entry<class_2960, JsonElement>> it = pending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<class_2960, JsonElement> entry = it.next();
                try {
                    T value = codec.parse(ops, entry.getValue()).getOrThrow();
                    registry.method_10272(class_5321.method_29179(key, entry.getKey()), value, class_9248.field_49136);
                    errors.remove(entry.getKey());
                    it.remove();
                    progress = true;
                } catch (RuntimeException error) {
                    errors.put(entry.getKey(), message(error));
                }
            }
        }
        // A failed entry is logged and skipped unless required; the game's registry loading
        // instead fails the whole load when any entry of any registry fails to decode.
        errors.forEach((id, message) -> {
            String text = "Couldn't load " + id + " of " + key.method_29177() + " from " + files.get(id) + ": " + message;
            if (required) {
                throw new IllegalStateException(text);
            }
            LOGGER.error(text);
        });
        LOGGER.info("Loaded {} of {} entries of {}", registry.method_10235().size(), files.size(), key.method_29177());
        return registry;
    }

    /**
     * Binds the registry's tags: each tag's files in root order, a file with "replace": true
     * dropping what earlier roots listed. An entry is an id, "#tag", or {"id": ..., "required":
     * false}; a tag missing a required element or tag is logged and left out, as are cycles.
     */
    private <T> void loadTags(class_2378<T> registry) {
        class_5321<? extends class_2378<T>> key = registry.method_30517();
        String folder = "tags/" + folder(key);
        Map<class_2960, List<Path>> files = new TreeMap<>();
        for (Path root : roots) {
            list(root, folder).forEach((id, file) -> files.computeIfAbsent(id, ignored -> new ArrayList<>()).add(file));
        }
        if (files.isEmpty()) {
            return;
        }
        Map<class_2960, List<TagEntry>> declared = new LinkedHashMap<>();
        files.forEach((id, paths) -> {
            List<TagEntry> entries = new ArrayList<>();
            for (Path file : paths) {
                try {
                    JsonObject json = read(file).getAsJsonObject();
                    List<TagEntry> values = new ArrayList<>();
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        values.add(TagEntry.parse(value));
                    }
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    entries.addAll(values);
                } catch (IOException | RuntimeException error) {
                    LOGGER.error("Couldn't read tag {} of {} from {}: {}", id, key.method_29177(), file, message(error));
                }
            }
            declared.put(id, entries);
        });
        Map<class_2960, Optional<List<class_6880<T>>>> resolved = new HashMap<>();
        Map<class_6862<?>, List<class_6880<?>>> bound = boundTags.computeIfAbsent(key, ignored -> new LinkedHashMap<>());
        for (class_2960 id : declared.keySet()) {
            resolve(registry, id, declared, resolved, new HashSet<>())
                    .ifPresent(holders -> bound.put(class_6862.method_40092(key, id), List.copyOf(holders)));
        }
        bind(registry, bound);
        LOGGER.info("Loaded {} tags of {}", resolved.values().stream().filter(Optional::isPresent).count(), key.method_29177());
    }

    private static <T> Optional<List<class_6880<T>>> resolve(class_2378<T> registry, class_2960 id,
            Map<class_2960, List<TagEntry>> declared, Map<class_2960, Optional<List<class_6880<T>>>> resolved,
            Set<class_2960> visiting) {
        Optional<List<class_6880<T>>> done = resolved.get(id);
        if (done != null) {
            return done;
        }
        if (!visiting.add(id)) {
            LOGGER.error("Tag {} of {} refers to itself", id, registry.method_30517().method_29177());
            return Optional.empty();
        }
        Set<class_6880<T>> holders = new LinkedHashSet<>();
        List<String> missing = new ArrayList<>();
        for (TagEntry entry : declared.get(id)) {
            if (entry.tag()) {
                Optional<List<class_6880<T>>> nested = declared.containsKey(entry.id())
                        ? resolve(registry, entry.id(), declared, resolved, visiting) : Optional.empty();
                if (nested.isPresent()) {
                    holders.addAll(nested.get());
                } else if (entry.required()) {
                    missing.add("#" + entry.id());
                }
            } else {
                Optional<class_6880.class_6883<T>> element = registry.method_40264(class_5321.method_29179(registry.method_30517(), entry.id()));
                if (element.isPresent()) {
                    holders.add(element.get());
                } else if (entry.required()) {
                    missing.add(entry.id().toString());
                }
            }
        }
        visiting.remove(id);
        Optional<List<class_6880<T>>> result = Optional.empty();
        if (missing.isEmpty()) {
            result = Optional.of(List.copyOf(holders));
        } else {
            LOGGER.error("Couldn't load tag {} of {} as it is missing following references: {}", id,
                    registry.method_30517().method_29177(), String.join(", ", missing));
        }
        resolved.put(id, result);
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> void bind(class_2378<T> registry, Map<class_6862<?>, List<class_6880<?>>> tags) {
        registry.method_40257((Map) new LinkedHashMap<>(tags));
    }

    /** A tag entry: an element id, or "#" and a tag id; optional entries may be missing. */
    private record TagEntry(class_2960 id, boolean tag, boolean required) {
        static TagEntry parse(JsonElement json) {
            String name;
            boolean required = true;
            if (json.isJsonObject()) {
                JsonObject object = json.getAsJsonObject();
                name = object.get("id").getAsString();
                required = !object.has("required") || object.get("required").getAsBoolean();
            } else {
                name = json.getAsString();
            }
            boolean tag = name.startsWith("#");
            return new TagEntry(class_2960.method_60654(tag ? name.substring(1) : name), tag, required);
        }
    }

    /**
     * Adds each placed feature Fabric's BiomeModifications holds to the step of every biome its
     * selector accepts, in the order the additions were made.
     */
    private static void applyBiomeModifications(class_2378<class_1959> biomes, class_2378<class_6796> placedFeatures) {
        // Only feature additions are applied here; Fabric's BiomeModifications also runs removals,
        // replacements and post-processing modifications, which can change a biome's carvers,
        // spawns and effects as well.
        List<BiomeModifications.FeatureAddition> additions = BiomeModifications.getFeatureAdditions();
        Set<class_5321<class_6796>> unknown = new LinkedHashSet<>();
        int applied = 0;
        for (class_6880.class_6883<class_1959> biome : biomes.method_40270().toList()) {
            BiomeSelectionContext context = new BiomeSelectionContext() {
                @Override
                public class_5321<class_1959> getBiomeKey() {
                    return biome.method_40237();
                }

                @Override
                public class_1959 getBiome() {
                    return biome.comp_349();
                }

                @Override
                public class_6880<class_1959> getBiomeRegistryEntry() {
                    return biome;
                }
            };
            for (BiomeModifications.FeatureAddition addition : additions) {
                if (!addition.selector().test(context)) {
                    continue;
                }
                Optional<class_6880.class_6883<class_6796>> feature = placedFeatures.method_40264(addition.feature());
                if (feature.isEmpty()) {
                    unknown.add(addition.feature());
                    continue;
                }
                biome.comp_349().method_30970().addFeature(addition.step(), feature.get());
                applied++;
            }
        }
        for (class_5321<class_6796> feature : unknown) {
            LOGGER.error("A biome modification adds the unknown placed feature {}; skipped", feature.method_29177());
        }
        LOGGER.info("Applied {} biome feature additions", applied);
    }

    /** Files below {@code <root>/<namespace>/<folder>/} by id, a later root's file replacing an earlier root's. */
    private Map<class_2960, Path> resources(String folder) {
        Map<class_2960, Path> found = new TreeMap<>();
        for (Path root : roots) {
            found.putAll(list(root, folder));
        }
        return found;
    }

    private static Map<class_2960, Path> list(Path root, String folder) {
        Map<class_2960, Path> found = new TreeMap<>();
        try (Stream<Path> namespaces = Files.list(root)) {
            for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                Path base = namespace.resolve(folder);
                if (!Files.isDirectory(base)) {
                    continue;
                }
                String name = namespace.getFileName().toString().replace("/", "");
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String path = relative(base, file);
                        if (!path.endsWith(JSON)) {
                            continue;
                        }
                        class_2960 id = class_2960.method_43902(name, path.substring(0, path.length() - JSON.length()));
                        if (id == null) {
                            LOGGER.warn("Skipping {}: not a valid id", file);
                        } else {
                            found.put(id, file);
                        }
                    }
                }
            }
        } catch (IOException error) {
            LOGGER.error("Couldn't list {} in {}: {}", folder, root, message(error));
        }
        return found;
    }

    private static String relative(Path base, Path file) {
        List<String> names = new ArrayList<>();
        for (Path name : base.relativize(file)) {
            names.add(name.toString().replace("/", ""));
        }
        return String.join("/", names);
    }

    /** The folder of a registry's files inside a namespace: its path, prefixed by its namespace unless that is minecraft. */
    private static String folder(class_5321<?> registryKey) {
        class_2960 id = registryKey.method_29177();
        return id.method_12836().equals("minecraft") ? id.method_12832() : id.method_12836() + "/" + id.method_12832();
    }

    private static JsonElement read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static String message(Throwable error) {
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    /** Every "data" folder on this class's class path, in class path order (directories and jars). */
    private static List<Path> classPathRoots() {
        List<Path> roots = new ArrayList<>();
        Set<URI> seen = new HashSet<>();
        try {
            Enumeration<URL> urls = ServerDataLoader.class.getClassLoader().getResources("data");
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                if (!seen.add(uri)) {
                    continue;
                }
                Path folder = dataFolder(uri);
                if (folder != null && Files.isDirectory(folder)) {
                    roots.add(folder);
                }
            }
        } catch (IOException | URISyntaxException error) {
            throw new IllegalStateException("Couldn't list the data folders on the class path", error);
        }
        return roots;
    }

    private static Path dataFolder(URI uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return Path.of(uri);
        }
        if ("jar".equals(uri.getScheme())) {
            try {
                return Path.of(uri);
            } catch (FileSystemNotFoundException notOpen) {
                FileSystems.newFileSystem(uri, Map.of());
                return Path.of(uri);
            }
        }
        LOGGER.warn("Skipping data folder {}: neither a folder nor a jar", uri);
        return null;
    }

    /**
     * The data folders of the packs in the repository's folder sources: each subfolder or zip of a
     * source's folder that has a data folder. The built-in source (class_3286) is the class path,
     * already read. The packs are ordered by name, as the game orders the packs it finds
     * ("file/<name>"); the mixin that adds a source leaves the sources' order unspecified.
     */
    private static List<Path> packRoots(class_3283 packs) {
        record Pack(String name, Path source, Path data) {
        }
        List<Pack> found = new ArrayList<>();
        for (class_3285 source : packs.sources()) {
            if (!(source instanceof class_3279 folderSource)) {
                continue;
            }
            Path directory = folderSource.packsDirectory();
            if (!Files.isDirectory(directory)) {
                continue;
            }
            try (Stream<Path> entries = Files.list(directory)) {
                for (Path entry : entries.toList()) {
                    Path data = packData(entry);
                    if (data != null) {
                        found.add(new Pack(entry.getFileName().toString(), directory, data));
                    }
                }
            } catch (IOException error) {
                LOGGER.error("Couldn't list packs in {}: {}", directory, message(error));
            }
        }
        found.sort(Comparator.comparing(Pack::name).thenComparing(pack -> pack.source().toString()));
        List<Path> roots = new ArrayList<>();
        for (Pack pack : found) {
            LOGGER.info("Found data pack file/{} in {}", pack.name(), pack.source());
            roots.add(pack.data());
        }
        return roots;
    }

    private static Path packData(Path entry) throws IOException {
        if (Files.isDirectory(entry)) {
            Path data = entry.resolve("data");
            return Files.isDirectory(data) ? data : null;
        }
        if (Files.isRegularFile(entry) && entry.getFileName().toString().endsWith(".zip")) {
            FileSystem zip = FileSystems.newFileSystem(entry);
            Path data = zip.getPath("/data");
            if (Files.isDirectory(data)) {
                return data;
            }
            zip.close();
        }
        return null;
    }

    /**
     * The registries as codecs see them while loading: a tag that is referred to but was not
     * declared is bound empty, with a warning, as the game does with tags no pack lists.
     */
    private final class Lookup implements class_7225.class_7874 {
        @Override
        @SuppressWarnings("unchecked")
        public <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey) {
            class_2378<T> registry = (class_2378<T>) registries.get(registryKey);
            if (registry == null) {
                throw new IllegalStateException("Registry " + registryKey.method_29177() + " is not loaded");
            }
            return new class_7225.class_7226<>() {
                @Override
                public Stream<class_6880.class_6883<T>> method_42017() {
                    return registry.method_40270();
                }

                @Override
                public Stream<class_6885.class_6888<T>> method_42020() {
                    return registry.method_46771().method_42020();
                }

                @Override
                public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
                    return registry.method_40264(key);
                }

                @Override
                public Optional<class_6885.class_6888<T>> method_46733(class_6862<T> tag) {
                    Optional<class_6885.class_6888<T>> found = registry.method_40266(tag);
                    if (found.isPresent()) {
                        return found;
                    }
                    LOGGER.warn("Tag {} of {} is referred to but not defined; it is empty", tag.comp_327(), registryKey.method_29177());
                    Map<class_6862<?>, List<class_6880<?>>> bound = boundTags.computeIfAbsent(registryKey, ignored -> new LinkedHashMap<>());
                    bound.put(tag, List.of());
                    bind(registry, bound);
                    return registry.method_40266(tag);
                }
            };
        }
    }

    /** The loaded registries by key. */
    private static final class Manager implements class_5455.class_6890 {
        private final Map<class_5321<?>, class_2378<?>> registries;

        Manager(Map<class_5321<?>, class_2378<?>> registries) {
            this.registries = Collections.unmodifiableMap(new LinkedHashMap<>(registries));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> registryKey) {
            return Optional.ofNullable((class_2378<E>) registries.get(registryKey));
        }

        @Override
        public String toString() {
            return "Registries" + registries.keySet().stream().map(key -> key.method_29177().toString()).toList();
        }
    }
}
