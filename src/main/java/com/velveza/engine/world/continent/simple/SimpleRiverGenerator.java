package com.velveza.engine.world.continent.simple;

import com.velveza.engine.Seed;
import com.velveza.engine.settings.RiverSettings;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.continent.SimpleContinent;
import com.velveza.engine.world.heightmap.Levels;
import com.velveza.engine.world.rivermap.RiverGenerator;
import com.velveza.engine.world.rivermap.Rivermap;
import com.velveza.engine.world.rivermap.gen.GenWarp;
import com.velveza.engine.world.rivermap.lake.Lake;
import com.velveza.engine.world.rivermap.lake.Wetland;
import com.velveza.engine.world.rivermap.river.MeanderingRiver;
import com.velveza.engine.world.rivermap.river.Network;
import com.velveza.engine.world.rivermap.river.River;
import com.velveza.engine.world.rivermap.river.RiverCarver;
import com.velveza.engine.world.rivermap.river.RiverConfig;
import com.velveza.engine.world.rivermap.river.RiverWarp;
import com.velveza.noise.util.NoiseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Lays out rivers without looking at the terrain. Main rivers run out from near the continent
 * centre to the sea in evenly spread directions, meandering and kept at sea level all the way. Branches join each main river at a few points along it, and lakes
 * and wetlands are scattered by the settings. The plate-local generator extends this class for
 * its profiles, lakes and wetlands and routes its rivers over the heightmap instead.
 */
public class SimpleRiverGenerator implements RiverGenerator {
    /**
     * Mixed into the world seed so rivers draw numbers unrelated to other generators.
     */
    private static final int SEED_OFFSET = 0x52495645;
    private static final float TWO_PI = 6.2831855F;
    /**
     * A valley reaches this many blocks beyond the banks at a valley share of 1.
     */
    protected static final float VALLEY_REACH = 275.0F;
    /**
     * Directions in which the sea lies closer than this get no main river.
     */
    private static final float MIN_RIVER_LENGTH = 160.0F;

    protected final SimpleContinent continent;
    protected final float continentScale;
    protected final int count;
    protected final RiverConfig fork;
    protected final RiverConfig main;
    protected final Levels levels;
    protected final boolean naturalHeadwaters;
    protected final int seed;
    private final RiverSettings.Lakes lakes;
    private final RiverSettings.Wetlands wetlands;

    public SimpleRiverGenerator(SimpleContinent continent, GeneratorContext context) {
        RiverSettings settings = context.settings.rivers;
        this.continent = continent;
        this.continentScale = Math.max(1, context.settings.world.continent.continentScale);
        this.count = Math.max(0, settings.riverCount);
        this.levels = context.levels;
        this.naturalHeadwaters = settings.naturalHeadwaters;
        // Derived from the root alone, so the rivers do not depend on how far other generators
        // have advanced the shared seed.
        this.seed = new Seed(context.seed.root()).offset(SEED_OFFSET).next();
        int length = Math.round(this.continentScale);
        this.fork = RiverConfig.of(settings.branchRivers, false, length);
        this.main = RiverConfig.of(settings.mainRivers, true, length);
        this.lakes = settings.lakes;
        this.wetlands = settings.wetlands;
    }

    @Override
    public Rivermap generateRivers(int x, int z, long mapseed) {
        Random random = new Random(mapseed + seed);
        // Casting to int keeps only the low 32 bits of the seed.
        GenWarp warp = new GenWarp((int) mapseed, continentScale);

        List<Network.Builder> roots = new ArrayList<>();
        float offset = random.nextFloat() * TWO_PI;
        for (int i = 0; i < count; i++) {
            // Each river keeps to its own share of the circle, so no two run side by side.
            float angle = offset + TWO_PI * (i + NoiseUtil.lerp(0.15F, 0.85F, random.nextFloat())) / count;
            float dx = NoiseUtil.cos(angle);
            float dz = NoiseUtil.sin(angle);
            float coast = continent.getDistanceToOcean(x, z, dx, dz);
            if (!(coast >= MIN_RIVER_LENGTH)) {
                continue;
            }

            // The source lies 8% to 30% of the way out, and the mouth a little past the coast so
            // the channel opens into the sea.
            float source = coast * NoiseUtil.lerp(0.08F, 0.30F, random.nextFloat());
            float mouth = coast + Math.max(48.0F, coast * 0.06F);
            roots.add(buildMainRiver(x, z, dx, dz, source, mouth, random, warp));
        }

        for (Network.Builder root : roots) {
            generateWetland(root, random);
        }

        Network[] networks = roots.stream()
                .map(Network.Builder::build)
                .toArray(Network[]::new);
        return new Rivermap(x, z, networks, warp, true);
    }

    /**
     * Settings for one channel with the defaults of this generator: water at sea level, a
     * widening source with the configured headwaters, and a valley of random main-river size.
     * Callers overwrite what differs.
     */
    protected RiverCarver.Settings createRiverSettings(Random random) {
        RiverCarver.Settings settings = new RiverCarver.Settings();
        settings.connecting = false;
        settings.constantProfile = false;
        settings.naturalHeadwaters = naturalHeadwaters;
        settings.waterStart = levels.water;
        settings.waterEnd = levels.water;
        settings.fadeIn = main.fade;
        settings.valleySize = VALLEY_REACH * River.MAIN_VALLEY.next(random);
        return settings;
    }

    /**
     * With the configured chance, places a lake at the upper end of the builder's channel, its
     * water surface at the given normalised height. The centre is moved into lake space with the
     * lake warp, so the channel's source lies exactly at the middle of the lake.
     */
    protected void addLake(Network.Builder builder, Random random, GenWarp warp, float waterHeight) {
        if (random.nextFloat() >= lakes.lakeChance) {
            return;
        }

        River river = builder.carver.river;
        float x = warp.lake.getX(0, river.x1, river.z1);
        float z = warp.lake.getY(0, river.x1, river.z1);
        float minimumSize = Math.min(lakes.lakeMinSize, lakes.lakeMaxSize);
        float maximumSize = Math.max(lakes.lakeMinSize, lakes.lakeMaxSize);
        float radius = NoiseUtil.lerp(minimumSize, maximumSize, random.nextFloat());
        int minimumBank = Math.min(lakes.lakeMinBankHeight, lakes.lakeMaxBankHeight);
        int maximumBank = Math.max(lakes.lakeMinBankHeight, lakes.lakeMaxBankHeight);
        int bankHeight = minimumBank + random.nextInt(maximumBank - minimumBank + 1);
        int surface = levels.scale(waterHeight >= 0.0F ? waterHeight : levels.water);
        builder.lakes.add(new Lake(x, z, radius, surface, lakes.lakeDepth, bankHeight, levels));
    }

    /**
     * With the configured chance, places a wetland beside the lower part of the builder's channel,
     * which for a network's mouth lies on the low land near the coast. The wetland runs along the
     * channel, is a quarter to a third as wide as it is long, and may lie off to one side.
     */
    protected void generateWetland(Network.Builder builder, Random random) {
        if (random.nextFloat() >= wetlands.wetlandChance) {
            return;
        }

        RiverCarver carver = builder.carver;
        River river = carver.river;
        float minimumSize = Math.min(wetlands.wetlandMinSize, wetlands.wetlandMaxSize);
        float maximumSize = Math.max(wetlands.wetlandMinSize, wetlands.wetlandMaxSize);
        float length = NoiseUtil.lerp(minimumSize, maximumSize, random.nextFloat());
        float width = length * NoiseUtil.lerp(0.25F, 0.34F, random.nextFloat());
        float t = NoiseUtil.lerp(0.55F, 0.95F, random.nextFloat());
        float lateral = (random.nextFloat() - 0.5F) * width;
        int noiseSeed = random.nextInt();

        float tangentX = river.tangentX(t);
        float tangentZ = river.tangentZ(t);
        // The tangent turned a quarter turn points to the side of the channel.
        float centreX = river.positionX(t) + tangentZ * lateral;
        float centreZ = river.positionZ(t) - tangentX * lateral;
        float half = length * 0.5F;
        builder.wetlands.add(new Wetland(
                centreX - tangentX * half, centreZ - tangentZ * half,
                centreX + tangentX * half, centreZ + tangentZ * half,
                width, carver.waterAt(t), noiseSeed, levels));
    }

    /**
     * One main river from its source to its mouth along the direction dx, dz. The river is cut at
     * each junction where a branch joins, so every junction is the end of a channel and the warp,
     * which leaves channel ends in place, cannot pull the branch and the main river apart. The
     * channels widen from the branch profile at the source to the main profile at the mouth.
     */
    private Network.Builder buildMainRiver(int x, int z, float dx, float dz, float source, float mouth,
                                           Random random, GenWarp warp) {
        int forks = 1 + random.nextInt(3);
        float[] points = new float[forks + 2];
        points[0] = source;
        points[forks + 1] = mouth;
        for (int i = 1; i <= forks; i++) {
            points[i] = NoiseUtil.lerp(source, mouth, NoiseUtil.lerp(0.15F, 0.85F, random.nextFloat()));
        }
        Arrays.sort(points, 1, forks + 1);

        Network.Builder root = null;
        Network.Builder downstream = null;
        int segments = forks + 1;
        for (int segment = segments - 1; segment >= 0; segment--) {
            float x1 = x + dx * points[segment];
            float z1 = z + dz * points[segment];
            float x2 = x + dx * points[segment + 1];
            float z2 = z + dz * points[segment + 1];
            float strength = (segment + 1) / (float) segments;
            int length = Math.max(1, Math.round(points[segment + 1] - points[segment]));
            RiverConfig config = profile(strength, length);

            RiverCarver.Settings settings = createRiverSettings(random);
            settings.connecting = segment < segments - 1;
            settings.constantProfile = segment > 0;
            settings.naturalHeadwaters = segment == 0 && naturalHeadwaters;
            settings.fadeIn = config.fade;
            settings.valleySize = VALLEY_REACH * NoiseUtil.lerp(
                    River.FORK_VALLEY.next(random), River.MAIN_VALLEY.next(random), strength);

            River river = createRiver(x1, z1, x2, z2, random);
            Network.Builder builder = Network.builder(
                    new RiverCarver(river, createWarp(random, length), config, settings, levels));
            if (segment == 0) {
                addLake(builder, random, warp, settings.waterStart);
            } else {
                builder.children.add(buildFork(x, z, x1, z1, dx, dz, random, warp));
            }

            if (downstream == null) {
                root = builder;
            } else {
                downstream.children.add(builder);
            }
            downstream = builder;
        }
        return root;
    }

    /**
     * A branch that joins the main river at jx, jz. It comes in from upstream at 30 to 57 degrees
     * to the main river, from either side, and reaches a third to three fifths of the way back
     * toward the continent centre.
     */
    private Network.Builder buildFork(int x, int z, float jx, float jz, float dx, float dz, Random random, GenWarp warp) {
        float side = random.nextBoolean() ? 1.0F : -1.0F;
        float turn = side * NoiseUtil.lerp(0.52F, 1.0F, random.nextFloat());
        float cos = NoiseUtil.cos(turn);
        float sin = NoiseUtil.sin(turn);
        // The upstream direction, -dx, -dz, turned by the angle.
        float ux = -dx * cos + dz * sin;
        float uz = -dx * sin - dz * cos;
        float reach = NoiseUtil.sqrt(NoiseUtil.dist2(x, z, jx, jz));
        float length = Math.max(MIN_RIVER_LENGTH * 0.5F, reach * NoiseUtil.lerp(0.33F, 0.6F, random.nextFloat()));

        RiverConfig config = profile(0.0F, Math.round(length));
        RiverCarver.Settings settings = createRiverSettings(random);
        settings.connecting = true;
        settings.constantProfile = false;
        settings.naturalHeadwaters = naturalHeadwaters;
        settings.fadeIn = config.fade;
        settings.valleySize = VALLEY_REACH * River.FORK_VALLEY.next(random);

        River river = createRiver(jx + ux * length, jz + uz * length, jx, jz, random);
        Network.Builder builder = Network.builder(
                new RiverCarver(river, createWarp(random, length), config, settings, levels));
        addLake(builder, random, warp, settings.waterStart);
        return builder;
    }

    /**
     * A channel that meanders off the straight line by up to a tenth of its length.
     */
    private static River createRiver(float x1, float z1, float x2, float z2, Random random) {
        River line = new River(x1, z1, x2, z2);
        return new MeanderingRiver(x1, z1, x2, z2, line.ndx, line.ndz, line.ndx, line.ndz,
                random.nextLong(), line.length * 0.1F);
    }

    /**
     * A warp that adds smaller bends, about a quarter of the channel long. The shift is a
     * twenty-fifth of the bend spacing, which keeps the warp from folding the channel over
     * itself.
     */
    private static RiverWarp createWarp(Random random, float length) {
        int scale = Math.max(32, Math.round(length / 4.0F));
        return RiverWarp.create(random.nextInt(), scale, 2, scale / 25.0F);
    }

    /**
     * The profile between the branch one at strength 0 and the main one at strength 1.
     */
    private RiverConfig profile(float strength, int length) {
        int bed = Math.max(1, Math.round(NoiseUtil.lerp(fork.bedWidth, main.bedWidth, strength)));
        // The bank is always at least one wider than the bed.
        int bank = Math.max(bed + 1, Math.round(NoiseUtil.lerp(fork.bankWidth, main.bankWidth, strength)));
        boolean isMain = strength >= 0.45F;
        return new RiverConfig(
                isMain,
                isMain ? 0 : 1,
                bed,
                bank,
                NoiseUtil.lerp(fork.bedHeight, main.bedHeight, strength),
                NoiseUtil.lerp(fork.minBankHeight, main.minBankHeight, strength),
                NoiseUtil.lerp(fork.maxBankHeight, main.maxBankHeight, strength),
                length,
                length * length,
                NoiseUtil.lerp(fork.fade, main.fade, strength)
        );
    }
}
