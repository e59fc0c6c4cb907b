package com.velveza.engine.settings;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.velveza.engine.world.continent.ContinentType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SettingsTest {
    @Test
    void presetSettingsJsonCarriesItsValues() {
        String json = """
                {"world": {"continent": {"continentScale": 4200, "continentCellScale": 640, "continentLandThreshold": 0.6}},
                 "terrain": {"general": {"terrainRegionBlend": 0.25}, "mountains": {"weight": 3.5, "verticalScale": 1.4}},
                 "rivers": {"riverCount": 20, "plateLocalNetwork": false, "mainRivers": {"bedWidth": 9}},
                 "unknown": {"ignored": true}}""";
        Settings settings = new Gson().fromJson(JsonParser.parseString(json), Settings.class);

        assertEquals(4200, settings.world.continent.continentScale);
        assertEquals(640, settings.world.continent.continentCellScale);
        assertEquals(0.6F, settings.world.continent.continentLandThreshold);
        assertEquals(0.25F, settings.terrain.general.terrainRegionBlend);
        assertEquals(3.5F, settings.terrain.mountains.weight);
        assertEquals(1.4F, settings.terrain.mountains.verticalScale);
        assertEquals(20, settings.rivers.riverCount);
        assertFalse(settings.rivers.plateLocalNetwork);
        assertEquals(9, settings.rivers.mainRivers.bedWidth);

        // Keys the preset leaves out keep their defaults, and the transient engine switches stay off.
        Settings defaults = new Settings();
        assertEquals(defaults.rivers.mainRivers.bankWidth, settings.rivers.mainRivers.bankWidth);
        assertEquals(defaults.terrain.plains.weight, settings.terrain.plains.weight);
        assertEquals(defaults.world.controlPoints.inland, settings.world.controlPoints.inland);
        assertEquals(ContinentType.MULTI, settings.world.continent.continentType);
        assertFalse(settings.terrain.useTerrainBlender);
    }
}
