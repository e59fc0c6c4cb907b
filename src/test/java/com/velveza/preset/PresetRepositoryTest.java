/*
 * Exercises PresetRepository against a fresh temporary config folder. The first test runs one long
 * sequence: listing, lookup, saving, importing, deleting and hand-placed files, where each step
 * depends on the files the earlier steps left behind. The second test checks a one-time migration
 * of a legacy preset folder. Each test calls initialize() before reading anything.
 */
package com.velveza.preset;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PresetRepositoryTest {
    @TempDir
    Path config;

    @Test
    void listsSavesImportsAndDeletesPresets() throws Exception {
        PresetRepository repository = new PresetRepository(config);
        // No legacy folder exists in this fresh directory, so the migration has nothing to
        // convert.
        assertEquals(0, repository.initialize().converted());
        // The keys are compared as an ordered list, so the built-ins must keep this listing order,
        // and only these five are listed before anything is saved.
        assertEquals(List.of("velveza:default", "velveza:beautiful", "velveza:huge_biomes", "velveza:lite", "velveza:vanilla_ish"),
                List.copyOf(repository.loadAll().keySet()));
        assertTrue(repository.loadAll().get("velveza:lite").readOnly());
        // A built-in that is not listed is still found by id, with the modern defaults filled in.
        VelvezaPreset caves = repository.find("velveza:experimental_caves").orElseThrow();
        // This is the same default of 64 that the codec test reads from the shipped world preset.
        assertEquals(64, caves.settings().getAsJsonObject("vertical_profile").get("peak_extension").getAsInt());

        JsonObject settings = new JsonObject();
        settings.add("rivers", new JsonObject());
        settings.getAsJsonObject("rivers").addProperty("riverCount", 3);
        // The display name becomes the id slug: "My Preset!" is lowercased, the space turns into
        // an underscore and the "!" is dropped, giving local:my_preset.
        String id = repository.save("My Preset!", new VelvezaPreset(1, "My Preset!", "mine", settings, false));
        assertEquals("local:my_preset", id);
        assertEquals(3, repository.find(id).orElseThrow().settings().getAsJsonObject("rivers").get("riverCount").getAsInt());
        // Saving the built-in caves preset object is refused with IllegalArgumentException, even
        // under the fresh name "x".
        assertThrows(IllegalArgumentException.class, () -> repository.save("x", caves));

        Path source = config.resolve("velveza/import.json");
        // The saved file is copied out so that the import reads a preset whose slug already exists
        // in the presets directory.
        Files.copy(repository.presetsDirectory().resolve("my_preset.json"), source);
        repository.importPreset(source, "my_preset");
        // The clash with my_preset.json is resolved by adding a -imported-1 suffix instead of
        // replacing the existing file.
        assertTrue(Files.exists(repository.presetsDirectory().resolve("my_preset-imported-1.json")), "an import never overwrites");
        // Five built-ins, the saved preset and its imported copy make seven.
        assertEquals(7, repository.loadAll().size());

        assertTrue(repository.delete(id));
        // A second delete of the same id returns false rather than throwing.
        assertFalse(repository.delete(id));
        assertThrows(IllegalArgumentException.class, () -> repository.delete("velveza:default"));
        // Only the saved preset is gone; the imported copy remains, which leaves six.
        assertEquals(6, repository.loadAll().size());

        // A file placed by hand is found and deleted by the id it is listed under.
        Files.writeString(repository.presetsDirectory().resolve("Hand Made.json"),
                "{\"format_version\": 1, \"display_name\": \"Hand\", \"settings\": {}}");
        // A hand-placed file keeps its file name as the id, with spaces and case intact, unlike
        // the slugs that save produces.
        assertTrue(repository.loadAll().containsKey("local:Hand Made"));
        assertEquals("Hand", repository.find("local:Hand Made").orElseThrow().displayName());
        assertTrue(repository.delete("local:Hand Made"));
    }

    @Test
    void migratesATerraForgedPresetFolderOnce() throws Exception {
        // Legacy presets are read from terraforged/presets inside the same config folder.
        Path legacy = Files.createDirectories(config.resolve("terraforged/presets"));
        Files.writeString(legacy.resolve("Old World.json"), """
                {"#description": "from 0.2", "world": {"continent": {"continentScale": 2500}},
                 "structures": {"structures": {"minecraft:igloo": {"spacing": 40}}}}""");
        // An unparseable file counts once under failed and does not stop the other file from
        // converting.
        Files.writeString(legacy.resolve("broken.json"), "{ not json");

        PresetRepository repository = new PresetRepository(config);
        PresetRepository.MigrationReport report = repository.initialize();
        assertEquals(1, report.converted());
        assertEquals(1, report.failed());
        VelvezaPreset migrated = repository.find("local:old_world").orElseThrow();
        // The legacy "#description" key becomes the preset's description.
        assertEquals("from 0.2", migrated.description());
        JsonObject structures = migrated.settings().getAsJsonObject("structures").getAsJsonObject("structures");
        assertTrue(structures.has("minecraft:igloos") && !structures.has("minecraft:igloo"), "structure sets are renamed");
        // Sections that the migration does not rename keep their values.
        assertEquals(2500, migrated.settings().getAsJsonObject("world").getAsJsonObject("continent").get("continentScale").getAsInt());

        // This file would be converted if the folder were scanned again, so the zero that follows
        // proves no second scan happened.
        Files.writeString(legacy.resolve("later.json"), "{}");
        assertEquals(0, new PresetRepository(config).initialize().converted(), "the marker stops a second migration");
    }
}
