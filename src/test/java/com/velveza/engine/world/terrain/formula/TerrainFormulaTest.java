/*
 * Decodes terrain formulas from JSON resources with TerrainFormula.CODEC and compiles them into
 * TerrainPopulators over one shared LandForms. A sample formula is checked for its parent, weight,
 * type, height bounds and scaling by vertical scale. Decoding must fail for an out-of-range weight
 * or an unknown formula type, and every built-in formula must give a finite, positive height.
 */
package com.velveza.engine.world.terrain.formula;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.velveza.engine.Seed;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.settings.TerrainSettings;
import com.velveza.engine.world.heightmap.Levels;
import com.velveza.engine.world.terrain.LandForms;
import com.velveza.engine.world.terrain.populator.TerrainPopulator;
import org.junit.jupiter.api.Test;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class TerrainFormulaTest {
    private static final Levels LEVELS = new Levels(256, 63);
    private static final LandForms LAND_FORMS = new LandForms(new TerrainSettings(), LEVELS);

    static JsonObject resource(String path) throws Exception {
        try (var reader = new InputStreamReader(TerrainFormulaTest.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    @Test
    void decodedFormulaCompilesIntoPopulatorFollowingIt() throws Exception {
        TerrainFormula formula = TerrainFormula.CODEC.parse(JsonOps.INSTANCE, resource("/formulas/rolling_hills.json")).getOrThrow();
        assertEquals("hills", formula.parent());
        TerrainPopulator populator = formula.compile(LAND_FORMS, new Seed(42));
        assertEquals(2.0F, populator.getWeight());
        assertEquals("rolling_hills", populator.getType().getName());
        assertFalse(populator.getType().isSubmerged());

        // The height is the land base plus 0.1 and at most 0.05 of simplex noise.
        Cell cell = new Cell();
        // min starts at the largest float and max at its negative, so the first relief replaces
        // both.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < 400; i++) {
            // The 400 points form a 20 by 20 lattice: i % 20 picks the column in 37-block steps
            // and i / 20 the row in 41-block steps, covering x 0..703 and z 0..779.
            populator.apply(cell, (i % 20) * 37.0F, (i / 20) * 41.0F);
            float relief = cell.value - LEVELS.ground;
            // The 1e-5 margins absorb float rounding at the 0.1 and 0.15 bounds; a spread above
            // 0.01 shows the noise term is live.
            assertTrue(relief >= 0.1F - 1e-5F && relief <= 0.15F + 1e-5F, "relief " + relief);
            min = Math.min(min, relief);
            max = Math.max(max, relief);
        }
        assertTrue(max - min > 0.01F, "the noise term varies the height");

        // Preset controls scale the relief: a vertical scale of 2 doubles what the formula adds.
        TerrainSettings.Terrain controls = new TerrainSettings.Terrain();
        controls.verticalScale = 2.0F;
        // This overload takes preset controls. With verticalScale 2, the relief at (100, 300) must
        // be twice the unscaled populator's relief within 1e-5, for example 0.12 above ground
        // becoming 0.24.
        TerrainPopulator scaled = formula.compile(LAND_FORMS, new Seed(42), controls, 1.0F);
        Cell plain = new Cell();
        populator.apply(plain, 100.0F, 300.0F);
        scaled.apply(cell, 100.0F, 300.0F);
        assertEquals(2.0F * (plain.value - LEVELS.ground), cell.value - LEVELS.ground, 1e-5F);
    }

    @Test
    void invalidFormulasAreRejectedWhenDecoded() throws Exception {
        JsonObject json = resource("/formulas/rolling_hills.json");
        // A weight of 25 makes the codec itself fail, so result() is empty and nothing is
        // compiled.
        json.addProperty("weight", 25.0);
        assertTrue(TerrainFormula.CODEC.parse(JsonOps.INSTANCE, json).result().isEmpty());

        json = resource("/formulas/rolling_hills.json");
        // An unknown formula type also fails to decode; getOrThrow raises IllegalStateException,
        // and its message names the rejected type.
        json.getAsJsonObject("formula").addProperty("type", "spiral");
        DataResult<TerrainFormula> result = TerrainFormula.CODEC.parse(JsonOps.INSTANCE, json);
        assertTrue(assertThrows(IllegalStateException.class, result::getOrThrow).getMessage().contains("spiral"));
    }

    @Test
    void everyBuiltInFormulaCompiles() throws Exception {
        // Fifteen built-in ids, each compiled with seed 7 and sampled once at (1234, -987); the
        // height must be finite and strictly between 0 and 1.2.
        for (String id : new String[] {"badlands", "dales", "dolomites", "hills_1", "hills_2", "islands", "mountains_1",
                "mountains_2", "mountains_3", "mountains_ridge_1", "mountains_ridge_2", "plains", "plateau", "steppe", "torridonian"}) {
            JsonObject json = resource("/data/velveza/velveza/terrain_formula/" + id + ".json");
            TerrainPopulator populator = TerrainFormula.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow().compile(LAND_FORMS, new Seed(7));
            Cell cell = new Cell();
            populator.apply(cell, 1234.0F, -987.0F);
            assertTrue(Float.isFinite(cell.value) && cell.value > 0.0F && cell.value < 1.2F, id + " height " + cell.value);
        }
    }
}
