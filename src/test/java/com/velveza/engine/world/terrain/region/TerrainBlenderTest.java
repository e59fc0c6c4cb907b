/*
 * Builds TerrainBlender from five built-in formulas compiled with the blender's own seed, then
 * samples it on a 24 by 24 lattice with points 400 blocks apart. Regions must pick several
 * terrains and repeat them for the same seed, lay them out differently for another seed, and never
 * pick a populator whose weight is zero.
 */
package com.velveza.engine.world.terrain.region;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.velveza.engine.Seed;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.settings.TerrainSettings;
import com.velveza.engine.world.heightmap.Levels;
import com.velveza.engine.world.terrain.LandForms;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.engine.world.terrain.formula.TerrainFormula;
import com.velveza.engine.world.terrain.populator.TerrainPopulator;
import com.velveza.noise.Source;
import org.junit.jupiter.api.Test;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class TerrainBlenderTest {
    /**
     * Each call builds a fresh LandForms from the same settings and levels and passes its seed to
     * every compile, so builtIns(1234) and builtIns(98765) differ only by seed.
     */
    private static List<TerrainPopulator> builtIns(long seed) throws Exception {
        LandForms landForms = new LandForms(new TerrainSettings(), new Levels(256, 63));
        List<TerrainPopulator> populators = new ArrayList<>();
        for (String id : new String[] {"plains", "hills_1", "mountains_1", "badlands", "steppe"}) {
            try (var reader = new InputStreamReader(TerrainBlenderTest.class.getResourceAsStream(
                    "/data/velveza/velveza/terrain_formula/" + id + ".json"), StandardCharsets.UTF_8)) {
                populators.add(TerrainFormula.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader))
                        .getOrThrow().compile(landForms, new Seed(seed)));
            }
        }
        return populators;
    }

    /**
     * The lattice holds 576 points from 0 to 9200 blocks on each axis. One cell is reused for all
     * of them, and only its terrain is kept after each value is checked to be finite.
     */
    private static List<Terrain> sample(TerrainBlender blender) {
        List<Terrain> terrains = new ArrayList<>();
        Cell cell = new Cell();
        for (int z = 0; z < 24; z++) for (int x = 0; x < 24; x++) {
            blender.apply(cell, x * 400.0F, z * 400.0F);
            assertTrue(Float.isFinite(cell.value));
            terrains.add(cell.terrain);
        }
        return terrains;
    }

    @Test
    void differentRegionsGetDifferentTerrainsForASeed() throws Exception {
        TerrainBlender blender = new TerrainBlender(1234, 800, 1.0F, 0.8F, 0.4F, true, builtIns(1234));
        List<Terrain> first = sample(blender);
        Set<String> names = new HashSet<>();
        first.forEach(terrain -> names.add(terrain.getName()));
        assertTrue(names.size() >= 3, "terrains picked: " + names);
        // Equality compares the two lists point by point in lattice order, so the same seed must
        // pick the same terrain at every position.
        assertEquals(first, sample(blender), "the same seed picks the same terrains");

        TerrainBlender other = new TerrainBlender(98765, 800, 1.0F, 0.8F, 0.4F, true, builtIns(98765));
        assertNotEquals(first, sample(other), "another seed lays the regions out differently");
    }

    @Test
    void terrainsWithoutWeightAreNeverPicked() throws Exception {
        List<TerrainPopulator> populators = builtIns(5);
        TerrainPopulator only = populators.getFirst();
        List<TerrainPopulator> input = new ArrayList<>();
        input.add(only);
        for (TerrainPopulator populator : populators.subList(1, populators.size()))
            input.add(new TerrainPopulator(populator.getType(), Source.constant(0.4), Source.constant(0.1), 0.0F));
        for (Terrain terrain : sample(new TerrainBlender(5, 800, 1.0F, 0.8F, 0.4F, input)))
            assertSame(only.getType(), terrain);
        // Passing only the zero-weight populators makes the constructor throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new TerrainBlender(5, 800, 1.0F, 0.8F, 0.4F, input.subList(1, input.size())));
    }
}
