/*
 * Finds Overworld biomes registered by other mods and decides, for each surface or cave position,
 * whether one of them replaces Velveza's native biome. Discovery collects external holders from a
 * tag set and from an optional delegate source. It describes each holder by its tags and id into a
 * profile with traits and a slot. A catalog then applies the current compatibility settings and
 * splits the results into surface, cave and Biolith direct-placement lists. Discovery and catalog
 * are built lazily under the adapter's monitor and cached in volatile fields; refresh drops both,
 * while configure drops only the catalog. Surface selection tries a Biolith replacement, then the
 * delegate's sample, then weighted or climate fallbacks, each gated by deterministic hash rolls
 * keyed on seed, region id and slot.
 */
package com.velveza.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.velveza.Velveza;
import com.velveza.engine.cell.Cell;

import dev.architectury.platform.Platform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_5742;
import net.minecraft.class_6544;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_6908;
import net.minecraft.class_7924;

/**
 * Discovers externally registered Overworld biomes and translates their public
 * climate/category metadata into Velveza's model.
 *
 * <p>The catalog is built from tagged biomes and, when available, the
 * delegate's {@code possibleBiomes()} view. A sampled delegate result is only
 * used when it matches the surface category of the terrain.</p>
 */
final class VelvezaModdedBiomeAdapter {
    /**
     * Namespace for the shared cross-mod biome tags that commonTag builds; every tag test here
     * that does not use a built-in tag constant uses this namespace.
     */
    private static final String COMMON_TAG_NAMESPACE = "c";
    /**
     * Every surface lookup (the Biolith replacement and delegate sampling in selectSurface) passes
     * this one fixed height derived from 63, so only X and Z vary between surface queries.
     */
    private static final int SURFACE_QUART_Y = class_5742.method_33100(63);

    /**
     * Largest weighted climate distance at which a land candidate of an adjacent slot still counts
     * as compatible; same-slot land candidates skip this check. Example: a temperature gap of 0.3
     * and a moisture gap of 0.3 give 0.3×0.62 + 0.3×0.38 = 0.30, which is within the limit.
     */
    private static final float MAX_ADJACENT_CLIMATE_DISTANCE = 0.42F;
    /**
     * Maximum gap on the normalized 0..1 temperature axis for water, coast, wetland and mountain
     * slots, where only slot and temperature are compared and moisture is ignored.
     */
    private static final float MAX_SPECIAL_TEMPERATURE_DISTANCE = 0.28F;
    /**
     * Per-axis bounds, with the next constant, for the looser Biolith land-addition test, which
     * ignores slot adjacency and only requires both slots to be land.
     */
    private static final float MAX_BIOLITH_LAND_TEMPERATURE_DISTANCE = 0.34F;
    private static final float MAX_BIOLITH_LAND_MOISTURE_DISTANCE = 0.50F;
    /**
     * Direct-placement chance per unit of total candidate weight before frequency scaling. The
     * product is capped at 0.35, so a total weight of 2 gives 0.2 and any total from 3.5 up gives
     * 0.35.
     */
    private static final float BIOLITH_DIRECT_PLACEMENT_CHANCE = 0.10F;

    /** Stable category emitted by biome tags, or inferred from a biome id. */
    enum Slot {
        /**
         * The ordinal of each constant is mixed into every hash roll, so reordering constants
         * changes which regions receive external biomes for the same seed. Names must also match
         * Selection constants, because selection and slot convert by name.
         */
        DEEP_OCEAN,
        SHALLOW_OCEAN,
        RIVER,
        LAKE,
        BEACH,
        WETLAND,
        VOLCANO,
        MOUNTAIN,
        TROPICAL_RAINFOREST,
        SAVANNA,
        DESERT,
        TEMPERATE_RAINFOREST,
        TEMPERATE_FOREST,
        GRASSLAND,
        COLD_STEPPE,
        STEPPE,
        TAIGA,
        TUNDRA,
        ALPINE,
        CAVE
    }

    /** Public biome features useful to match Overworld regions without NMS/reflection. */
    enum Trait {
        /**
         * describe sets each trait from the first matching tag. Within this class, traits feed
         * classify and the RARE penalty in selectionScore, and they appear as lowercase names in
         * compatibility entries.
         */
        DEEP_OCEAN, OCEAN, RIVER, BEACH, WETLAND, MOUNTAIN, JUNGLE, SAVANNA,
        DESERT, BADLANDS, TAIGA, FOREST, PLAINS, CAVE, SNOWY, RARE
    }

    /** Biome metadata used for matching; moisture uses Velveza's 0..1 axis. */
    record BiomeProfile(String id, float temperature, float moisture,
                               Set<Trait> traits, Slot slot, float weight) {
        /**
         * Leaves the slot null, so the profile is unclassified until describe passes it through
         * withSlot with the result of classify.
         */
        BiomeProfile(String id, float temperature, float moisture, Set<Trait> traits) {
            this(id, temperature, moisture, Set.copyOf(traits), null);
        }

        /**
         * Defaults the weight to 1.0, which makes weightBias zero in selectionScore.
         */
        BiomeProfile(String id, float temperature, float moisture, Set<Trait> traits,
                            Slot slot) {
            this(id, temperature, moisture, Set.copyOf(traits), slot, 1.0F);
        }

        /**
         * Every constructor path ends here, so traits are always an immutable copy and weight is
         * held in 0..4. A weight of 6 is stored as 4, and a negative weight as 0.
         */
        BiomeProfile {
            traits = Set.copyOf(traits);
            weight = Math.max(0.0F, Math.min(4.0F, weight));
        }

        boolean has(Trait trait) {
            return traits.contains(trait);
        }
    }

    /**
     * Pairs a holder with the profile used to match it; settings may rewrite the profile while the
     * holder stays the same.
     */
    private record Candidate(class_6880<class_1959> holder, BiomeProfile profile) {
    }

    /**
     * Immutable snapshot built from one discovery and one settings value. all holds every enabled
     * candidate; the surface and cave lists split it by the CAVE slot; the Biolith list is a
     * subset of surface; byLocation indexes all of them by id.
     */
    private record Catalog(List<Candidate> all, List<Candidate> surfaceCandidates,
                           List<Candidate> caveCandidates,
                           List<Candidate> biolithDirectCandidates,
                           Map<class_2960, Candidate> byLocation,
                           boolean delegateAdvertisesExternal) {
    }

    /**
     * Raw result of scanning tags and the delegate before any settings are applied. It is kept
     * apart from the catalog so a settings change can rebuild the catalog without rescanning.
     */
    private record Discovery(List<Candidate> candidates, boolean delegateAdvertisesExternal) {
    }

    /**
     * Holder set scanned first during discovery; only entries passing isExternalOverworld are
     * kept.
     */
    private final class_6885<class_1959> taggedBiomes;
    /**
     * Optional source that can both advertise and produce external biomes; when it is empty,
     * sampling returns null and only tagged biomes are discovered.
     */
    private final Optional<class_1966> delegate;
    /**
     * Read once in the constructor; later changes in loading state are not observed.
     */
    private final boolean biolithLoaded;
    private final boolean integrationLibraryLoaded;
    /**
     * One-shot flags, so the catalog summary, the delegate failure warning and the discovery debug
     * message are each logged at most once per adapter.
     */
    private final AtomicBoolean logged = new AtomicBoolean();
    private final AtomicBoolean warned = new AtomicBoolean();
    private final AtomicBoolean catalogWarning = new AtomicBoolean();

    /**
     * Volatile so that the unlocked fast path in catalog() and discovery() sees a fully built
     * value published under the monitor; null means the value is rebuilt on next use.
     */
    private volatile Catalog catalog;
    private volatile Discovery discovery;
    /**
     * Written only inside configure under the monitor, together with the derived size and
     * frequency. applyCompatibilitySetting reads it whenever candidates are filtered.
     */
    private volatile VelvezaSettings compatibilitySettings = VelvezaSettings.DEFAULT;
    /**
     * Defaults of 1.0 mean no enlargement and no change in placement rate until configure derives
     * values from settings.
     */
    private volatile float moddedBiomeSize = 1.0F;
    private volatile float moddedBiomeFrequency = 1.0F;

    VelvezaModdedBiomeAdapter(class_6885<class_1959> taggedBiomes,
                                     Optional<class_1966> delegate) {
        this.taggedBiomes = taggedBiomes;
        this.delegate = delegate;
        this.biolithLoaded = VelvezaBiolithCompatibility.isLoaded();
        // Any one of the three libraries being present makes selectSurface and selectCave treat
        // placement as managed, even when the delegate advertises nothing external.
        this.integrationLibraryLoaded = isLoaded("terrablender")
                || isLoaded("lithostitched")
                || biolithLoaded;
    }

    /** Clears the lazy catalog when world-generation registries are refreshed. */
    void refresh() {
        // Discovery is cleared as well as the catalog, so the next catalog() call rebuilds both
        // from the current registries.
        discovery = null;
        catalog = null;
    }

    /**
     * Applies committed biome compatibility settings without needing a new adapter. It holds the
     * catalog lock, so a catalog still being built from the old settings is stored before it is
     * dropped here.
     */
    synchronized void configure(VelvezaSettings settings) {
        // Null falls back to the defaults, so passing null after custom settings resets size,
        // frequency and rules.
        VelvezaSettings snapshot = settings == null ? VelvezaSettings.DEFAULT : settings;
        // Equal settings keep the current catalog, so committing the same settings again does not
        // trigger a rebuild.
        if (!snapshot.equals(compatibilitySettings)) {
            compatibilitySettings = snapshot;
            JsonObject json = snapshot.toJson();
            // Size and frequency are derived from the settings JSON. They take effect on the next
            // selectSurface call even before the catalog is rebuilt.
            moddedBiomeSize = VelvezaBiomeCompatibilitySettings.moddedBiomeSize(json);
            moddedBiomeFrequency = VelvezaBiomeCompatibilitySettings.moddedBiomeFrequency(json);
            // Only the catalog is dropped; discovery stays because buildCatalog applies the
            // settings on top of the raw candidates.
            catalog = null;
        }
    }

    /** Includes discovered external biomes in {@code possibleBiomes()}. */
    Stream<class_6880<class_1959>> possibleBiomes() {
        // Builds the catalog on first use, so the first call also pays for discovery; biomes
        // disabled by settings are absent.
        return catalog().all().stream().map(Candidate::holder);
    }

    /** Lists compatibility entries for every discovered external biome. */
    List<VelvezaBiomeCompatibilitySettings.Entry> compatibilityEntries() {
        // Uses the raw discovery rather than the catalog, so biomes disabled by settings still get
        // an entry, and each entry shows detected metadata rather than configured overrides.
        // Sorting by the id string gives an order that does not depend on discovery order.
        return discovery().candidates().stream()
                .map(VelvezaModdedBiomeAdapter::compatibilityEntry)
                .sorted(Comparator.comparing(entry -> entry.biome().toString()))
                .toList();
    }

    /** Observes public biome metadata without forcing external compatibility state. */
    static VelvezaBiomeCompatibilitySettings.Entry compatibilityEntry(class_6880<class_1959> holder) {
        // describe does not run isExternalOverworld, so vanilla or Velveza holders also get an
        // entry here; only null or keyless holders yield null.
        Candidate candidate = describe(holder);
        return candidate == null ? null : compatibilityEntry(candidate);
    }

    /** Observes public biome metadata without forcing external compatibility state. */
    static BiomeProfile biomeProfile(class_6880<class_1959> holder) {
        // Returns the detected profile with its slot from classify; no compatibility settings are
        // applied.
        Candidate candidate = describe(holder);
        return candidate == null ? null : candidate.profile();
    }

    /** Converts already discovered metadata to an immutable settings entry. */
    private static VelvezaBiomeCompatibilitySettings.Entry compatibilityEntry(Candidate candidate) {
        // orElseThrow cannot fire for candidates from describe, which returns null for keyless
        // holders. Traits are written as sorted lowercase names, so {RARE, FOREST} becomes
        // ["forest", "rare"].
        return new VelvezaBiomeCompatibilitySettings.Entry(
                candidate.holder().method_40230().orElseThrow().method_29177(),
                selection(candidate.profile().slot()),
                candidate.profile().temperature(),
                candidate.profile().moisture(),
                candidate.profile().traits().stream()
                        .map(trait -> trait.name().toLowerCase(Locale.ROOT))
                        .sorted()
                        .toList());
    }

    /** Whether an external biome is marked as a cave or underground region. */
    boolean isCaveBiome(class_2960 target) {
        // Uses the settings-applied catalog, so a biome recategorized to CAVE in settings counts
        // as a cave. A disabled or unknown id returns false.
        Candidate candidate = catalog().byLocation().get(target);
        return candidate != null && candidate.profile().slot() == Slot.CAVE;
    }

    /**
     * Returns an external surface biome compatible with the terrain, or the
     * native biome when distribution chooses to retain Velveza's own result.
     */
    class_6880<class_1959> selectSurface(int quartX, int quartZ, class_6544.class_6552 sampler,
                                                Cell cell, class_6880<class_1959> base,
                                                VelvezaWorldContext worldContext) {
        // One catalog snapshot serves the whole call, so a concurrent refresh cannot mix two
        // catalogs within one decision.
        Catalog available = catalog();
        // When managed, something else is expected to inject external biomes, so the delegate's
        // own sample is preferred over Velveza's climate fallbacks.
        boolean managed = integrationLibraryLoaded || available.delegateAdvertisesExternal();
        float frequency = moddedBiomeFrequency;
        float size = moddedBiomeSize;
        // Dividing by the size, which is clamped to 1..4, makes neighbouring quarts share one
        // source coordinate, so external biomes cover a larger area.
        int externalQuartX = scaledCoordinate(quartX, size);
        int externalQuartZ = scaledCoordinate(quartZ, size);
        long seed = worldContext.seed();
        // When modded biomes are enlarged, the routing region is resampled at the
        // scaled coordinates so placement decisions follow the enlarged grid.
        float routingRegionId = cell.biomeRegionId;
        if (size > 1.0F && !available.surfaceCandidates().isEmpty()) {
            routingRegionId = worldContext.sampleUnfiltered(
                    class_5742.method_33101(externalQuartX),
                    class_5742.method_33101(externalQuartZ)).biomeRegionId;
        }
        // The target slot comes from the cell's terrain first and then its biome; every
        // compatibility test below compares against it.
        Slot target = slot(cell);
        class_6880<class_1959> selectedBase = base;

        if (biolithLoaded) {
            // Biolith may replace Velveza's native result; it is queried at the
            // scaled external coordinates.
            class_6880<class_1959> replacement = VelvezaBiolithCompatibility.replaceSurfaceBiome(
                    externalQuartX, SURFACE_QUART_Y, externalQuartZ, base);
            // A replacement is accepted only if it resolves to an external candidate of a strictly
            // compatible slot and the frequency roll keeps it; otherwise selectedBase stays the
            // native base.
            Candidate replacementCandidate = candidate(available, replacement);
            if (replacementCandidate != null
                    && isSurfaceCompatible(target, replacementCandidate.profile(),
                    cell.temperature, cell.moisture)
                    && shouldKeepExternalPlacement(seed, routingRegionId, target, frequency)) {
                selectedBase = replacement;
            }
        }

        // The delegate is sampled even after a Biolith replacement was accepted, and a compatible
        // delegate result returns at once, overriding that replacement.
        if (managed) {
            class_6880<class_1959> injected = sampleDelegate(externalQuartX, SURFACE_QUART_Y,
                    externalQuartZ, sampler);
            // candidate() returns null for native or non-external holders and for biomes disabled
            // by settings, which sends control on to the later fallbacks.
            Candidate candidate = candidate(available, injected);
            if (candidate != null) {
                // With Biolith present, the looser land-addition test is also allowed, so a land
                // biome within 0.34 temperature and 0.50 moisture is accepted even from a
                // non-adjacent slot.
                boolean compatible = isSurfaceCompatible(target, candidate.profile(),
                        cell.temperature, cell.moisture)
                        || (biolithLoaded && isBiolithLandAdditionCompatible(target,
                        candidate.profile(), cell.temperature, cell.moisture));
                if (compatible && shouldKeepExternalPlacement(seed, routingRegionId,
                        target, frequency)) {
                    return injected;
                }
                // Without Biolith, a rejected external sample is swapped for the closest
                // compatible surface candidate, so an area where the delegate produced an external
                // biome still gets one that fits the climate. If none fits or the roll fails, the
                // native base is returned and no later step runs.
                if (!biolithLoaded) {
                    class_6880<class_1959> climateMatch = bestCompatible(
                            available.surfaceCandidates(), target, cell.temperature,
                            cell.moisture, seed, routingRegionId);
                    return climateMatch != null
                            && shouldKeepExternalPlacement(seed, routingRegionId,
                            target, frequency)
                            ? climateMatch : selectedBase;
                }
            }
        }

        if (biolithLoaded && selectedBase.equals(base)) {
            // Biolith kept the native biome, so its direct-placement candidates
            // may take this location.
            class_6880<class_1959> directPlacement = selectBiolithDirectPlacement(
                    available.biolithDirectCandidates(), target, cell.temperature,
                    cell.moisture, seed, routingRegionId, frequency);
            if (directPlacement != null) {
                return directPlacement;
            }
        }

        // Frequency above 1 adds extra fallback placements on top of the delegate's. Only the
        // excess is used, so frequency 2 rolls with the plain count-based chance and frequency 1.5
        // scales that chance by an exponent of 0.5.
        if (managed && frequency > 1.0F) {
            class_6880<class_1959> supplemental = selectFallback(available.surfaceCandidates(),
                    target, cell.temperature, cell.moisture, seed, routingRegionId,
                    frequency - 1.0F);
            if (supplemental != null) {
                return supplemental;
            }
        }

        // Without an integration library or an injecting delegate, tagged external
        // biomes are placed directly by climate.
        if (!managed && !available.surfaceCandidates().isEmpty()) {
            // The full frequency applies here; at frequency 1 with one compatible candidate, the
            // chance is 0.25.
            class_6880<class_1959> selected = selectFallback(available.surfaceCandidates(),
                    target, cell.temperature, cell.moisture, seed, routingRegionId, frequency);
            return selected == null ? selectedBase : selected;
        }
        // Reached when nothing external was chosen: this is the Biolith replacement if one was
        // accepted, else the native base.
        return selectedBase;
    }

    /**
     * Candidates of zero weight are excluded entirely, and each remaining one must pass either the
     * strict test or the looser Biolith land test. Example: weights 1.0 and 0.5 sum to 1.5, which
     * gives a 0.15 chance at frequency 1.
     */
    private static class_6880<class_1959> selectBiolithDirectPlacement(
            List<Candidate> candidates, Slot target, float temperature, float moisture,
            long seed, float regionId, float frequency) {
        List<Candidate> compatible = new ArrayList<>();
        float totalWeight = 0.0F;
        for (Candidate candidate : candidates) {
            if (candidate.profile().weight() <= 0.0F
                    || (!isSurfaceCompatible(target, candidate.profile(), temperature, moisture)
                    && !isBiolithLandAdditionCompatible(target, candidate.profile(),
                    temperature, moisture))) {
                continue;
            }
            compatible.add(candidate);
            totalWeight += candidate.profile().weight();
        }
        if (compatible.isEmpty()
                || !shouldUseBiolithDirectPlacement(seed, regionId, target, totalWeight,
                frequency)) {
            return null;
        }

        // Among the survivors the lowest selectionScore wins; weight enters again there through
        // weightBias, so heavier biomes win more of the regions that pass the roll.
        Candidate selected = null;
        float bestScore = Float.MAX_VALUE;
        for (Candidate candidate : compatible) {
            float score = selectionScore(candidate.profile(), target, temperature,
                    moisture, seed, regionId);
            if (score < bestScore) {
                bestScore = score;
                selected = candidate;
            }
        }
        return selected == null ? null : selected.holder();
    }

    /** Whether Biolith direct-placement candidates replace the native biome in this region. */
    static boolean shouldUseBiolithDirectPlacement(long seed, float regionId,
                                                           Slot target, float totalWeight) {
        return shouldUseBiolithDirectPlacement(seed, regionId, target, totalWeight, 1.0F);
    }

    static boolean shouldUseBiolithDirectPlacement(long seed, float regionId,
                                                           Slot target, float totalWeight,
                                                           float frequency) {
        // A total weight of zero never places, whatever the frequency.
        if (totalWeight <= 0.0F) {
            return false;
        }
        // Example: a total weight of 2 gives a base of 0.2; at frequency 2 that becomes 1 − 0.8² =
        // 0.36.
        float chance = scaledChance(Math.min(0.35F,
                totalWeight * BIOLITH_DIRECT_PLACEMENT_CHANCE), frequency);
        // XORing a constant into the seed separates this roll from the fallback and keep-placement
        // rolls, which hash the same region and slot with a different salt or none.
        long saltedSeed = seed ^ 0x6A09E667F3BCC909L;
        return unit(mix(saltedSeed, Float.floatToRawIntBits(regionId),
                target.ordinal())) < chance;
    }

    /**
     * Unlike Biolith placement, the chance here depends on how many candidates fit, not on their
     * weight; weight still affects which candidate wins.
     */
    private static class_6880<class_1959> selectFallback(
            List<Candidate> candidates, Slot target, float temperature, float moisture,
            long seed, float regionId, float frequency) {
        List<Candidate> compatible = new ArrayList<>();
        for (Candidate candidate : candidates) {
            if (isSurfaceCompatible(target, candidate.profile(), temperature, moisture)) {
                compatible.add(candidate);
            }
        }
        if (compatible.isEmpty()
                || !shouldUseFallback(seed, regionId, target, compatible.size(), frequency)) {
            return null;
        }
        // bestCompatible repeats the compatibility test because selectSurface also calls it with
        // the unfiltered surface list.
        return bestCompatible(compatible, target, temperature, moisture, seed, regionId);
    }

    /**
     * Returns null only when no candidate passes; because the comparison is strict, ties keep the
     * earlier candidate in list order.
     */
    private static class_6880<class_1959> bestCompatible(
            List<Candidate> candidates, Slot target, float temperature, float moisture,
            long seed, float regionId) {
        Candidate selected = null;
        float bestScore = Float.MAX_VALUE;
        for (Candidate candidate : candidates) {
            if (!isSurfaceCompatible(target, candidate.profile(), temperature, moisture)) {
                continue;
            }
            float score = selectionScore(candidate.profile(), target, temperature,
                    moisture, seed, regionId);
            if (score < bestScore) {
                bestScore = score;
                selected = candidate;
            }
        }
        return selected == null ? null : selected.holder();
    }

    /** Returns an external cave biome for a Velveza underground cell, or null. */
    class_6880<class_1959> selectCave(int quartX, int quartY, int quartZ,
                                             class_6544.class_6552 sampler) {
        Catalog available = catalog();
        // The first two tests group before the OR, so this returns null when placement is not
        // managed or when no cave candidates exist; Velveza's own fallbacks never place caves.
        if (!integrationLibraryLoaded && !available.delegateAdvertisesExternal()
                || available.caveCandidates().isEmpty()) {
            return null;
        }
        // Caves use the real quart coordinates without the size scaling applied to surface
        // lookups. The result is kept only when its slot after settings is CAVE.
        class_6880<class_1959> injected = sampleDelegate(quartX, quartY, quartZ, sampler);
        Candidate candidate = candidate(available, injected);
        return candidate != null && candidate.profile().slot() == Slot.CAVE
                ? injected : null;
    }

    /**
     * Tries the catalog first. A holder missing from it is described on the fly and run through
     * the current settings. This covers holders the delegate produces without advertising them,
     * and biomes disabled in settings still come back null.
     */
    private Candidate candidate(Catalog catalog, class_6880<class_1959> holder) {
        if (holder == null) {
            return null;
        }
        class_2960 location = holder.method_40230()
                .map(class_5321::method_29177)
                .orElse(null);
        Candidate cached = location == null ? null : catalog.byLocation().get(location);
        if (cached != null) {
            return cached;
        }

        Candidate uncached = candidate(holder);
        return uncached == null ? null : applyCompatibilitySetting(uncached);
    }

    private class_6880<class_1959> sampleDelegate(int quartX, int quartY, int quartZ,
                                                         class_6544.class_6552 sampler) {
        // Without a delegate nothing can be injected, and callers treat null as no external
        // sample.
        if (delegate.isEmpty()) {
            return null;
        }
        try {
            return delegate.get().method_38109(quartX, quartY, quartZ, sampler);
        } catch (RuntimeException error) {
            if (warned.compareAndSet(false, true)) {
                Velveza.LOGGER.warn("A modded biome delegate failed; Velveza will retain its native biome",
                        error);
            }
            return null;
        }
    }

    private Catalog catalog() {
        // Double-checked lazy build: the volatile read avoids locking once the catalog exists, and
        // the re-read inside the lock stops two threads from both building it. configure holds
        // this same monitor.
        Catalog current = catalog;
        if (current != null) {
            return current;
        }
        synchronized (this) {
            current = catalog;
            if (current == null) {
                current = buildCatalog();
                catalog = current;
            }
        }
        // Logged outside the lock, once per adapter, and only when at least one external biome
        // exists; an empty first catalog does not use up the flag.
        if (!current.all().isEmpty() && logged.compareAndSet(false, true)) {
            Velveza.LOGGER.info("Velveza adaptive biome compatibility found {} external Overworld biome(s) "
                            + "(TerraBlender={}, Lithostitched={}, Biolith={}, injected={})",
                    current.all().size(), isLoaded("terrablender"), isLoaded("lithostitched"),
                    biolithLoaded, current.delegateAdvertisesExternal());
        }
        return current;
    }

    private Catalog buildCatalog() {
        // Runs while holding the monitor; discovery() re-enters it, which Java monitors allow.
        Discovery discovered = discovery();
        // Settings can drop a candidate, which becomes null and is filtered out, or rewrite its
        // temperature, moisture, slot and weight.
        List<Candidate> candidates = discovered.candidates().stream()
                .map(this::applyCompatibilitySetting)
                .filter(Objects::nonNull)
                .toList();
        List<Candidate> caves = candidates.stream()
                .filter(candidate -> candidate.profile().slot() == Slot.CAVE)
                .toList();
        List<Candidate> surface = candidates.stream()
                .filter(candidate -> candidate.profile().slot() != Slot.CAVE)
                .toList();
        // Without Biolith the id set is empty, so the direct-placement list is empty too.
        Set<class_2960> directPlacementIds = biolithLoaded
                ? VelvezaBiolithCompatibility.directPlacementIds() : Set.of();
        List<Candidate> biolithDirect = surface.stream()
                .filter(candidate -> candidate.holder().method_40230()
                        .map(class_5321::method_29177)
                        .map(directPlacementIds::contains)
                        .orElse(false))
                .toList();

        Map<class_2960, Candidate> byLocation = new LinkedHashMap<>();
        for (Candidate candidate : candidates) {
            // Keyless holders are skipped; for a repeated id, the first candidate in list order is
            // kept.
            candidate.holder().method_40230().ifPresent(key -> byLocation.putIfAbsent(
                    key.method_29177(), candidate));
        }
        // Map.copyOf makes the index immutable, like the lists produced by toList.
        return new Catalog(candidates, surface, caves, biolithDirect,
                Map.copyOf(byLocation), discovered.delegateAdvertisesExternal());
    }

    private Discovery discovery() {
        // Same double-checked pattern as catalog(); refresh sets this field to null, so the next
        // call rescans.
        Discovery current = discovery;
        if (current != null) {
            return current;
        }
        synchronized (this) {
            current = discovery;
            if (current == null) {
                current = discoverCandidates();
                discovery = current;
            }
        }
        return current;
    }

    private Discovery discoverCandidates() {
        // LinkedHashMap keeps discovery order, which fixes list order and so tie-breaking in
        // scoring. Tagged biomes go in first, so for a shared key the tagged holder wins.
        Map<class_5321<class_1959>, class_6880<class_1959>> all = new LinkedHashMap<>();
        taggedBiomes.method_40239()
                .filter(VelvezaModdedBiomeAdapter::isExternalOverworld)
                .forEach(holder -> holder.method_40230()
                        .ifPresent(key -> all.putIfAbsent(key, holder)));

        boolean delegateAdvertisesExternal = false;
        // The flag becomes true only if the delegate lists at least one external Overworld biome;
        // that flag alone makes placement managed, even without an integration library.
        if (delegate.isPresent()) {
            try {
                for (class_6880<class_1959> holder : delegate.get().method_28443()) {
                    if (isExternalOverworld(holder)) {
                        delegateAdvertisesExternal = true;
                        holder.method_40230().ifPresent(key -> all.putIfAbsent(key, holder));
                    }
                }
            } catch (RuntimeException | LinkageError error) {
                // Failures, LinkageError included, end the delegate scan without aborting
                // discovery. Tagged biomes and any holders already added are kept, and the message
                // goes to debug level once.
                if (catalogWarning.compareAndSet(false, true)) {
                    Velveza.LOGGER.debug("A compatibility biome source could not expose its possible biomes in the "
                                    + "temporary world-creation registry; Velveza is using tagged biomes",
                            error);
                }
            }
        }

        // candidate() re-checks isExternalOverworld and describes each holder; keyless holders
        // drop out.
        List<Candidate> candidates = all.values().stream()
                .map(VelvezaModdedBiomeAdapter::candidate)
                .filter(Objects::nonNull)
                .toList();
        return new Discovery(candidates, delegateAdvertisesExternal);
    }

    private Candidate applyCompatibilitySetting(Candidate candidate) {
        // The rule is looked up from the entry built from detected metadata, so settings match on
        // the id and on what describe found.
        VelvezaBiomeCompatibilitySettings.Entry entry = compatibilityEntry(candidate);
        VelvezaBiomeCompatibilitySettings.Rule configured =
                VelvezaBiomeCompatibilitySettings.rule(compatibilitySettings, entry);
        // applyRule replaces temperature, moisture and weight with configured values and keeps the
        // detected traits.
        BiomeProfile profile = applyRule(candidate.profile(), configured);
        if (profile == null) {
            return null;
        }
        if (profile == candidate.profile()) {
            return candidate;
        }
        return new Candidate(candidate.holder(), profile);
    }

    static BiomeProfile applySelection(BiomeProfile profile,
                                              VelvezaBiomeCompatibilitySettings.Selection configured) {
        // DISABLED removes the biome, AUTO keeps the detected slot, and any other selection must
        // be a category or slot() throws IllegalArgumentException.
        if (configured == VelvezaBiomeCompatibilitySettings.Selection.DISABLED) {
            return null;
        }
        if (configured == VelvezaBiomeCompatibilitySettings.Selection.AUTO) {
            return profile;
        }
        return withSlot(profile, slot(configured));
    }

    static BiomeProfile applyRule(
            BiomeProfile profile, VelvezaBiomeCompatibilitySettings.Rule configured) {
        // A disabled rule drops the biome; callers filter out the resulting null.
        if (!configured.enabled()) {
            return null;
        }
        // AUTO keeps the slot from classify; otherwise the configured category is converted by
        // name.
        Slot selected = configured.category()
                == VelvezaBiomeCompatibilitySettings.Selection.AUTO
                ? profile.slot()
                : slot(configured.category());
        // The configured temperature is stored raw, like the detected value, and normalized at
        // match time; the weight goes through the compact constructor's clamp to 0..4.
        return new BiomeProfile(profile.id(), configured.temperature(),
                configured.moisture(), profile.traits(), selected, configured.weight());
    }

    private static Candidate candidate(class_6880<class_1959> holder) {
        // Only external Overworld holders are described here, unlike the static compatibilityEntry
        // and biomeProfile helpers.
        if (!isExternalOverworld(holder)) {
            return null;
        }
        return describe(holder);
    }

    private static Candidate describe(class_6880<class_1959> holder) {
        if (holder == null) {
            return null;
        }
        class_5321<class_1959> key = holder.method_40230().orElse(null);
        // Keyless holders yield null, so every Candidate built here has a key.
        if (key == null) {
            return null;
        }

        class_1959 biome = holder.comp_349();
        EnumSet<Trait> traits = EnumSet.noneOf(Trait.class);
        // Each trait is set by the first matching tag among its built-in tag constant and common
        // tags. DESERT, WETLAND, PLAINS, CAVE, SNOWY and RARE are read from common tags only.
        add(traits, Trait.DEEP_OCEAN, holder,
                class_6908.field_36508, commonTag("is_deep_ocean"));
        add(traits, Trait.OCEAN, holder,
                class_6908.field_36509, commonTag("is_ocean"),
                commonTag("is_shallow_ocean"), commonTag("is_aquatic"));
        add(traits, Trait.RIVER, holder, class_6908.field_36511, commonTag("is_river"));
        add(traits, Trait.BEACH, holder, class_6908.field_36510,
                commonTag("is_beach"), commonTag("is_stony_shores"));
        add(traits, Trait.WETLAND, holder, commonTag("is_swamp"));
        add(traits, Trait.MOUNTAIN, holder,
                class_6908.field_36512,
                commonTag("is_mountain"),
                commonTag("is_mountain/peak"),
                commonTag("is_mountain/slope"));
        add(traits, Trait.JUNGLE, holder, class_6908.field_36516, commonTag("is_jungle"));
        add(traits, Trait.SAVANNA, holder, class_6908.field_37392, commonTag("is_savanna"));
        add(traits, Trait.DESERT, holder, commonTag("is_desert"));
        add(traits, Trait.BADLANDS, holder, class_6908.field_36513, commonTag("is_badlands"));
        add(traits, Trait.TAIGA, holder, class_6908.field_36515,
                commonTag("is_taiga"), commonTag("is_tree/coniferous"));
        add(traits, Trait.FOREST, holder, class_6908.field_36517,
                commonTag("is_forest"), commonTag("is_tree/deciduous"));
        add(traits, Trait.PLAINS, holder, commonTag("is_plains"),
                commonTag("is_snowy_plains"));
        add(traits, Trait.CAVE, holder, commonTag("is_cave"), commonTag("is_underground"));
        add(traits, Trait.SNOWY, holder, commonTag("is_snowy"), commonTag("is_icy"),
                commonTag("is_aquatic_icy"));
        add(traits, Trait.RARE, holder, commonTag("is_rare"));

        // classify searches this lowercased id, namespace included, for name tokens.
        String id = key.method_29177().toString().toLowerCase(Locale.ROOT);
        // Moisture comes from the encoded downfall, or 0.5 when that cannot be read.
        BiomeProfile profile = new BiomeProfile(
                id,
                biome.method_8712(),
                biomeDownfall(biome),
                traits);
        // The final slot comes from classify; settings are applied later, when the catalog is
        // built or a candidate is looked up.
        return new Candidate(holder, withSlot(profile, classify(profile)));
    }

    @SafeVarargs
    private static void add(EnumSet<Trait> traits, Trait trait,
                            class_6880<class_1959> holder,
                            class_6862<class_1959>... tags) {
        // Stops at the first matching tag, so a trait is simply present or absent; a holder with
        // no matching tag gets no trait.
        for (class_6862<class_1959> tag : tags) {
            if (holder.method_40220(tag)) {
                traits.add(trait);
                return;
            }
        }
    }

    static boolean isExternalOverworld(class_6880<class_1959> holder) {
        if (holder == null) {
            return false;
        }
        class_5321<class_1959> key = holder.method_40230().orElse(null);
        if (key == null) {
            return false;
        }
        String namespace = key.method_29177().method_12836();
        // Vanilla and Velveza's own biomes are never external.
        if (namespace.equals("minecraft") || namespace.equals("velveza")) {
            return false;
        }
        // Holders carrying either built-in tag tested here, or the common nether, end or void
        // tags, are excluded even when they come from another namespace.
        return !holder.method_40220(class_6908.field_36518)
                && !holder.method_40220(class_6908.field_37394)
                && !holder.method_40220(commonTag("is_nether"))
                && !holder.method_40220(commonTag("is_end"))
                && !holder.method_40220(commonTag("is_void"));
    }

    static Slot classify(BiomeProfile profile) {
        // Checks run in a fixed priority order and the first hit wins, so water and terrain slots
        // beat climate slots. An id such as "mod:frozen_river" becomes RIVER before its frozen
        // token can make it TUNDRA, and "deep_ocean" is tested before the plainer "ocean". Token
        // tests are plain substring matches on the whole id.
        String id = profile.id();
        if (profile.has(Trait.CAVE) || contains(id, "cave", "underground", "deep_dark")) {
            return Slot.CAVE;
        }
        if (profile.has(Trait.DEEP_OCEAN) || contains(id, "deep_ocean", "deep_sea")) {
            return Slot.DEEP_OCEAN;
        }
        if (profile.has(Trait.OCEAN) || contains(id, "ocean", "open_sea")) {
            return Slot.SHALLOW_OCEAN;
        }
        // Lakes are recognized from the id alone and are checked before rivers, so an id
        // containing both tokens becomes LAKE.
        if (contains(id, "lake")) {
            return Slot.LAKE;
        }
        if (profile.has(Trait.RIVER) || contains(id, "river")) {
            return Slot.RIVER;
        }
        if (profile.has(Trait.BEACH) || contains(id, "beach", "shore")) {
            return Slot.BEACH;
        }
        if (profile.has(Trait.WETLAND)
                || contains(id, "swamp", "marsh", "wetland", "fen", "bog",
                "bayou", "mire", "muskeg")) {
            return Slot.WETLAND;
        }
        // "stone_forest" is matched here, before the forest rule, so such biomes go to VOLCANO.
        if (contains(id, "volcano", "volcanic", "stone_forest")) {
            return Slot.VOLCANO;
        }
        if (profile.has(Trait.MOUNTAIN)
                || contains(id, "mountain", "peak", "highland", "cliff")) {
            return Slot.MOUNTAIN;
        }

        if (profile.has(Trait.JUNGLE) || contains(id, "jungle", "tropical_rainforest")) {
            return Slot.TROPICAL_RAINFOREST;
        }
        if (profile.has(Trait.SAVANNA) || contains(id, "savanna")) {
            return Slot.SAVANNA;
        }
        if (profile.has(Trait.DESERT) || profile.has(Trait.BADLANDS)
                || contains(id, "desert", "badland", "mesa")) {
            return Slot.DESERT;
        }
        if (contains(id, "cold_steppe")) {
            return Slot.COLD_STEPPE;
        }
        // Example: "mod:prairie" with temperature 0.2 normalizes to about 0.204, below 0.30, so it
        // becomes COLD_STEPPE; at 0.8 it normalizes to 0.56 and becomes STEPPE.
        if (contains(id, "steppe", "prairie")) {
            return normalizedTemperature(profile.temperature()) < 0.30F
                    ? Slot.COLD_STEPPE : Slot.STEPPE;
        }
        if (profile.has(Trait.TAIGA) || contains(id, "taiga", "boreal")) {
            return Slot.TAIGA;
        }
        if (profile.has(Trait.SNOWY) || contains(id, "tundra", "snowy", "frozen", "glacier")) {
            return Slot.TUNDRA;
        }
        if (profile.has(Trait.FOREST) || contains(id, "forest", "woodland", "grove")) {
            // Forests split by climate: moisture of at least 0.72 gives TEMPERATE_RAINFOREST;
            // otherwise a normalized temperature below 0.28 gives TAIGA.
            if (profile.moisture() >= 0.72F) {
                return Slot.TEMPERATE_RAINFOREST;
            }
            return normalizedTemperature(profile.temperature()) < 0.28F
                    ? Slot.TAIGA : Slot.TEMPERATE_FOREST;
        }
        if (profile.has(Trait.PLAINS)
                || contains(id, "plains", "meadow", "grassland", "field")) {
            return profile.has(Trait.SNOWY) ? Slot.TUNDRA : Slot.GRASSLAND;
        }

        // With no trait or token, the slot comes from climate alone. Normalized temperature 0.9
        // with moisture 0.1 gives DESERT, 0.75 with 0.4 gives SAVANNA, and 0.5 with 0.5 gives
        // TEMPERATE_FOREST.
        float temperature = normalizedTemperature(profile.temperature());
        if (temperature < 0.20F) {
            return Slot.TUNDRA;
        }
        if (temperature > 0.82F && profile.moisture() < 0.25F) {
            return Slot.DESERT;
        }
        if (temperature > 0.68F && profile.moisture() < 0.50F) {
            return Slot.SAVANNA;
        }
        if (profile.moisture() > 0.72F) {
            return Slot.TEMPERATE_RAINFOREST;
        }
        return profile.moisture() > 0.38F ? Slot.TEMPERATE_FOREST : Slot.GRASSLAND;
    }

    static boolean isSurfaceCompatible(Slot target, BiomeProfile profile,
                                              float temperature, float moisture) {
        // The temperature and moisture arguments are the cell's values on Velveza's 0..1 axes; the
        // profile's temperature is normalized before comparing.
        Slot candidate = profile.slot();
        // Non-land targets need an exact slot match plus a temperature within 0.28, except
        // VOLCANO, which matches by slot only, and CAVE, which never matches on the surface. Land
        // targets accept the same slot at any climate, or an adjacent slot within the
        // climate-distance limit, and never accept a non-land candidate.
        return switch (target) {
            case DEEP_OCEAN -> sameClimateSlot(candidate, Slot.DEEP_OCEAN, profile, temperature);
            case SHALLOW_OCEAN -> sameClimateSlot(candidate, Slot.SHALLOW_OCEAN, profile, temperature);
            case RIVER -> sameClimateSlot(candidate, Slot.RIVER, profile, temperature);
            case LAKE -> sameClimateSlot(candidate, Slot.LAKE, profile, temperature);
            case BEACH -> sameClimateSlot(candidate, Slot.BEACH, profile, temperature);
            case WETLAND -> sameClimateSlot(candidate, Slot.WETLAND, profile, temperature);
            case VOLCANO -> candidate == Slot.VOLCANO;
            // ALPINE and MOUNTAIN targets both draw from MOUNTAIN candidates; slot(Cell) already
            // maps the alpine biome to MOUNTAIN.
            case MOUNTAIN, ALPINE -> sameClimateSlot(candidate, Slot.MOUNTAIN, profile, temperature);
            case CAVE -> false;
            default -> isLand(candidate)
                    && (candidate == target
                        || adjacent(target, candidate)
                        && climateDistance(profile, temperature, moisture)
                            <= MAX_ADJACENT_CLIMATE_DISTANCE);
        };
    }

    /**
     * Looser climate match used for Biolith land additions: both slots must be
     * land and the climate must lie within the Biolith temperature and moisture
     * bounds.
     */
    static boolean isBiolithLandAdditionCompatible(Slot target, BiomeProfile profile,
                                                          float temperature, float moisture) {
        // Unlike the strict test, adjacency is ignored and each axis has its own bound. A DESERT
        // target accepts a TAIGA candidate if temperature differs by at most 0.34 and moisture by
        // at most 0.50.
        Slot candidate = profile.slot();
        return isLand(target)
                && isLand(candidate)
                && Math.abs(normalizedTemperature(profile.temperature()) - temperature)
                <= MAX_BIOLITH_LAND_TEMPERATURE_DISTANCE
                && Math.abs(profile.moisture() - moisture)
                <= MAX_BIOLITH_LAND_MOISTURE_DISTANCE;
    }

    private static boolean sameClimateSlot(Slot candidate, Slot expected, BiomeProfile profile,
                                           float temperature) {
        // Moisture plays no part for these slots, only slot identity and temperature.
        return candidate == expected
                && Math.abs(normalizedTemperature(profile.temperature()) - temperature)
                <= MAX_SPECIAL_TEMPERATURE_DISTANCE;
    }

    static float fallbackChance(int compatibleCandidates) {
        // Overload at frequency 1, where scaledChance returns the base unchanged.
        return fallbackChance(compatibleCandidates, 1.0F);
    }

    static float fallbackChance(int compatibleCandidates, float frequency) {
        if (compatibleCandidates <= 0) {
            return 0.0F;
        }
        // More compatible candidates raise the chance with diminishing returns: 1 gives 0.25, 3
        // gives 0.5, and 9 or more reach the 0.75 cap.
        float base = Math.min(0.75F, compatibleCandidates / (compatibleCandidates + 3.0F));
        return scaledChance(base, frequency);
    }

    static boolean shouldUseFallback(long seed, float regionId, Slot slot,
                                            int compatibleCandidates) {
        return shouldUseFallback(seed, regionId, slot, compatibleCandidates, 1.0F);
    }

    static boolean shouldUseFallback(long seed, float regionId, Slot slot,
                                            int compatibleCandidates, float frequency) {
        if (compatibleCandidates <= 0) {
            return false;
        }
        // The roll depends only on seed, region id and slot, so every position in one region with
        // the same target slot shares the same decision.
        long mixed = mix(seed, Float.floatToRawIntBits(regionId), slot.ordinal());
        return unit(mixed) < fallbackChance(compatibleCandidates, frequency);
    }

    /**
     * Converts a Velveza quart coordinate into the reduced source grid used for
     * external biome lookup.
     */
    static int scaledCoordinate(int coordinate, float size) {
        // Sizes are clamped to 1..4, so a value below 1 never shrinks external biomes. At 1 the
        // coordinate passes through unchanged; otherwise it is divided by the bounded size and
        // converted back to an int by class_3532.method_15375.
        float bounded = Math.max(1.0F, Math.min(4.0F, size));
        return bounded == 1.0F ? coordinate
                : class_3532.method_15375(coordinate / bounded);
    }

    /**
     * Scales a per-location chance as if it were rolled {@code frequency} times,
     * capped at 0.95.
     */
    static float scaledChance(float baseChance, float frequency) {
        // Chance and frequency are clamped to 0..1 and 0..4. Zero in either gives 0, and a
        // frequency of 1 or a base of 1 returns the base without the 0.95 cap.
        float base = clamp(baseChance);
        float boundedFrequency = Math.max(0.0F, Math.min(4.0F, frequency));
        if (base <= 0.0F || boundedFrequency <= 0.0F) {
            return 0.0F;
        }
        if (base >= 1.0F || boundedFrequency == 1.0F) {
            return base;
        }
        // Treats frequency as a number of independent rolls. Base 0.25 at frequency 2 gives 1 −
        // 0.75² = 0.4375, and at frequency 0.5 about 0.134. Base 0.75 at frequency 4 would give
        // about 0.996 but is capped at 0.95.
        return Math.min(0.95F, (float) (1.0D - Math.pow(1.0D - base, boundedFrequency)));
    }

    private static boolean shouldKeepExternalPlacement(long seed, float regionId,
                                                       Slot target, float frequency) {
        // A frequency of 1 or more keeps every accepted placement; between 0 and 1, a region-wide
        // roll keeps a share of regions, about half at 0.5.
        if (frequency >= 1.0F) {
            return true;
        }
        if (frequency <= 0.0F) {
            return false;
        }
        long saltedSeed = seed ^ 0xBB67AE8584CAA73BL;
        return unit(mix(saltedSeed, Float.floatToRawIntBits(regionId), target.ordinal()))
                < frequency;
    }

    static float selectionScore(BiomeProfile profile, Slot target, float temperature,
                                float moisture, long seed, float regionId) {
        // Lower is better. A same-slot, non-rare candidate of weight 1 scores its climate distance
        // plus a jitter of 0 to 0.18. An adjacent-slot candidate adds 0.16 and RARE adds 0.12;
        // weight 4 subtracts 0.36, while weight 0 adds 0.12.
        float categoryPenalty = profile.slot() == target ? 0.0F : 0.16F;
        float rarePenalty = profile.has(Trait.RARE) ? 0.12F : 0.0F;
        float weightBias = (1.0F - profile.weight()) * 0.12F;
        // Mixing the id's hash into the seed gives each candidate its own jitter per region, so
        // near-ties resolve differently across regions but the same way on every run with the same
        // seed.
        long candidateSeed = seed ^ profile.id().hashCode();
        float stableJitter = unit(mix(candidateSeed, Float.floatToRawIntBits(regionId),
                target.ordinal())) * 0.18F;
        return climateDistance(profile, temperature, moisture)
                + categoryPenalty + rarePenalty + stableJitter + weightBias;
    }

    private static float climateDistance(BiomeProfile profile, float temperature, float moisture) {
        // Temperature counts more than moisture: gaps of 0.1 and 0.2 give 0.062 + 0.076 = 0.138.
        float temperatureDistance = Math.abs(
                normalizedTemperature(profile.temperature()) - temperature);
        float moistureDistance = Math.abs(profile.moisture() - moisture);
        return temperatureDistance * 0.62F + moistureDistance * 0.38F;
    }

    /**
     * Maps vanilla's biome temperature onto Velveza's 0..1 axis without using
     * external biome names.
     */
    static float normalizedTemperature(float temperature) {
        // Piecewise linear and continuous: 0.15 maps to 0.18, 0.5 to 0.35, 1.0 to 0.70, and 2.0 or
        // more to 1.0. For example, 0.8 gives 0.35 + 0.3/0.5×0.35 = 0.56. Only the lowest and
        // highest segments clamp, so negative input maps to 0.
        if (temperature <= 0.15F) {
            return clamp(temperature / 0.15F * 0.18F);
        }
        if (temperature <= 0.50F) {
            return 0.18F + ((temperature - 0.15F) / 0.35F * 0.17F);
        }
        if (temperature <= 1.0F) {
            return 0.35F + ((temperature - 0.50F) / 0.50F * 0.35F);
        }
        return clamp(0.70F + ((temperature - 1.0F) * 0.30F));
    }

    private static boolean adjacent(Slot target, Slot candidate) {
        // The relation is read from the target's side and is not symmetric in every case: a DESERT
        // target accepts STEPPE, but a STEPPE target does not accept DESERT.
        return switch (target) {
            case TROPICAL_RAINFOREST -> candidate == Slot.TEMPERATE_RAINFOREST;
            case SAVANNA -> candidate == Slot.GRASSLAND
                    || candidate == Slot.STEPPE || candidate == Slot.DESERT;
            case DESERT -> candidate == Slot.SAVANNA || candidate == Slot.STEPPE;
            case TEMPERATE_RAINFOREST -> candidate == Slot.TEMPERATE_FOREST
                    || candidate == Slot.TROPICAL_RAINFOREST;
            case TEMPERATE_FOREST -> candidate == Slot.TEMPERATE_RAINFOREST
                    || candidate == Slot.GRASSLAND || candidate == Slot.TAIGA;
            case GRASSLAND -> candidate == Slot.TEMPERATE_FOREST
                    || candidate == Slot.STEPPE || candidate == Slot.SAVANNA;
            case COLD_STEPPE -> candidate == Slot.STEPPE
                    || candidate == Slot.TAIGA || candidate == Slot.TUNDRA;
            case STEPPE -> candidate == Slot.COLD_STEPPE
                    || candidate == Slot.GRASSLAND || candidate == Slot.SAVANNA;
            case TAIGA -> candidate == Slot.TUNDRA
                    || candidate == Slot.COLD_STEPPE || candidate == Slot.TEMPERATE_FOREST;
            case TUNDRA -> candidate == Slot.TAIGA || candidate == Slot.COLD_STEPPE;
            default -> false;
        };
    }

    private static boolean isLand(Slot slot) {
        // Ten climate slots count as land; water, coast, wetland, volcano, mountain, alpine and
        // cave slots do not, so they never match a land target.
        return switch (slot) {
            case TROPICAL_RAINFOREST, SAVANNA, DESERT, TEMPERATE_RAINFOREST,
                    TEMPERATE_FOREST, GRASSLAND, COLD_STEPPE, STEPPE, TAIGA, TUNDRA -> true;
            default -> false;
        };
    }

    static Slot slot(Cell cell) {
        // Terrain features are tested in order before the biome, so a river through a desert maps
        // to RIVER. Mountains in the valley zone fall through to their climate biome.
        if (cell.terrain.isDeepOcean()) return Slot.DEEP_OCEAN;
        if (cell.terrain.isShallowOcean()) return Slot.SHALLOW_OCEAN;
        if (cell.terrain.isRiver()) return Slot.RIVER;
        if (cell.terrain.isLake()) return Slot.LAKE;
        if (cell.terrain.isCoast()) return Slot.BEACH;
        if (cell.terrain.isWetland()) return Slot.WETLAND;
        if (VelvezaBiomeSource.isStoneForestTerrain(cell)) return Slot.VOLCANO;
        if (cell.terrain.isMountain()
                && VelvezaBiomeSource.mountainZone(cell)
                        != VelvezaBiomeSource.MountainZone.VALLEY) {
            return Slot.MOUNTAIN;
        }
        return switch (cell.biome) {
            case TROPICAL_RAINFOREST -> Slot.TROPICAL_RAINFOREST;
            case SAVANNA -> Slot.SAVANNA;
            case DESERT -> Slot.DESERT;
            case TEMPERATE_RAINFOREST -> Slot.TEMPERATE_RAINFOREST;
            case TEMPERATE_FOREST -> Slot.TEMPERATE_FOREST;
            case GRASSLAND -> Slot.GRASSLAND;
            case COLD_STEPPE -> Slot.COLD_STEPPE;
            case STEPPE -> Slot.STEPPE;
            case TAIGA -> Slot.TAIGA;
            case TUNDRA -> Slot.TUNDRA;
            case ALPINE -> Slot.MOUNTAIN;
        };
    }

    private static BiomeProfile withSlot(BiomeProfile profile, Slot slot) {
        // Copies every field except the slot, including the weight.
        return new BiomeProfile(profile.id(), profile.temperature(), profile.moisture(),
                profile.traits(), slot, profile.weight());
    }

    private static VelvezaBiomeCompatibilitySettings.Selection selection(Slot slot) {
        // Converts by name, so each Slot needs a Selection constant with the same name, or valueOf
        // throws IllegalArgumentException.
        return VelvezaBiomeCompatibilitySettings.Selection.valueOf(slot.name());
    }

    private static Slot slot(VelvezaBiomeCompatibilitySettings.Selection selection) {
        // Selections that are not categories are rejected; applyRule and applySelection handle
        // AUTO before they reach this conversion.
        if (!selection.isCategory()) {
            throw new IllegalArgumentException(
                    "Biome compatibility selection is not a category: " + selection);
        }
        return Slot.valueOf(selection.name());
    }

    private static boolean contains(String value, String... tokens) {
        for (String token : tokens) {
            // Case-sensitive substring search; ids are lowercased in describe, and every token
            // passed in is lowercase.
            if (value.contains(token)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLoaded(String modId) {
        try {
            // Any runtime, assertion or linkage failure from the platform query counts as not
            // loaded, so the constructor and the catalog log never fail on it.
            return Platform.isModLoaded(modId);
        } catch (RuntimeException | AssertionError | LinkageError ignored) {
            return false;
        }
    }

    /** Reads the biome's downfall by encoding it through the biome codec. */
    private static float biomeDownfall(class_1959 biome) {
        // An encoding failure, a non-object result or a missing field yields 0.5, the midpoint of
        // the moisture axis.
        return class_1959.field_25819.encodeStart(JsonOps.INSTANCE, biome)
                .result()
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .filter(object -> object.has("downfall"))
                .map(object -> object.get("downfall").getAsFloat())
                .orElse(0.5F);
    }

    private static class_6862<class_1959> commonTag(String path) {
        // Builds a biome tag key in the common namespace for the given path; a holder without that
        // tag simply fails the test.
        return class_6862.method_40092(class_7924.field_41236, class_2960.method_60655(COMMON_TAG_NAMESPACE, path));
    }

    private static long mix(long seed, int x, int z) {
        // Combines the seed with x and z, each multiplied by a large constant and XORed in. Three
        // shift-XOR-multiply rounds then make nearby inputs give unrelated outputs. Every caller
        // passes a region id's raw float bits as x and a slot ordinal as z.
        long value = seed ^ x * 341873128712L ^ z * 132897987541L;
        value = (value ^ value >>> 30) * -4658895280553007687L;
        value = (value ^ value >>> 27) * -7723592293110705685L;
        return value ^ value >>> 31;
    }

    private static float unit(long value) {
        // Keeps the top 24 bits and scales them by 2^-24, giving a float in [0, 1) at 24-bit
        // resolution that is exactly representable.
        return (value >>> 40) * 0x1.0p-24F;
    }

    private static float clamp(float value) {
        // Limits a chance or axis value to 0..1.
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
