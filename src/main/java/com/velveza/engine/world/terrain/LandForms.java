package com.velveza.engine.world.terrain;

import com.velveza.engine.Seed;
import com.velveza.engine.settings.TerrainSettings;
import com.velveza.engine.world.heightmap.Levels;
import com.velveza.noise.Module;
import com.velveza.noise.Source;
import com.velveza.noise.func.EdgeFunc;

/**
 * The built-in terrain shapes. Each method returns the variance of one terrain: a height in
 * normalised units (1 is the whole world height) that is added on top of getLandBase(). Each
 * shape draws its seeds from the given Seed with next(), in a fixed order, so the same seed
 * always gives the same terrain. With a world height of 256, a variance of 0.1 is about 26
 * blocks.
 */
public class LandForms {
    private final float verticalScale;
    private final float horizontalScale;
    private final Module landBase;

    public LandForms(TerrainSettings settings, Levels levels) {
        this.verticalScale = Math.max(0.0F, settings.general.globalVerticalScale);
        // The floor keeps the frequency factor below finite, as for the per-terrain control.
        this.horizontalScale = Math.max(0.01F, settings.general.globalHorizontalScale);
        this.landBase = Source.constant(levels.ground);
    }

    /**
     * The height every land terrain rests on: the lowest dry level, one above the water surface.
     */
    public Module getLandBase() {
        return landBase;
    }

    /** Wide, low swells with faint detail; at most about 0.06. */
    public Module steppe(Seed seed) {
        Module swells = Source.build(seed.next(), 500, 3).gain(0.45).lacunarity(2.2).simplex();
        Module mask = Source.perlin(seed.next(), 1200, 2).clamp(0.35, 0.7).map(0.0, 1.0);
        Module detail = Source.perlin(seed.next(), 90, 2).scale(0.15);
        return finish(swells.mult(mask).add(detail).warp(seed.next(), 250, 2, 80.0).scale(0.05));
    }

    /** Nearly flat ground broken by the odd low hill; at most about 0.11. */
    public Module plains(Seed seed) {
        Module ground = Source.perlin(seed.next(), 400, 3).warp(seed.next(), 220, 2, 60.0).scale(0.06);
        Module hills = Source.simplex(seed.next(), 250, 2).clamp(0.6, 1.0).map(0.0, 1.0).pow(1.5).scale(0.05);
        return finish(ground.add(hills));
    }

    /** Rounded hills with broad valleys, taller where a wide mask is high; at most about 0.22. */
    public Module hills1(Seed seed) {
        Module hills = Source.build(seed.next(), 280, 4).gain(0.5).lacunarity(2.1).perlin()
                .clamp(0.25, 0.85).map(0.0, 1.0).pow(1.4);
        Module mask = Source.simplex(seed.next(), 700, 2).alpha(0.6);
        return finish(hills.mult(mask).warp(seed.next(), 200, 2, 60.0).scale(0.22));
    }

    /** Sharper, ridged hills over gentle rolls; at most about 0.23. */
    public Module hills2(Seed seed) {
        Module ridges = Source.build(seed.next(), 220, 4).gain(0.5).lacunarity(2.2).ridge().pow(1.3);
        Module rolls = Source.simplex(seed.next(), 450, 2);
        return finish(ridges.mult(rolls.alpha(0.5)).add(rolls.scale(0.3))
                .warp(seed.next(), 160, 2, 50.0).scale(0.18));
    }

    /**
     * Broad, round-bottomed valleys between narrow crests: folded noise turned upside down, so the
     * creases become crests; at most about 0.2.
     */
    public Module dales(Seed seed) {
        Module dales = Source.build(seed.next(), 320, 3).gain(0.5).lacunarity(2.0).billow().invert()
                .clamp(0.35, 1.0).map(0.0, 1.0).pow(1.6);
        Module mask = Source.perlin(seed.next(), 900, 2).clamp(0.3, 0.7).map(0.0, 1.0).alpha(0.5);
        return finish(dales.mult(mask).warp(seed.next(), 180, 2, 50.0).scale(0.2));
    }

    /** Flat-topped tablelands in up to three tiers with soft risers; at most about 0.32. */
    public Module plateau(Seed seed) {
        Module tiers = Source.build(seed.next(), 500, 4).gain(0.45).lacunarity(2.1).simplex()
                .warp(seed.next(), 250, 2, 100.0)
                .clamp(0.45, 0.75).map(0.0, 1.0)
                .legacyTerrace(0.8, 0.8, 3, 0.4);
        Module surface = Source.perlin(seed.next(), 120, 2).scale(0.04);
        return finish(tiers.scale(0.28).add(surface));
    }

    /** Ridged ground cut into many small terraces, gathered in patches; at most about 0.28. */
    public Module badlands(Seed seed) {
        Module ridges = Source.build(seed.next(), 260, 4).gain(0.55).lacunarity(2.2).ridge()
                .warp(seed.next(), 120, 2, 40.0);
        Module mask = Source.simplex(seed.next(), 600, 2).clamp(0.35, 0.75).map(0.0, 1.0);
        return finish(ridges.mult(mask).steps(7, 0.15, 0.45).scale(0.28));
    }

    /**
     * Isolated stepped massifs, one around each point of a coarse cell grid, rising from
     * knobbly low ground; at most about 0.38.
     */
    public Module torridonian(Seed seed) {
        Module massifs = Source.cellEdge(seed.next(), 420, EdgeFunc.DISTANCE_2_SUB)
                .clamp(0.2, 1.0).map(0.0, 1.0).pow(1.5)
                .steps(5, 0.35, 0.7);
        Module knobs = Source.build(seed.next(), 70, 3).gain(0.5).lacunarity(2.0).ridge().scale(0.25);
        return finish(massifs.add(knobs).warp(seed.next(), 140, 2, 45.0).scale(0.3));
    }

    /** Ridged peaks on a wide uplift that also lifts the ground between them; at most about 0.65. */
    public Module mountains(Seed seed) {
        Module ridges = Source.build(seed.next(), 410, 5).gain(0.5).lacunarity(2.15).ridge();
        Module uplift = Source.simplex(seed.next(), 900, 2).clamp(0.3, 0.8).map(0.0, 1.0);
        return finish(ridges.mult(uplift.pow(0.8)).add(uplift.scale(0.25))
                .warp(seed.next(), 350, 2, 140.0).scale(0.52));
    }

    /** The mountain chains of mountains2 with their foothills; at most about 0.72. */
    public Module mountains2(Seed seed) {
        Module chains = chains(seed);
        Module foothills = Source.perlin(seed.next(), 240, 3).clamp(0.3, 0.9).map(0.0, 1.0).scale(0.12);
        return finish(chains.add(foothills));
    }

    /** Long mountain chains along the borders of large cells, without foothills; at most about 0.6. */
    public Module mountains2Raw(Seed seed) {
        return finish(chains(seed));
    }

    /** The terraced peaks of mountains3 over broad slopes; at most about 0.7. */
    public Module mountains3(Seed seed) {
        Module peaks = terracedPeaks(seed);
        Module slopes = Source.simplex(seed.next(), 300, 3).clamp(0.3, 0.8).map(0.0, 1.0).scale(0.1);
        return finish(peaks.add(slopes));
    }

    /** Eroded peaks broken into ledges, only where a wide massif mask is high; at most about 0.6. */
    public Module mountains3Raw(Seed seed) {
        return finish(terracedPeaks(seed));
    }

    /**
     * Cell edges are 1 exactly on the border between two cells, so clamping keeps a band around
     * each border and the warp bends the straight borders into winding chains.
     */
    private static Module chains(Seed seed) {
        Module chains = Source.cellEdge(seed.next(), 600, EdgeFunc.DISTANCE_2_DIV)
                .clamp(0.5, 1.0).map(0.0, 1.0).pow(1.4)
                .warp(seed.next(), 300, 3, 150.0);
        Module detail = Source.build(seed.next(), 160, 3).gain(0.5).lacunarity(2.2).simplexRidge();
        return chains.mult(detail.alpha(0.4)).scale(0.6);
    }

    private static Module terracedPeaks(Seed seed) {
        Module peaks = Source.build(seed.next(), 500, 5).gain(0.55).lacunarity(2.0).ridge()
                .warp(seed.next(), 220, 3, 110.0);
        Module massif = Source.perlin(seed.next(), 1000, 2).clamp(0.35, 0.75).map(0.0, 1.0);
        return peaks.mult(massif).legacyTerrace(0.7, 0.7, 8, 0.6).scale(0.6);
    }

    /**
     * Applies the global controls: the horizontal scale stretches the features (2 makes them twice
     * as wide) and the vertical scale multiplies the height.
     */
    private Module finish(Module shape) {
        Module result = shape;
        if (horizontalScale != 1.0F) result = result.freq(1.0F / horizontalScale, 1.0F / horizontalScale);
        if (verticalScale != 1.0F) result = result.scale(verticalScale);
        return result;
    }
}
