/*
 * Chooses a biome for each quart position of a world generated from Velveza terrain cells. The
 * vanilla-facing entry point method_38109 tries cave rules below block Y 8 and then a per-column
 * surface pick. The surface pick runs the plain cell classification, then the native and modded
 * adapters, then an optional border blend. The result is cached per horizontal quart and finally
 * passed through the API biome event. A world context must be bound before cell-based surface
 * selection runs; until then a climate-only fallback is used. Caches and a thread-local search
 * override are shared across calls, and refreshExternalBiomes or bind clear the caches.
 */
package com.velveza.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.velveza.api.VelvezaApi;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.biome.type.BiomeType;
import com.velveza.engine.world.terrain.TerrainType;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5742;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_6885;

/**
 * Velveza's biome source. Below Y 8 it picks Deep Dark, Lush Caves or Dripstone Caves from the climate sampler, then
 * modded cave biomes; above that it classifies Velveza's terrain cells into ocean, river, lake, coast, wetland,
 * stone forest, mountain and land biomes, layering the native and modded biome adapters on top and blending near
 * region borders. Every result passes through the API biome event.
 */
public final class VelvezaBiomeSource extends class_1966 {
    // -----------------------------------------------------------------------------------------------------------------------
    // Region: Fields and Constants
    // -----------------------------------------------------------------------------------------------------------------------

    public static final MapCodec<VelvezaBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    class_1959.field_24677.listOf().fieldOf("biomes").forGetter(source -> source.biomes),
                    class_1959.field_26750.optionalFieldOf("external_biomes", class_6885.method_58563())
                            .forGetter(source -> source.externalBiomes),
                    class_1966.field_24713.optionalFieldOf("external_biome_source")
                            .forGetter(source -> source.externalBiomeSource)
            ).apply(instance, VelvezaBiomeSource::new));

    /**
     * Equals the Y bound used in isDeepDarkCandidate; package-private so other worldgen code can
     * sample at that depth.
     */
    static final int DEEP_DARK_STRUCTURE_SAMPLE_Y = -28;

    // Largest temperature difference across which neighbouring regions may blend.
    private static final float MAX_BIOME_BLEND_TEMPERATURE_DELTA = 0.28F;
    /**
     * Base height a volcanic cell's value must reach to count as stone forest, before slope relief
     * lowers the bar.
     */
    private static final float STONE_FOREST_PLATEAU_HEIGHT = 0.36F;
    /**
     * Multiplier turning cell gradient into relief subtracted from the plateau height.
     */
    private static final float STONE_FOREST_SLOPE_RELIEF = 0.08F;
    /**
     * Cap on that relief, so steep cells lower the bar by at most 0.045.
     */
    private static final float STONE_FOREST_MAX_SLOPE_RELIEF = 0.045F;
    /**
     * desertBiome thresholds on biomeRegionId, tested from highest to lowest, so each value falls
     * into exactly one band.
     */
    static final float ERODED_BADLANDS_VARIANT = 0.84F;
    static final float BRYCE_VARIANT = 0.68F;
    static final float BADLANDS_VARIANT = 0.52F;

    /**
     * Immutable copy of the configured list. Its first element is the fallback that get returns
     * for keys missing from the list.
     */
    private final List<class_6880<class_1959>> biomes;
    private final class_6885<class_1959> externalBiomes;
    private final Optional<class_1966> externalBiomeSource;
    /**
     * Registry key to holder, holding the first holder seen for each key. Holders without a key
     * are absent, so lookups for them miss.
     */
    private final Map<class_5321<class_1959>, class_6880<class_1959>> byKey;

    /**
     * Handles the external biome pool and external source. It is consulted for caves, surface
     * overrides, possible biomes and catalog entries.
     */
    private final VelvezaModdedBiomeAdapter moddedBiomes;
    private final VelvezaNativeBiomeAdapter nativeBiomes;
    /**
     * Set at most once by bind and never reset, so a non-null read stays valid for the life of
     * this source.
     */
    private final AtomicReference<VelvezaWorldContext> context = new AtomicReference<>();
    /**
     * Lazily built possible-biome set. Null means it must be rebuilt; bind and
     * refreshExternalBiomes reset it.
     */
    private final AtomicReference<Set<class_6880<class_1959>>> possibleBiomeCache = new AtomicReference<>();
    /**
     * Surface picks keyed by packed horizontal quart. Quart Y is not part of the key, so every
     * height reaching the surface path shares one entry per column.
     */
    private final ConcurrentHashMap<Long, class_6880<class_1959>> surfaceCache = new ConcurrentHashMap<>();
    /**
     * Per-thread override consulted first by method_38109, set only for the duration of
     * previewWrappedBiome.
     */
    private final ThreadLocal<SearchPreview> searchPreview = new ThreadLocal<>();

    // -----------------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------------
    // Region: Construction and Catalogue Binding
    // -----------------------------------------------------------------------------------------------------------------------

    /** Creates a source without external biomes or an external biome source. */
    public VelvezaBiomeSource(List<class_6880<class_1959>> biomes) {
        // Uses the same empty holder set the codec uses when external_biomes is omitted.
        this(biomes, class_6885.method_58563(), Optional.empty());
    }

    public VelvezaBiomeSource(List<class_6880<class_1959>> biomes,
                              class_6885<class_1959> externalBiomes,
                              Optional<class_1966> externalBiomeSource) {
        // At least one biome is needed because get falls back to biomes.getFirst() for unknown
        // keys.
        if (biomes.isEmpty()) {
            throw new IllegalArgumentException("Velveza biome source requires at least one biome");
        }

        // Only a directly nested Velveza source is rejected here.
        if (externalBiomeSource.orElse(null) instanceof VelvezaBiomeSource) {
            // A deeper chain, such as a wrapper whose inner source is Velveza, is not detected by
            // this instanceof check.
            throw new IllegalArgumentException("Velveza's external biome source cannot recursively reference velveza:climate");
        }

        // Defensive copy; later edits to the caller's list do not affect selection.
        this.biomes = List.copyOf(biomes);
        this.externalBiomes = Objects.requireNonNull(externalBiomes, "externalBiomes");
        this.externalBiomeSource = Objects.requireNonNull(externalBiomeSource, "externalBiomeSource");
        // Adapters are built from the constructor arguments, so copyUnbound gets fresh adapters
        // with no configuration until bind runs.
        moddedBiomes = new VelvezaModdedBiomeAdapter(externalBiomes, externalBiomeSource);
        nativeBiomes = new VelvezaNativeBiomeAdapter(this.biomes);
        Map<class_5321<class_1959>, class_6880<class_1959>> indexed = new LinkedHashMap<>();
        for (var biome : this.biomes) {
            // putIfAbsent keeps the earliest holder when two share a key.
            biome.method_40230().ifPresent(key -> indexed.putIfAbsent(key, biome));
        }
        // Map.copyOf yields an immutable map whose iteration order is unspecified; only lookups
        // rely on it.
        byKey = Map.copyOf(indexed);
    }

    /**
     * Creates an unbound copy with the same biome configuration.
     */
    VelvezaBiomeSource copyUnbound() {
        // The copy has no bound context and empty caches, so it can be bound to a world with
        // different settings.
        return new VelvezaBiomeSource(biomes, externalBiomes, externalBiomeSource);
    }

    public Optional<class_1966> compatibilityBiomeSource() {
        return externalBiomeSource;
    }

    /**
     * Returns the compatibility entries of the external biome pool.
     */
    public List<VelvezaBiomeCompatibilitySettings.Entry> externalBiomeCatalog() {
        // Delegates to the modded adapter without adding built-in biomes; biomeCatalog merges
        // both.
        return moddedBiomes.compatibilityEntries();
    }

    /**
     * Lists the built-in and external biome entries, one per identifier, sorted by identifier.
     */
    public List<VelvezaBiomeCompatibilitySettings.Entry> biomeCatalog() {
        // Built-in entries are inserted first, so on a duplicate identifier the built-in entry
        // wins over the external one.
        Map<class_2960, VelvezaBiomeCompatibilitySettings.Entry> entries = new LinkedHashMap<>();
        for (var holder : this.biomes) {
            var entry = VelvezaModdedBiomeAdapter.compatibilityEntry(holder);
            // compatibilityEntry may return null, for example for holders it cannot describe;
            // those are skipped.
            if (entry != null) {
                entries.putIfAbsent(entry.biome(), entry);
            }
        }
        for (var entry : moddedBiomes.compatibilityEntries()) {
            entries.putIfAbsent(entry.biome(), entry);
        }
        // Sorting by the identifier's string form gives a stable order independent of list order.
        return entries.values().stream()
                .sorted(Comparator.comparing(entry -> entry.biome().toString()))
                .toList();
    }

    /**
     * Clears the cached biome lookups and refreshes the external biome adapter.
     */
    void refreshExternalBiomes() {
        // Cached picks and the possible-biome set may be stale once the external pool changes, so
        // both are dropped before the adapter refreshes.
        surfaceCache.clear();
        possibleBiomeCache.set(null);
        moddedBiomes.refresh();
    }
    // -----------------------------------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------------------------------
    // Region: World Binding and Noise Authority
    // -----------------------------------------------------------------------------------------------------------------------

    /**
     * Binds the world context once, configuring the adapters and clearing caches. Binding again with the same seed and
     * settings is accepted; different ones are rejected.
     */
    void bind(VelvezaWorldContext worldContext) {
        // Null is rejected up front so the compareAndSet below never installs null.
        Objects.requireNonNull(worldContext, "worldContext");
        VelvezaWorldContext current = context.get();
        // Only the thread whose compareAndSet succeeds configures the adapters, so configuration
        // happens once per source.
        if (current == null && context.compareAndSet(null, worldContext)) {
            moddedBiomes.configure(worldContext.snapshot());
            nativeBiomes.configure(worldContext.snapshot());
            surfaceCache.clear();
            possibleBiomeCache.set(null);
            return;
        }
        // Re-read after a lost race or an existing binding; context is never reset, so current is
        // non-null here.
        current = context.get();
        // Same seed and equal snapshot means a repeat bind, which is accepted silently and changes
        // nothing.
        if (current.seed() != worldContext.seed() || !current.snapshot().equals(worldContext.snapshot())) {
            throw new IllegalStateException("A Velveza biome source cannot be shared by worlds with different settings");
        }
    }

    /**
     * Null while unbound; callers must handle that.
     */
    VelvezaWorldContext boundContext() {
        return context.get();
    }

    /**
     * Returns the plain surface classification of a cell, without adapters or blending.
     */
    class_6880<class_1959> previewSurfaceBiome(Cell cell) {
        // Skips the native and modded adapters and blending, and needs no bound world.
        return surfaceBiome(cell);
    }

    /**
     * Returns the adaptive surface biome for a cell, or the plain classification while no world is bound.
     */
    class_6880<class_1959> previewSurfaceBiome(Cell sampled, int blockX, int blockZ,
                                               class_6544.class_6552 fallbackClimateSampler) {
        // Without a context the adapters have no seed or snapshot to use, so only the plain
        // classification is possible.
        VelvezaWorldContext worldContext = context.get();
        if (worldContext == null) {
            return previewSurfaceBiome(sampled);
        }
        // Applies both adapters but not the border blend, postBiome or the surface cache.
        return adaptiveSurfaceBiome(worldContext, blockX, blockZ, sampled, fallbackClimateSampler);
    }

    class_6880<class_1959> previewCaveBiome(int blockY, class_6544.class_6553 caveClimate) {
        // Returns null when no built-in cave rule matches or the chosen key is not in the biome
        // list.
        return caveBiome(blockY, caveClimate);
    }

    /**
     * Returns the built-in cave biome at a quart, falling back to the modded cave adapter.
     */
    class_6880<class_1959> previewCaveBiome(int quartX, int quartY, int quartZ,
                                            class_6544.class_6552 fallbackClimateSampler) {
        // Converts quart Y to block Y for the cave rules, which use block heights.
        class_6880<class_1959> curated = caveBiome(class_5742.method_33101(quartY),
                fallbackClimateSampler.method_40444(quartX, quartY, quartZ));
        // The modded cave adapter is asked only when no built-in rule matched; its result may also
        // be null.
        return curated != null ? curated : moddedBiomes.selectCave(quartX, quartY, quartZ, fallbackClimateSampler);
    }

    /**
     * Whether the target names a built-in or modded cave biome.
     */
    boolean isCaveBiomeTarget(class_2960 target) {
        // Compares identifiers, so a target can match even if the biome is absent from this
        // source's list.
        return target.equals(class_1972.field_37543.method_29177())
                || target.equals(class_1972.field_28107.method_29177())
                || target.equals(class_1972.field_29218.method_29177())
                || moddedBiomes.isCaveBiome(target);
    }

    /**
     * Whether any possible biome that matches the predicate is a cave biome.
     */
    boolean isCaveBiomeTarget(Predicate<class_6880<class_1959>> predicate) {
        // Walks the cached possible set, which includes modded biomes, so a rebuild may be
        // triggered on first use.
        for (class_6880<class_1959> biome : method_28443()) {
            // Holders without a registry key are treated as non-cave.
            if (predicate.test(biome) && biome.method_40230()
                    .map(key -> isCaveBiomeTarget(key.method_29177()))
                    .orElse(false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queries a wrapping biome source while, on the current thread, {@link #method_38109} answers the given quart with
     * the supplied biome.
     */
    class_6880<class_1959> previewWrappedBiome(class_1966 wrapper, int quartX, int quartY, int quartZ,
                                               class_6880<class_1959> velvezaSelection,
                                               class_6544.class_6552 fallbackClimateSampler) {
        // Keeps any outer override so nested preview calls restore it instead of wiping it.
        SearchPreview previous = searchPreview.get();
        // Only this exact quart is overridden; every other quart the wrapper asks for goes through
        // normal selection.
        searchPreview.set(new SearchPreview(quartX, quartY, quartZ, velvezaSelection));
        try {
            // The wrapper is expected to call back into method_38109, which returns
            // velvezaSelection for the matching quart.
            return wrapper.method_38109(quartX, quartY, quartZ, fallbackClimateSampler);
        } finally {
            // remove instead of set(null) leaves no stale thread-local entry on pooled threads.
            if (previous == null) {
                searchPreview.remove();
            } else {
                searchPreview.set(previous);
            }
        }
    }

    @Override
    protected MapCodec<? extends class_1966> method_28442() {
        return CODEC;
    }

    /**
     * Built-in biomes followed by the modded adapter's possible biomes.
     */
    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        // Built-in biomes come first, so the insertion-ordered set in method_28443 lists them
        // before modded ones.
        return Stream.concat(biomes.stream(), moddedBiomes.possibleBiomes());
    }

    @Override
    public Set<class_6880<class_1959>> method_28443() {
        // Lock-free lazy initialisation: build a set, then publish it only if no other thread has
        // published one.
        Set<class_6880<class_1959>> created;
        do {
            var current = possibleBiomeCache.get();
            if (current != null) {
                return current;
            }
            // LinkedHashSet drops duplicates between built-in and modded streams while keeping
            // first-seen order.
            var ordered = method_49494().collect(Collectors.toCollection(LinkedHashSet::new));
            created = Collections.unmodifiableSet(ordered);
        } while (!possibleBiomeCache.compareAndSet(null, created));
        return created;
    }

    /**
     * Picks cave biomes below Y 8, otherwise a cached, border-blended surface biome per horizontal quart.
     */
    @Override
    public class_6880<class_1959> method_38109(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler) {
        // The preview override is checked before anything else and bypasses postBiome, so the
        // wrapper sees the supplied biome unchanged.
        SearchPreview preview = searchPreview.get();
        if (preview != null && preview.matches(quartX, quartY, quartZ)) {
            return preview.biome();
        }

        // Example: the five-argument branch below applies to blockY 7, while blockY 8 and above go
        // straight to the surface path.
        int blockY = class_5742.method_33101(quartY);
        var climate = sampler.method_40444(quartX, quartY, quartZ);
        // Below Y 8 cave rules are tried first; if neither built-in nor modded rules pick
        // anything, the code falls through to surface selection.
        if (blockY < 8) {
            var cave = caveBiome(blockY, climate);
            if (cave != null) {
                return postBiome(quartX, quartY, quartZ, cave);
            }
            var moddedCave = moddedBiomes.selectCave(quartX, quartY, quartZ, sampler);
            if (moddedCave != null) {
                return postBiome(quartX, quartY, quartZ, moddedCave);
            }
        }

        VelvezaWorldContext worldContext = context.get();
        if (worldContext == null) {
            // The climate-only fallback is not cached, so it is recomputed on each call while
            // unbound.
            return postBiome(quartX, quartY, quartZ, vanillaClimateFallback(climate));
        }

        int blockX = class_5742.method_33101(quartX);
        int blockZ = class_5742.method_33101(quartZ);
        // Packs quartX into the high 32 bits and quartZ's raw bits into the low 32. Example:
        // quartX -1, quartZ 5 gives high word 0xFFFFFFFF and low word 5, so every column gets a
        // distinct key.
        long key = ((long) quartX << 32) ^ (quartZ & 0xffffffffL);
        var selected = surfaceCache.get(key);
        if (selected == null) {
            // Uses the quart-level surface sample, unlike structureSearchBiome, which samples the
            // unfiltered cell at block coordinates.
            Cell cell = worldContext.sampleSurfaceBiomeQuart(quartX, quartZ);
            var base = adaptiveSurfaceBiome(worldContext, blockX, blockZ, cell, sampler);
            var computed = blendSurfaceBiome(worldContext, blockX, blockZ, cell, base, sampler);
            // On a race both threads compute, but putIfAbsent makes them return the same stored
            // value.
            var existing = surfaceCache.putIfAbsent(key, computed);
            selected = existing == null ? computed : existing;
            // Crude size cap: once over 131,072 entries the whole cache is dropped, including the
            // entry just added, which is recomputed on the next call.
            if (surfaceCache.size() > 131_072) {
                surfaceCache.clear();
            }
        }
        // The event runs on every call, cached or not, with the full position including Y, so
        // listeners can vary results by height.
        return postBiome(quartX, quartY, quartZ, selected);
    }

    /**
     * Uncached variant of {@link #method_38109} for structure searches; it samples the unfiltered cell and skips
     * border blending.
     */
    class_6880<class_1959> structureSearchBiome(int quartX, int quartY, int quartZ,
                                                class_6544.class_6552 sampler) {
        int blockY = class_5742.method_33101(quartY);
        var climate = sampler.method_40444(quartX, quartY, quartZ);
        if (blockY < 8) {
            var cave = caveBiome(blockY, climate);
            // Same cave order as method_38109: built-in rules, then the modded adapter.
            if (cave == null) {
                cave = moddedBiomes.selectCave(quartX, quartY, quartZ, sampler);
            }
            if (cave != null) {
                return postBiome(quartX, quartY, quartZ, cave);
            }
        }

        VelvezaWorldContext worldContext = context.get();
        if (worldContext == null) {
            return postBiome(quartX, quartY, quartZ, vanillaClimateFallback(climate));
        }

        int blockX = class_5742.method_33101(quartX);
        int blockZ = class_5742.method_33101(quartZ);
        // Samples the cell without the quart filter, so structure searches may see a different
        // cell than surface selection does.
        Cell cell = worldContext.sampleUnfiltered(blockX, blockZ);
        // No blend step and no caching here, so the result can differ from method_38109 near
        // region borders.
        var selected = adaptiveSurfaceBiome(worldContext, blockX, blockZ, cell, sampler);
        return postBiome(quartX, quartY, quartZ, selected);
    }

    private class_6880<class_1959> adaptiveSurfaceBiome(VelvezaWorldContext worldContext,
                                                        int blockX,
                                                        int blockZ,
                                                        Cell cell,
                                                        class_6544.class_6552 sampler) {
        // Order matters: the native adapter refines the plain pick, and the modded adapter may
        // replace that refined biome.
        class_6880<class_1959> base = surfaceBiome(cell);
        base = nativeBiomes.select(cell, base, worldContext.seed());
        // The modded adapter works in quart coordinates.
        return moddedBiomes.selectSurface(class_5742.method_33100(blockX), class_5742.method_33100(blockZ), sampler, cell, base, worldContext);
    }

    private class_6880<class_1959> postBiome(int quartX, int quartY, int quartZ, class_6880<class_1959> selected) {
        VelvezaWorldContext worldContext = context.get();
        // An unbound source posts with seed 0.
        long seed = worldContext == null ? 0L : worldContext.seed();
        // The event's position is the block coordinate of the quart's corner; its returned biome
        // may differ from selected if a listener replaces it.
        var event = VelvezaApi.post(new VelvezaApi.BiomeEvent(seed, new class_2338(
                class_5742.method_33101(quartX),
                class_5742.method_33101(quartY),
                class_5742.method_33101(quartZ)
        ), selected));
        return event.biome();
    }

    private class_6880<class_1959> caveBiome(int y, class_6544.class_6553 point) {
        // Each climate component is converted to a float with class_6544.method_38666 before
        // comparison.
        float temperature = class_6544.method_38666(point.comp_112());
        float humidity = class_6544.method_38666(point.comp_113());
        float continentalness = class_6544.method_38666(point.comp_114());
        float erosion = class_6544.method_38666(point.comp_115());
        float depth = class_6544.method_38666(point.comp_116());

        // Rules are checked in order and the first match wins, so a deep-dark position never
        // reaches the later rules. If field_37543 is missing from the list, optional gives null
        // and the later rules are not tried.
        if (isDeepDarkCandidate(y, depth, erosion)) {
            return optional(class_1972.field_37543);
        }

        // Example: y -10, humidity 0.4, temperature 0.0 picks field_29218, provided the deep-dark
        // test failed.
        if (y <= 0 && humidity > 0.25F && temperature > -0.45F) {
            return optional(class_1972.field_29218);
        }

        // Example: y 2, continentalness 0.1, humidity -0.2 picks field_28107. No rule matches at y
        // 5 to 7, so those heights always return null.
        if (y <= 4 && continentalness > -0.05F && humidity < 0.0F) {
            return optional(class_1972.field_28107);
        }

        return null;
    }

    static boolean isDeepDarkCandidate(int y, float depth, float erosion) {
        // All three must hold. Example: y -40, depth 0.6, erosion -0.2 qualifies; erosion -0.1
        // does not.
        return y <= -28 && depth > 0.55F && erosion < -0.15F;
    }

    private class_6880<class_1959> surfaceBiome(Cell cell) {
        float temperature = cell.temperature;
        float moisture = cell.moisture;

        // Terrain tests run in order and the first match wins; water, shore, volcanic and mountain
        // checks all precede the land switch.
        if (cell.terrain.isDeepOcean()) {
            // Example: deep ocean at temperature 0.5 is not below 0.14 or 0.30 and not above 0.68,
            // so it gets field_9446.
            return temperature < 0.14F
                    ? get(class_1972.field_9418)
                    : temperature < 0.30F
                    ? get(class_1972.field_9470)
                    : temperature > 0.68F
                    ? get(class_1972.field_9439)
                    : get(class_1972.field_9446);
        }
        // Shallow bands: below 0.14, below 0.30, above 0.82, above 0.64, otherwise field_9423.
        // Example: 0.7 gives field_9441.
        if (cell.terrain.isShallowOcean()) {
            return temperature < 0.14F
                    ? get(class_1972.field_9435)
                    : temperature < 0.30F
                    ? get(class_1972.field_9467)
                    : temperature > 0.82F
                    ? get(class_1972.field_9408)
                    : temperature > 0.64F
                    ? get(class_1972.field_9441)
                    : get(class_1972.field_9423);
        }
        if (cell.terrain.isRiver()) {
            return get(isFrozenHydrology(cell) ? class_1972.field_9463 : class_1972.field_9438);
        }
        if (cell.terrain.isLake()) {
            return get(isFrozenHydrology(cell) ? VelvezaBiomeKeys.FROZEN_LAKE : VelvezaBiomeKeys.LAKE);
        }
        // Steep coast (gradient above 0.42) wins before any temperature test. Example: gradient
        // 0.5 at temperature 0.9 still gives field_9419.
        if (cell.terrain.isCoast()) {
            return get(cell.gradient > 0.42F
                    ? class_1972.field_9419
                    : isFrozenHydrology(cell)
                    ? class_1972.field_9478
                    : temperature > 0.72F
                    ? VelvezaBiomeKeys.WARM_BEACH
                    : class_1972.field_9434);
        }
        // Frozen check comes first, so a tundra wetland becomes FROZEN_MARSH even when humid.
        // Example: temperature 0.75, moisture 0.8 gives field_38748.
        if (cell.terrain.isWetland()) {
            return get(isFrozenHydrology(cell)
                    ? VelvezaBiomeKeys.FROZEN_MARSH
                    : temperature < 0.28F
                    ? VelvezaBiomeKeys.COLD_MARSHLAND
                    : temperature > 0.70F && moisture > 0.72F
                    ? class_1972.field_38748
                    : moisture > 0.65F
                    ? class_1972.field_9471
                    : VelvezaBiomeKeys.MARSHLAND);
        }
        // Checked before mountain terrain, so a volcanic cell meeting the height test is stone
        // forest whatever its mountain zone.
        if (isStoneForestTerrain(cell)) {
            return get(VelvezaBiomeKeys.STONE_FOREST);
        }
        if (cell.terrain.isMountain()) {
            MountainZone zone = mountainZone(cell);
            // Valley zones fall through to landBiome and take the cell's climate biome.
            if (zone != MountainZone.VALLEY) {
                return mountainBiome(cell, zone);
            }
        }
        return landBiome(cell);
    }

    /**
     * Water and shore columns count as frozen in tundra or below temperature 0.2.
     */
    static boolean isFrozenHydrology(Cell cell) {
        // Either condition alone suffices. Example: a tundra cell at temperature 0.3 is frozen, as
        // is a non-tundra cell at 0.15.
        return cell.biome == BiomeType.TUNDRA || cell.temperature < 0.20F;
    }

    private class_6880<class_1959> mountainBiome(Cell cell, MountainZone zone) {
        float temperature = cell.temperature;
        float moisture = cell.moisture;
        // macroBiomeId serves as a 0-based variation value for picking among variants.
        float variation = cell.macroBiomeId;
        // Only cold or hot peaks get peak-only biomes; temperate peaks continue to the slope rules
        // below.
        if (zone == MountainZone.PEAK) {
            if (temperature < 0.24F) {
                return get(variation > 0.5F ? class_1972.field_35115 : class_1972.field_34474);
            }
            if (temperature > 0.68F) {
                return get(class_1972.field_34475);
            }
        }

        if (temperature < 0.24F) {
            return get(class_1972.field_34471);
        }
        // Example: temperature 0.5, moisture 0.6, variation 0.8 gives field_42720.
        if (temperature < 0.68F && moisture > 0.48F && variation > 0.72F) {
            return get(class_1972.field_42720);
        }

        // Gradient is tested before moisture and variation. Example: gradient 0.75 gives
        // field_35111 regardless of moisture.
        return get(cell.gradient > 0.70F
                ? class_1972.field_35111
                : moisture > 0.60F
                ? class_1972.field_35120
                : variation > 0.55F
                ? class_1972.field_35116
                : class_1972.field_34470);
    }

    private class_6880<class_1959> landBiome(Cell cell) {
        float temperature = cell.temperature;
        float moisture = cell.moisture;
        float variation = cell.macroBiomeId;
        // Switch expression over cell.biome; each arm picks variants mostly by variation
        // thresholds tested from highest down.
        return switch (cell.biome) {
            case TROPICAL_RAINFOREST -> get(moisture < 0.48F
                    ? class_1972.field_35118
                    : variation > 0.72F
                    ? class_1972.field_9440
                    : class_1972.field_9417);
            case SAVANNA -> get(variation > 0.88F
                    ? class_1972.field_35114
                    : variation > 0.74F
                    ? VelvezaBiomeKeys.SHATTERED_SAVANNA_SCRUB
                    : variation > 0.56F
                    ? VelvezaBiomeKeys.SAVANNA_SCRUB
                    : class_1972.field_9449);
            // Deserts split on biomeRegionId rather than macroBiomeId.
            case DESERT -> get(desertBiome(cell.biomeRegionId));
            case TEMPERATE_RAINFOREST -> get(variation > 0.55F
                    ? class_1972.field_9475
                    : class_1972.field_35112);
            // Example: temperature 0.4, variation 0.7 skips the snowy case and the 0.84 case, then
            // hits FIR_FOREST.
            case TEMPERATE_FOREST -> get(temperature < 0.30F && variation > 0.66F
                    ? VelvezaBiomeKeys.SNOWY_FIR_FOREST
                    : variation > 0.84F
                    ? class_1972.field_35112
                    : variation > 0.68F
                    ? VelvezaBiomeKeys.FIR_FOREST
                    : variation > 0.52F
                    ? class_1972.field_9412
                    : class_1972.field_9409);
            case GRASSLAND -> get(variation > 0.86F ? class_1972.field_9455 :
                    variation > 0.70F ? VelvezaBiomeKeys.FLOWER_PLAINS : class_1972.field_9451);
            case COLD_STEPPE -> get(VelvezaBiomeKeys.COLD_STEPPE);
            case STEPPE -> get(variation > 0.88F ? class_1972.field_35111 : VelvezaBiomeKeys.STEPPE);
            // Example: temperature 0.1, variation 0.7 gives SNOWY_TAIGA_SCRUB because the cold
            // test comes first.
            case TAIGA -> get(temperature < 0.18F && variation > 0.62F
                    ? VelvezaBiomeKeys.SNOWY_TAIGA_SCRUB
                    : variation > 0.88F
                    ? class_1972.field_35113
                    : variation > 0.76F
                    ? class_1972.field_35119
                    : variation > 0.60F
                    ? VelvezaBiomeKeys.TAIGA_SCRUB
                    : class_1972.field_9420);
            case TUNDRA -> get(variation > 0.88F
                    ? class_1972.field_9453
                    : moisture > 0.50F ? class_1972.field_9454 : class_1972.field_35117);
            case ALPINE -> get(temperature < 0.25F
                    ? class_1972.field_34471
                    : moisture > 0.52F && variation > 0.68F ? class_1972.field_42720 : class_1972.field_34470);
        };
    }

    /**
     * Splits deserts by region id into eroded badlands, Bryce, badlands and plain desert.
     */
    static class_5321<class_1959> desertBiome(float biomeRegionId) {
        // Strict comparisons: exactly 0.84 is not above ERODED_BADLANDS_VARIANT, so it lands in
        // the BRYCE band. Example: 0.6 gives field_9415.
        return biomeRegionId > ERODED_BADLANDS_VARIANT
                ? class_1972.field_9443
                : biomeRegionId > BRYCE_VARIANT
                ? VelvezaBiomeKeys.BRYCE
                : biomeRegionId > BADLANDS_VARIANT
                ? class_1972.field_9415
                : class_1972.field_9424;
    }

    /**
     * Near region borders, a seeded roll may swap the selected biome for the adaptive biome of a compatible land cell one
     * blend radius away in one of eight seeded directions.
     */
    private class_6880<class_1959> blendSurfaceBiome(VelvezaWorldContext worldContext, int blockX, int blockZ,
                                                     Cell center, class_6880<class_1959> selected,
                                                     class_6544.class_6552 sampler) {
        // Radius is read from settings with a default of 20 and clamped to 0..64; 0 turns blending
        // off.
        int radius = Math.max(0, Math.min(64, worldContext.snapshot().integer(
                "miscellaneous", "biomeBlendRadius", 20)));
        // Chance depends only on the center's region-edge value, so cells deep inside a region
        // never blend.
        float chance = blendChance(center.biomeRegionEdge);
        if (radius == 0 || chance <= 0.0F || !isBlendableLand(center)) {
            return selected;
        }

        // The hash uses the quart index of the block position, so all blocks in one quart share a
        // roll and direction.
        long mixed = mix(worldContext.seed(), blockX >> 2, blockZ >> 2);
        // Top 24 bits scaled by 2^-24 give a roll in [0, 1). Example: with edge 0.2 the chance is
        // 0.25, so about a quarter of border quarts try a swap.
        float roll = (mixed >>> 40) * 0x1.0p-24F;
        if (roll >= chance) {
            return selected;
        }

        // Low three bits pick one of eight directions, independent of the roll bits. Example:
        // direction 3 is offset (+1, 0), so with radius 20 the neighbour is 20 blocks east.
        int direction = (int) (mixed & 7L);
        int[] offsetX = {-1, 0, 1, 1, 1, 0, -1, -1};
        int[] offsetZ = {-1, -1, -1, 0, 1, 1, 1, 0};
        // Diagonal directions move radius blocks on both axes, so they reach further than the
        // straight ones.
        Cell neighbour = worldContext.sample(blockX + offsetX[direction] * radius, blockZ + offsetZ[direction] * radius);
        // Water and shore neighbours, opposite climate bands, and large temperature gaps all keep
        // the original pick.
        if (!isBlendableLand(neighbour) || !canBlendClimates(center, neighbour)) {
            return selected;
        }

        int neighbourX = blockX + offsetX[direction] * radius;
        int neighbourZ = blockZ + offsetZ[direction] * radius;
        // The neighbour's biome goes through both adapters at the neighbour's own position,
        // matching what that column would get unblended.
        var candidate = adaptiveSurfaceBiome(worldContext, neighbourX, neighbourZ, neighbour, sampler);
        // Equal candidates return the original instance, so only a genuine difference changes the
        // result.
        return candidate.equals(selected) ? selected : candidate;
    }

    /**
     * Blend chance of 0.5 at edge value 0, easing smoothly to zero at edge value 0.4 and above.
     */
    static float blendChance(float biomeRegionEdge) {
        // Input is clamped to [0, 1] first, so negative edges behave like 0.
        float edge = Math.max(0.0F, Math.min(1.0F, biomeRegionEdge));
        if (edge >= 0.40F) {
            return 0.0F;
        }
        // Smoothstep on t in [0, 1). Example: edge 0.1 gives t 0.25, smooth 0.15625, chance
        // 0.421875; edge 0.2 gives t 0.5 and chance 0.25.
        float t = edge / 0.40F;
        float smooth = t * t * (3.0F - 2.0F * t);
        return 0.50F * (1.0F - smooth);
    }

    private static boolean isBlendableLand(Cell cell) {
        // Mirrors the water and shore checks in surfaceBiome; volcanic and mountain cells still
        // count as land here.
        return !cell.terrain.isDeepOcean()
                && !cell.terrain.isShallowOcean()
                && !cell.terrain.isRiver()
                && !cell.terrain.isLake()
                && !cell.terrain.isWetland()
                && !cell.terrain.isCoast();
    }

    static boolean canBlendClimates(Cell center, Cell neighbour) {
        // Example: temperatures 0.50 and 0.75 differ by 0.25, within 0.28, so they blend unless
        // one is a cold type and the other a hot type.
        return !oppositeClimateBands(center.biome, neighbour.biome)
                && Math.abs(center.temperature - neighbour.temperature) <= MAX_BIOME_BLEND_TEMPERATURE_DELTA;
    }

    /** Whether one biome type belongs to the cold band and the other to the hot band. */
    private static boolean oppositeClimateBands(BiomeType first, BiomeType second) {
        // Types in neither band, such as GRASSLAND or TEMPERATE_FOREST, never count as opposite to
        // anything.
        return isColdClimate(first) && isHotClimate(second)
                || isHotClimate(first) && isColdClimate(second);
    }

    private static boolean isColdClimate(BiomeType biome) {
        return biome == BiomeType.TUNDRA || biome == BiomeType.TAIGA || biome == BiomeType.COLD_STEPPE;
    }

    private static boolean isHotClimate(BiomeType biome) {
        return biome == BiomeType.TROPICAL_RAINFOREST || biome == BiomeType.SAVANNA || biome == BiomeType.DESERT;
    }

    /** Classifies a mountain cell as valley, slope or peak from its height and gradient. */
    static MountainZone mountainZone(Cell cell) {
        // Peak tests are ORed and checked before slope. Example: height 0.55, slope 0.6 is a peak;
        // height 0.45, slope 0.1 is a slope; height 0.3, slope 0.2 is a valley.
        float height = cell.value;
        float slope = cell.gradient;
        if (height >= 0.60F || height >= 0.50F && slope >= 0.55F || slope >= 0.82F) {
            return MountainZone.PEAK;
        }
        return height >= 0.43F || slope >= 0.32F ? MountainZone.SLOPE : MountainZone.VALLEY;
    }

    /** Volcanic pipes always, and other volcanic cells high enough after slope relief, form stone forest. */
    static boolean isStoneForestTerrain(Cell cell) {
        if (!cell.terrain.isVolcano()) {
            return false;
        }
        // Pipes skip the height test entirely.
        if (cell.terrain == TerrainType.VOLCANO_PIPE) {
            return true;
        }
        // Negative gradients count as zero relief. Example: gradient 0.5 gives relief 0.04 and a
        // threshold of 0.32; gradient 1.0 would give 0.08 but is capped at 0.045, for a threshold
        // of 0.315.
        float slopeRelief = Math.min(STONE_FOREST_MAX_SLOPE_RELIEF,
                Math.max(0.0F, cell.gradient) * STONE_FOREST_SLOPE_RELIEF);
        return cell.value >= STONE_FOREST_PLATEAU_HEIGHT - slopeRelief;
    }

    /**
     * Returned by mountainZone; VALLEY hands the cell back to landBiome, while SLOPE and PEAK go
     * to mountainBiome.
     */
    enum MountainZone {
        VALLEY,
        SLOPE,
        PEAK
    }

    /**
     * Hashes the seed and a quart position into well-mixed bits for the blend roll and direction.
     */
    private static long mix(long seed, int x, int z) {
        // Seed and both coordinates are combined, then shift-xor-multiply rounds spread every
        // input bit across the output. The same seed and quart always give the same bits, so the
        // blend is repeatable.
        long value = seed ^ ((long) x * 341873128712L) ^ ((long) z * 132897987541L);
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    /**
     * Used only while no world is bound; it needs just temperature and humidity from the climate
     * sampler.
     */
    private class_6880<class_1959> vanillaClimateFallback(class_6544.class_6553 point) {
        float temperature = class_6544.method_38666(point.comp_112());
        float humidity = class_6544.method_38666(point.comp_113());
        // Example: temperature 0.6 with humidity 0.05 gives field_9424; temperature 0 with
        // humidity 0.3 gives field_9409.
        if (temperature < -0.45F) {
            return get(class_1972.field_35117);
        }
        if (temperature > 0.55F) {
            return get(humidity > 0.10F ? class_1972.field_9417 : class_1972.field_9424);
        }
        return get(humidity > 0.25F ? class_1972.field_9409 : class_1972.field_9451);
    }

    /**
     * Returns null for keys missing from the list; caveBiome relies on this to signal that no
     * built-in cave applies.
     */
    private class_6880<class_1959> optional(class_5321<class_1959> key) {
        return byKey.get(key);
    }

    /**
     * Never returns null: a missing key falls back to the first configured biome, which the
     * constructor guarantees exists.
     */
    private class_6880<class_1959> get(class_5321<class_1959> key) {
        var biome = byKey.get(key);
        return biome != null ? biome : biomes.getFirst();
    }

    /**
     * Coordinates are quart indices; only an exact match of all three triggers the override.
     */
    private record SearchPreview(int quartX, int quartY, int quartZ, class_6880<class_1959> biome) {

        private boolean matches(int x, int y, int z) {
            return quartX == x && quartY == y && quartZ == z;
        }
    }
}
