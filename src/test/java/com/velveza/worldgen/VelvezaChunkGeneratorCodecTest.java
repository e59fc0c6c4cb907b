/*
 * Initializes the mod, loads server data into a temporary game folder, and takes the overworld
 * generator from the default Velveza world preset. It then encodes that generator through
 * VelvezaChunkGenerator.CODEC with registry-aware JSON ops, checks that decoding fails once the
 * biome source type is swapped, and decodes it back to compare settings.
 */
package com.velveza.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.velveza.data.VelvezaWorldPresets;
import com.velveza.fabric.VelvezaFabric;
import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.minecraft.class_6903;
import net.minecraft.class_7924;
import net.minecraft.server.ServerDataLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The generator of the shipped world preset, decoded and encoded through the mod's codec. */
class VelvezaChunkGeneratorCodecTest {
    @TempDir
    static Path game;

    @Test
    void worldPresetGeneratorRoundTripsWithItsSettings() {
        System.setProperty("velveza.gameDir", game.toString());
        new VelvezaFabric().onInitialize();
        ServerDataLoader.Loaded data = ServerDataLoader.load(game, game.resolve("world/datapacks"));
        var preset = data.registries().method_30530(class_7924.field_41250).method_29107(VelvezaWorldPresets.DEFAULT);
        // The overworld entry is found by a dimension key built from the id of the overworld level
        // key.
        var overworld = preset.dimensions().get(class_5321.method_29179(class_7924.field_41224, class_1937.field_25179.method_29177()));
        VelvezaChunkGenerator generator = assertInstanceOf(VelvezaChunkGenerator.class, overworld.comp_1013());
        // The shipped preset turns experimental.terrain_overhaul on; false is only the fallback
        // used if the flag is missing.
        assertTrue(generator.settingsSnapshot().flag("experimental", "terrain_overhaul", false));

        // The ops carry the loaded registries, so registry entries are written as ids, as the
        // "minecraft:overworld" settings value shows.
        var ops = class_6903.method_46632(JsonOps.INSTANCE, data.registries());
        JsonObject encoded = VelvezaChunkGenerator.CODEC.codec().encodeStart(ops, generator).getOrThrow().getAsJsonObject();
        assertEquals("velveza:climate", encoded.getAsJsonObject("biome_source").get("type").getAsString());
        assertEquals("minecraft:overworld", encoded.get("settings").getAsString());
        // The settings travel as a JSON string holding the preset snapshot.
        JsonElement settings = JsonParser.parseString(encoded.get("velveza_settings").getAsString());
        assertEquals(64, settings.getAsJsonObject().getAsJsonObject("vertical_profile").get("peak_extension").getAsInt());

        encoded.getAsJsonObject("biome_source").remove("type");
        encoded.getAsJsonObject("biome_source").addProperty("type", "minecraft:multi_noise");
        // parse reports an empty result rather than throwing when the biome source type is not
        // velveza:climate.
        assertTrue(VelvezaChunkGenerator.CODEC.codec().parse(ops, encoded).result().isEmpty(),
                "a generator over another biome source is rejected");
        encoded.getAsJsonObject("biome_source").addProperty("type", "velveza:climate");
        VelvezaChunkGenerator decoded = VelvezaChunkGenerator.CODEC.codec().parse(ops, encoded).getOrThrow();
        // The settings snapshots must match exactly after the round trip, while the biome sources
        // are compared only by the size of what method_28443 returns.
        assertEquals(generator.settingsSnapshot(), decoded.settingsSnapshot());
        assertEquals(generator.method_12098().method_28443().size(), decoded.method_12098().method_28443().size());
    }
}
