package com.velveza.engine.world.continent.advanced;

import com.velveza.engine.Seed;
import com.velveza.engine.settings.WorldSettings;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.continent.SimpleContinent;
import com.velveza.engine.world.heightmap.ControlPoints;
import com.velveza.engine.world.rivermap.RiverCache;
import com.velveza.noise.util.NoiseUtil;

/**
 * What every continent layout shares: the control points its edge values are compared with, the
 * jitter of its cell points, and the cache of river maps, one per continent or plate centre.
 */
public abstract class AbstractContinent implements SimpleContinent {
    protected final ControlPoints controlPoints;
    /**
     * How far cell points stray from the regular grid, 0..1.
     */
    protected final float jitter;
    protected final RiverCache riverCache;

    /**
     * The seed is left to the subclass, which draws its own values from it.
     */
    protected AbstractContinent(Seed seed, GeneratorContext context) {
        WorldSettings.ControlPoints points = context.settings.world.controlPoints;
        controlPoints = new ControlPoints(points.deepOcean, points.shallowOcean, points.beach, points.coast, points.inland);
        jitter = NoiseUtil.clamp(context.settings.world.continent.continentJitter, 0F, 1F);
        // The river generators only keep the continent, so handing out this before the subclass
        // is built is safe; rivers are laid out on first use.
        riverCache = new RiverCache(this, context);
    }

    /**
     * The river cache, so the heightmap can bind itself to the cache's generator.
     */
    public RiverCache getRiverCache() {
        return riverCache;
    }
}
