package com.velveza.engine.world;

import com.velveza.engine.filter.ErodedBadlandsTerrain;
import com.velveza.engine.filter.Erosion;
import com.velveza.engine.filter.Filter;
import com.velveza.engine.filter.GentleCliffSmoothing;
import com.velveza.engine.filter.HydrologyCliffSmoothing;
import com.velveza.engine.filter.InlandWaterBankContainment;
import com.velveza.engine.settings.FilterSettings;
import com.velveza.engine.world.heightmap.Heightmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parts a tile is generated with: the heightmap, and the filters that reshape a tile
 * afterwards.
 */
public class WorldGeneratorFactory {
    private final GeneratorContext context;
    private final Heightmap heightmap;
    private final List<Filter> filters;

    public WorldGeneratorFactory(GeneratorContext context) {
        this.context = context;
        this.heightmap = new Heightmap(context);
        FilterSettings settings = context.settings.filters;
        List<Filter> filters = new ArrayList<>();
        // The order matters. The badlands benches and canyons come first, as they move heights the
        // most; the erosion then wears the steepest slopes and the cliff smoothing softens what is
        // left on dry land; the hydrology smoothing
        // caps the land around water after that, so no later pass raises a cliff beside it; and
        // the bank containment runs last, so every bank it raises to ground level stays there.
        if (settings.erodedBadlands) filters.add(new ErodedBadlandsTerrain(context));
        if (settings.erosion) filters.add(new Erosion(context.levels, settings));
        if (settings.gentleCliffSmoothing) filters.add(new GentleCliffSmoothing(context.levels));
        if (settings.hydrologyCliffSmoothing) filters.add(new HydrologyCliffSmoothing(context.levels));
        if (settings.inlandWaterBankContainment) filters.add(new InlandWaterBankContainment(context.levels));
        this.filters = List.copyOf(filters);
    }

    public Heightmap getHeightmap() {
        return heightmap;
    }

    /**
     * The enabled filters in the order they run.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    public GeneratorContext getContext() {
        return context;
    }
}
