package com.velveza.client;

import com.google.gson.JsonObject;
import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.worldgen.VelvezaSettings;
import com.velveza.worldgen.VelvezaWorldContext;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * A small block model of what the focused settings shape: a square of terrain columns drawn in
 * isometric view, centred where the subject occurs nearest the origin (a terrain type, a river, a
 * lake...). It is rendered off the client thread from a copy of the settings, so it keeps no state.
 */
final class VelvezaVoxelPreview {
    private static final int COLUMNS = 40;
    private static final int SEARCH_RADIUS = 12;

    enum Kind {
        /** A terrain type from the terrain types page; its subject is the terrain group. */
        TERRAIN,
        /** Anything else; its subject is the settings group or the category. */
        LANDSCAPE
    }

    record Context(Kind kind, String subject) {
    }

    record Gauge(String id, String value, double level) {
    }

    record Statistics(int minimumHeight, int maximumHeight, double waterCoverage, double footprint) {
    }

    record Frame(int size, int[] pixels, Statistics statistics, List<Gauge> gauges) {
    }

    private VelvezaVoxelPreview() {
    }

    /**
     * The biome and raw JSON categories open screens of their own, so they have no model. The
     * focused row, else the first row, picks the subject.
     */
    static Context contextFor(VelvezaSettingDefinition.Category category, List<VelvezaSettingDefinition> definitions,
                              VelvezaSettingDefinition focused) {
        if (category == VelvezaSettingDefinition.Category.BIOMES || category == VelvezaSettingDefinition.Category.ADVANCED) {
            return null;
        }
        VelvezaSettingDefinition subject = focused != null ? focused : definitions.isEmpty() ? null : definitions.getFirst();
        String group = subject == null ? null : VelvezaSettingPageLayout.settingGroupId(subject);
        if (group == null) return new Context(Kind.LANDSCAPE, category.id());
        return new Context(category == VelvezaSettingDefinition.Category.TERRAIN_TYPES ? Kind.TERRAIN : Kind.LANDSCAPE, group);
    }

    static Frame render(JsonObject snapshot, Context context, long seed, int modelSize) {
        VelvezaWorldContext world = new VelvezaWorldContext(seed, new VelvezaSettings(snapshot));
        Predicate<Cell> subject = subject(context);
        int spacing = spacing(context);
        // The search steps a coarse grid outwards from the origin, ring by ring, with full cells
        // (rivers included), and keeps the origin when the subject is nowhere in range.
        int step = Math.max(64, spacing * COLUMNS / 2);
        int centerX = 0, centerZ = 0;
        search:
        for (int ring = 0; subject != null && ring <= SEARCH_RADIUS; ring++) {
            for (int dz = -ring; dz <= ring; dz++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    Cell cell = new Cell();
                    world.heightmap().apply(cell, dx * step, dz * step);
                    if (subject.test(cell)) {
                        centerX = dx * step;
                        centerZ = dz * step;
                        break search;
                    }
                }
            }
        }
        Cell[] cells = world.samplePreview(centerX, centerZ, COLUMNS, spacing);
        int[] heights = new int[cells.length];
        int[] water = new int[cells.length];
        int minimum = Integer.MAX_VALUE, maximum = Integer.MIN_VALUE, wet = 0, matching = 0;
        double height = 0, slope = 0, temperature = 0, moisture = 0;
        for (int i = 0; i < cells.length; i++) {
            Cell cell = cells[i];
            heights[i] = world.surfaceHeight(cell);
            // Rivers and lakes keep their own surface; other water stands at sea level.
            water[i] = cell.riverWaterLevel >= 0 ? cell.riverWaterLevel : VelvezaWorldContext.SEA_LEVEL;
            if (water[i] <= heights[i]) water[i] = Integer.MIN_VALUE;
            else wet++;
            if (subject == null ? water[i] == Integer.MIN_VALUE : subject.test(cell)) matching++;
            minimum = Math.min(minimum, heights[i]);
            maximum = Math.max(maximum, heights[i]);
            height += heights[i];
            slope += cell.gradient;
            temperature += cell.temperature;
            moisture += cell.moisture;
        }
        int count = cells.length;
        Statistics statistics = new Statistics(minimum, maximum, wet / (double) count, matching / (double) count);
        List<Gauge> gauges = List.of(
                new Gauge("height", Long.toString(Math.round(height / count)),
                        (height / count - VelvezaWorldContext.MIN_Y) / (VelvezaWorldContext.MAX_Y - VelvezaWorldContext.MIN_Y)),
                new Gauge("slope", String.format(Locale.ROOT, "%.2f", slope / count), Math.min(1.0, slope / count)),
                new Gauge("temperature", Math.round(temperature / count * 100.0) + "%", temperature / count),
                new Gauge("moisture", Math.round(moisture / count * 100.0) + "%", moisture / count));
        int size = Math.max(32, modelSize);
        return new Frame(size, draw(cells, heights, water, minimum, maximum, size), statistics, gauges);
    }

    /** Blocks between columns: wide for the continent and climate layout, narrow for channels. */
    private static int spacing(Context context) {
        return switch (context.subject()) {
            case "continents" -> 256;
            case "climate" -> 128;
            case "world", "terrain" -> 48;
            case "main_rivers", "tributaries", "river_network", "lakes", "wetlands" -> 8;
            default -> context.kind() == Kind.TERRAIN ? 24 : 16;
        };
    }

    /** What the model looks for; null centres it on the origin. */
    private static Predicate<Cell> subject(Context context) {
        if (context.kind() == Kind.TERRAIN) {
            return cell -> isOrDescends(cell.terrain, context.subject());
        }
        return switch (context.subject()) {
            case "main_rivers", "tributaries", "river_network" -> cell -> cell.terrain.isRiver();
            case "lakes" -> cell -> cell.terrain.isLake();
            case "wetlands" -> cell -> cell.terrain.isWetland();
            default -> null;
        };
    }

    private static boolean isOrDescends(Terrain terrain, String name) {
        for (Terrain current = terrain; current != null; current = current.getParent()) {
            if (current.getName().equals(name)) return true;
        }
        return false;
    }

    /**
     * Columns are drawn back to front as diamonds with two shaded sides, standing on the lowest
     * surface of the model. Water is a translucent diamond at its level. Pixels are ABGR, as
     * NativeImage takes them, and clear outside the model.
     */
    private static int[] draw(Cell[] cells, int[] heights, int[] water, int minimum, int maximum, int size) {
        int[] pixels = new int[size * size];
        float half = size / (2.0F * COLUMNS);
        float quarter = half / 2.0F;
        // The diamond grid takes the lower half of the image; relief takes at most the upper half.
        float vertical = Math.min(2.0F, size * 0.5F / Math.max(1, maximum - minimum + 1));
        float top = size * 0.5F - 2.0F;
        for (int diagonal = 0; diagonal < 2 * COLUMNS - 1; diagonal++) {
            for (int x = 0; x < COLUMNS; x++) {
                int z = diagonal - x;
                if (z < 0 || z >= COLUMNS) continue;
                int i = x + z * COLUMNS;
                float centreX = size / 2.0F + (x - z) * half;
                float baseY = top + (x + z) * quarter;
                float groundY = baseY - (heights[i] - minimum) * vertical;
                int colour = surfaceColour(cells[i], heights[i]);
                column(pixels, size, centreX, groundY, baseY + vertical, half, quarter, colour);
                if (water[i] != Integer.MIN_VALUE) {
                    float waterY = baseY - (water[i] - minimum) * vertical;
                    diamond(pixels, size, centreX, waterY, half, quarter, 0x3C78D8, 0.6F);
                }
            }
        }
        return pixels;
    }

    private static void column(int[] pixels, int size, float centreX, float topY, float bottomY, float half,
                               float quarter, int colour) {
        for (int px = (int) Math.floor(centreX - half); px < Math.ceil(centreX + half); px++) {
            float offset = Math.abs(px + 0.5F - centreX) / half;
            if (offset > 1.0F) continue;
            float edge = quarter * (1.0F - offset);
            int side = shade(colour, px < centreX ? 0.78F : 0.62F);
            for (int py = (int) Math.floor(topY - edge); py < bottomY + edge; py++) {
                plot(pixels, size, px, py, py < topY + edge ? colour : side, 1.0F);
            }
        }
    }

    private static void diamond(int[] pixels, int size, float centreX, float centreY, float half, float quarter,
                                int colour, float alpha) {
        for (int px = (int) Math.floor(centreX - half); px < Math.ceil(centreX + half); px++) {
            float offset = Math.abs(px + 0.5F - centreX) / half;
            if (offset > 1.0F) continue;
            float edge = quarter * (1.0F - offset);
            for (int py = (int) Math.floor(centreY - edge); py < centreY + edge; py++) {
                plot(pixels, size, px, py, colour, alpha);
            }
        }
    }

    /** Blends an RGB colour over the pixel and stores the result as opaque ABGR. */
    private static void plot(int[] pixels, int size, int x, int y, int rgb, float alpha) {
        if (x < 0 || y < 0 || x >= size || y >= size) return;
        int index = x + y * size;
        int below = pixels[index];
        int red = (rgb >> 16) & 0xFF, green = (rgb >> 8) & 0xFF, blue = rgb & 0xFF;
        if (alpha < 1.0F && below != 0) {
            red = Math.round(red * alpha + (below & 0xFF) * (1.0F - alpha));
            green = Math.round(green * alpha + ((below >> 8) & 0xFF) * (1.0F - alpha));
            blue = Math.round(blue * alpha + ((below >> 16) & 0xFF) * (1.0F - alpha));
        }
        pixels[index] = 0xFF000000 | (blue << 16) | (green << 8) | red;
    }

    private static int shade(int rgb, float light) {
        int red = Math.round(((rgb >> 16) & 0xFF) * light);
        int green = Math.round(((rgb >> 8) & 0xFF) * light);
        int blue = Math.round((rgb & 0xFF) * light);
        return (red << 16) | (green << 8) | blue;
    }

    /** Snow on cold heights, rock on steep or mountain slopes, sand by the water, grass elsewhere. */
    private static int surfaceColour(Cell cell, int height) {
        if (height > 150 && cell.temperature < 0.34F) return 0xF2F6FA;
        if (cell.gradient > 0.6F || cell.terrain.isMountain() && height > 140) return 0x8C8A86;
        if (cell.terrain.isCoast() || cell.terrain.isSubmerged()) return 0xD8C98F;
        if (cell.terrain.isWetland()) return 0x5E7A45;
        int dry = Math.round(90 * (1.0F - cell.moisture));
        return (0x4A + dry / 2) << 16 | (0x8F - dry / 3) << 8 | 0x3E;
    }
}
