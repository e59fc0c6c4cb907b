/*
 * Builds VelvezaWorldContext from a seed and the default preset, or from an edited JSON snapshot
 * of it, and checks what its heightmap yields. That covers a mix of land, ocean, terrains,
 * climate, rivers and lakes, and chunk readers that agree with direct sampling. It also covers
 * worlds that change with the seed and with the terrain_overhaul switch, volcano pipes that
 * erosion skips, and erosion that runs only while its filter is on.
 */
package com.velveza.engine.world;

import com.google.gson.JsonObject;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.tile.chunk.ChunkReader;
import com.velveza.engine.world.continent.cellular.CellularContinentGenerator;
import com.velveza.engine.world.continent.simple.MultiContinentGenerator;
import com.velveza.engine.world.heightmap.Heightmap;
import com.velveza.engine.world.rivermap.river.Network;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.engine.world.terrain.TerrainType;
import com.velveza.worldgen.VelvezaSettings;
import com.velveza.worldgen.VelvezaWorldContext;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The engine pipeline as the mod builds it: a world context from a preset snapshot and a seed. */
class GeneratorContextTest {
    /**
     * 96 by 96 is 9216 cells; at spacing 96 the grid spans 9216 blocks a side, centred on the
     * origin.
     */
    private static final int GRID = 96, SPACING = 96;

    /**
     * Cells are added z-major, so index i names the same point in any two grids built with one
     * step; the seed test relies on this when it compares values by index.
     */
    private static List<Cell> grid(Heightmap heightmap, int step) {
        List<Cell> cells = new ArrayList<>();
        for (int z = 0; z < GRID; z++) for (int x = 0; x < GRID; x++) {
            Cell cell = new Cell();
            heightmap.apply(cell, (x - GRID / 2) * step, (z - GRID / 2) * step);
            cells.add(cell);
        }
        return cells;
    }

    @Test
    void defaultPresetGivesLandOceanTerrainsClimateRiversAndLakes() {
        VelvezaWorldContext world = new VelvezaWorldContext(1234L, VelvezaSettings.DEFAULT);
        Heightmap heightmap = world.heightmap();
        assertInstanceOf(CellularContinentGenerator.class, heightmap.getContinent(), "terrain_overhaul takes the cellular path");

        List<Cell> cells = grid(heightmap, SPACING);
        // Land means a value at or above ground level; more than 921 and fewer than 8294 of the
        // 9216 cells must be land, that is 10% to 90%.
        long land = cells.stream().filter(cell -> cell.value >= heightmap.getLevels().ground).count();
        assertTrue(land > cells.size() / 10 && land < cells.size() * 9 / 10, "land cells: " + land);
        assertTrue(cells.stream().anyMatch(cell -> cell.terrain.isDeepOcean() || cell.terrain.isShallowOcean()));
        Set<Terrain> terrains = new HashSet<>();
        Set<Object> biomes = new HashSet<>();
        float coldest = 1, warmest = 0;
        for (Cell cell : cells) {
            terrains.add(cell.terrain);
            biomes.add(cell.biome);
            coldest = Math.min(coldest, cell.temperature);
            warmest = Math.max(warmest, cell.temperature);
        }
        assertTrue(terrains.size() >= 5, "terrains: " + terrains);
        assertTrue(biomes.size() >= 4, "biome types: " + biomes);
        assertTrue(warmest - coldest > 0.5F, "temperature spread " + coldest + ".." + warmest);

        // A river somewhere near a river cell of the coarse grid: the rivermap finds its channel and its flow.
        Cell river = null;
        int riverX = 0, riverZ = 0;
        // Scans an 8-block lattice from -3000 to 3000 on both axes and keeps the first river cell;
        // the labelled break leaves both loops.
        search:
        for (int z = -3000; z <= 3000; z += 8) for (int x = -3000; x <= 3000; x += 8) {
            Cell cell = world.sample(x, z);
            if (cell.terrain.isRiver()) { river = cell; riverX = x; riverZ = z; break search; }
        }
        assertNotNull(river, "a river within 3000 blocks of the origin");
        // The rivermap is found by the cell's continent coordinates, then asked for the channel
        // nearest the block. A squared distance under 64 puts that channel within 8 blocks, and
        // the flow vector must have length 1.
        Network.FlowSample flow = heightmap.getRivermap(river.continentX, river.continentZ).flowSample(riverX, riverZ);
        assertTrue(flow.found() && flow.distanceSquared() < 64.0);
        assertEquals(1.0, Math.hypot(flow.flowX(), flow.flowZ()), 1e-3);
        assertEquals(1, world.hydrologyClass(riverX, riverZ));
        assertTrue(Double.isFinite(world.riverFlowRadians(riverX, riverZ)));
        // The step-32 grid, about 3072 blocks across, is only built when the coarse grid holds no
        // lake.
        assertTrue(cells.stream().anyMatch(cell -> cell.terrain.isLake()) || grid(heightmap, 32).stream().anyMatch(cell -> cell.terrain.isLake()),
                "a lake in the sampled area");
    }

    @Test
    void tilesAreReadThroughChunkReaders() {
        VelvezaWorldContext world = new VelvezaWorldContext(99L, VelvezaSettings.DEFAULT);
        // Chunk -3, 5 covers blocks x -48..-33 and z 80..95, exactly what the loops walk; the try
        // closes the reader.
        try (ChunkReader reader = world.openChunk(-3, 5)) {
            for (int z = 80; z < 96; z++) for (int x = -48; x < -32; x++) {
                Cell tile = reader.getCell(x, z);
                Cell direct = new Cell();
                world.heightmap().apply(direct, x, z);
                // Only submersion, the value within 0.05 and continentX must agree between the
                // tile and a direct apply.
                assertSame(direct.terrain.isSubmerged(), tile.terrain.isSubmerged(), "terrain class at " + x + "," + z);
                assertEquals(direct.value, tile.value, 0.05F);
                assertEquals(direct.continentX, tile.continentX);
            }
        }
        Cell[] preview = world.samplePreview(64, 128);
        assertEquals(64 * 64, preview.length);
        for (Cell cell : preview) assertTrue(Float.isFinite(cell.value) && cell.value > 0);
    }

    @Test
    void seedAndTerrainOverhaulChangeTheWorld() {
        // At step 256 the grid spans 24576 blocks; over half of the 9216 points must change value
        // between seeds 1 and 2.
        List<Cell> first = grid(new VelvezaWorldContext(1L, VelvezaSettings.DEFAULT).heightmap(), 256);
        List<Cell> second = grid(new VelvezaWorldContext(2L, VelvezaSettings.DEFAULT).heightmap(), 256);
        int differing = 0;
        for (int i = 0; i < first.size(); i++) if (first.get(i).value != second.get(i).value) differing++;
        assertTrue(differing > first.size() / 2, "another seed gives another world");

        // Removing experimental still yields the cellular generator, so a missing switch counts as
        // on. Adding terrain_overhaul false then gives MultiContinentGenerator, which still has
        // land and deep ocean.
        JsonObject snapshot = VelvezaSettings.DEFAULT.toJson();
        snapshot.remove("experimental");
        assertInstanceOf(CellularContinentGenerator.class, new VelvezaWorldContext(1L, new VelvezaSettings(snapshot)).heightmap()
                .getContinent(), "a snapshot without the switch keeps terrain_overhaul on, as the editor shows");
        snapshot.add("experimental", new JsonObject());
        snapshot.getAsJsonObject("experimental").addProperty("terrain_overhaul", false);
        VelvezaWorldContext legacy = new VelvezaWorldContext(1L, new VelvezaSettings(snapshot));
        assertInstanceOf(MultiContinentGenerator.class, legacy.heightmap().getContinent());
        List<Cell> cells = grid(legacy.heightmap(), 256);
        assertTrue(cells.stream().anyMatch(cell -> cell.value >= legacy.heightmap().getLevels().ground));
        assertTrue(cells.stream().anyMatch(cell -> cell.terrain.isDeepOcean()));
    }

    @Test
    void volcanoesRiseAroundTheirPipeWhichErosionLeavesAlone() {
        VelvezaWorldContext world = new VelvezaWorldContext(424242L, VelvezaSettings.DEFAULT);
        int pipeX = 0, pipeZ = 0;
        Cell pipe = null;
        search:
        for (int z = -2048; z <= 2048; z += 64) for (int x = -2048; x <= 2048; x += 64) {
            if (!world.sample(x, z).terrain.isVolcano()) continue;
            for (int dz = -240; dz <= 240; dz += 8) for (int dx = -240; dx <= 240; dx += 8) {
                Cell cell = world.sample(x + dx, z + dz);
                if (cell.terrain != TerrainType.VOLCANO_PIPE) continue;
                pipe = cell; pipeX = x + dx; pipeZ = z + dz; break search;
            }
        }
        assertNotNull(pipe, "a volcano's pipe within 2048 blocks of the origin");
        assertTrue(pipe.erosionMask && pipe.erosion == 0F && pipe.sediment == 0F);
        float crater = pipe.value;
        for (int[] flank : new int[][] {{100, 0}, {-100, 0}, {0, 100}, {0, -100}}) {
            Cell cell = world.sample(pipeX + flank[0], pipeZ + flank[1]);
            assertTrue(cell.value < crater, "the cone falls away from its pipe: " + cell.value + " vs " + crater);
        }
    }

    @Test
    void erosionWearsSlopesAndSettlesWhatItTakesUnlessSwitchedOff() {
        // worn is built before the filters object with erosion false is added, so the two contexts
        // differ only in that switch.
        JsonObject snapshot = VelvezaSettings.DEFAULT.toJson();
        VelvezaWorldContext worn = new VelvezaWorldContext(424242L, new VelvezaSettings(snapshot));
        JsonObject filters = new JsonObject();
        filters.addProperty("erosion", false);
        snapshot.add("filters", filters);
        VelvezaWorldContext unworn = new VelvezaWorldContext(424242L, new VelvezaSettings(snapshot));
        int eroded = 0, settled = 0;
        float most = 0F;
        // unworn must show no erosion or sediment anywhere in this 128 by 128 window.
        for (int z = -400; z < -272; z++) for (int x = -1200; x < -1072; x++) {
            Cell cell = worn.sample(x, z);
            if (cell.erosion > 0F) eroded++;
            if (cell.sediment > 0F) settled++;
            most = Math.max(most, Math.max(cell.erosion, cell.sediment));
            Cell plain = unworn.sample(x, z);
            assertTrue(plain.erosion == 0F && plain.sediment == 0F);
        }
        assertTrue(eroded > 100 && settled > 100, eroded + " eroded, " + settled + " settled");
        // Multiplying by 256 gives blocks, as the message shows, so the largest erosion or
        // sediment must lie between half a block and 16 blocks.
        assertTrue(most > 0.5F / 256F && most < 16F / 256F, "at most " + most * 256F + " blocks");
    }
}
