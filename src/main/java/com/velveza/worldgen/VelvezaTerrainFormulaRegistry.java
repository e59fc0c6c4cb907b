/*
 * Holds the list of terrain formulas that VelvezaSettings hands to the engine when it builds
 * engine Settings. The built-in list is parsed from bundled JSON at class load. capture replaces
 * it with the velveza:terrain_formula registry's entries when that registry exists, or restores
 * the built-in list when it does not. snapshot returns whatever was last set, so which formulas
 * apply depends on capture having run first.
 */
package com.velveza.worldgen;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.velveza.Velveza;
import com.velveza.engine.world.terrain.formula.TerrainFormula;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

/**
 * Supplies terrain formulas to the engine from the velveza:terrain_formula
 * registry, falling back to the built-in formula JSON files.
 */
public final class VelvezaTerrainFormulaRegistry {
    public static final class_5321<class_2378<TerrainFormula>> KEY =
        class_5321.method_29180(class_2960.method_60655("velveza", "terrain_formula"));

    /**
     * This order is the order of the built-in list; each id must have a matching JSON resource.
     */
    private static final List<String> BUILTIN_IDS = List.of(
        "badlands", "dales", "dolomites", "hills_1", "hills_2",
        "mountains_1", "mountains_2", "mountains_3", "mountains_ridge_1",
        "mountains_ridge_2", "islands", "plains", "plateau", "steppe",
        "torridonian"
    );

    /**
     * Loaded during class initialization; one missing or invalid file makes the class fail to
     * initialize.
     */
    private static final List<TerrainFormula> BUILTIN = loadBuiltin();
    /**
     * AtomicReference, so a list set by capture on one thread is visible to threads reading
     * snapshot.
     */
    private static final AtomicReference<List<TerrainFormula>> SNAPSHOT = new AtomicReference<>(BUILTIN);

    private VelvezaTerrainFormulaRegistry() {}

    public static void capture(class_5455 registries) {
        registries.method_33310(KEY).ifPresentOrElse(registry -> {
            // Sorted by full key text, such as velveza:hills_1 before velveza:hills_2, so order
            // does not depend on registry iteration. An empty registry yields an empty list, not
            // the built-in one.
            List<TerrainFormula> formulas = registry.method_29722().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().method_29177().toString()))
                .map(Map.Entry::getValue)
                .toList();
            SNAPSHOT.set(formulas);
            Velveza.LOGGER.info("Loaded {} datapack terrain formulas", formulas.size());
        }, () -> {
            SNAPSHOT.set(BUILTIN);
            Velveza.LOGGER.warn("Velveza terrain-formula registry is unavailable; using built-in formulas");
        });
    }

    public static List<TerrainFormula> snapshot() {
        // Returns the shared list itself; both sources are Stream.toList results, which are
        // unmodifiable.
        return SNAPSHOT.get();
    }

    private static List<TerrainFormula> loadBuiltin() {
        return BUILTIN_IDS.stream().map(id -> {
            String path = "/data/velveza/velveza/terrain_formula/" + id + ".json";
            try (InputStream stream = VelvezaTerrainFormulaRegistry.class.getResourceAsStream(path)) {
                if (stream == null) {
                    throw new IllegalStateException("Missing built-in terrain formula " + path);
                }
                try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    // getOrThrow turns a codec error into an exception, which the catch below
                    // wraps with the formula id.
                    return TerrainFormula.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow();
                }
            } catch (Exception error) {
                throw new IllegalStateException("Could not load built-in terrain formula " + id, error);
            }
        }).toList();
    }
}
