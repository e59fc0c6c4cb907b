/*
 * Registers a "probe" console command tree whose three branches share the x z r prefix built by
 * area(). Each handler walks the square of chunks through chunks() and reads blocks directly from
 * each chunk. Where needed, it asks the VelvezaChunkGenerator for its terrain sample. It sends one
 * reply line per finding, then a fixed "probe ... done" line that tests use to split and recognise
 * replies. starts and under cast the level's generator, so they need a Velveza world.
 */
package com.velveza.worldgen;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3790;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * A test-only mod (ServerRun puts it on the server's class path): console commands that read the
 * generated chunks within r chunks of block x z, generating what is missing.
 * <ul>
 * <li>"probe starts x z r": each structure start, then its pieces, each with the river columns
 * under it and within 12 blocks of it, and its middle column ("column x z height terrain biome
 * block@fromY..toY ...": the Velveza sample, then the blocks from the bottom);</li>
 * <li>"probe blocks x z r minY maxY": the count of each block between the heights;</li>
 * <li>"probe under x z r suffix": in each column holding a block whose id ends with suffix, the
 * lowest one above y 0 and what lies under it ("under x z y block terrain biome").</li>
 * </ul>
 */
public final class WorldProbe implements ModInitializer {
    @Override
    public void onInitialize() {
        // Each branch attaches executes only to its last argument, so a shorter command line has
        // no command to run and is reported as incomplete.
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> dispatcher.register(
                class_2170.method_9247("probe")
                        .then(class_2170.method_9247("starts").then(area(r -> r.executes(WorldProbe::starts))))
                        .then(class_2170.method_9247("blocks").then(area(r -> r.then(argument("minY").then(argument("maxY")
                                .executes(WorldProbe::blocks))))))
                        .then(class_2170.method_9247("under").then(area(r -> r.then(class_2170.method_9244("suffix",
                                StringArgumentType.word()).executes(WorldProbe::under)))))));
    }

    /** The x, z and r arguments, with what follows r. */
    private static RequiredArgumentBuilder<class_2168, Integer> area(
            UnaryOperator<RequiredArgumentBuilder<class_2168, Integer>> afterRadius) {
        // x, z and r are chained in that order, and afterRadius only adds its children under r.
        return argument("x").then(argument("z").then(afterRadius.apply(argument("r"))));
    }

    private static RequiredArgumentBuilder<class_2168, Integer> argument(String name) {
        return class_2170.method_9244(name, IntegerArgumentType.integer());
    }

    private static int arg(CommandContext<class_2168> context, String name) {
        return IntegerArgumentType.getInteger(context, name);
    }

    /**
     * Sends the line to the command source and returns 1, which each handler passes back as its
     * command result.
     */
    private static int reply(CommandContext<class_2168> context, String line) {
        context.getSource().method_9226(() -> class_2561.method_43470(line), false);
        return 1;
    }

    private static class_3218 level(CommandContext<class_2168> context) {
        return context.getSource().method_9225();
    }

    private static VelvezaChunkGenerator generator(class_3218 level) {
        // This is an unchecked cast: a level whose generator is another type makes it throw
        // ClassCastException.
        return (VelvezaChunkGenerator) level.method_14178().method_12129();
    }

    /** Each chunk of the area, row by row. */
    private static void chunks(CommandContext<class_2168> context, Consumer<class_2818> action) {
        int r = arg(context, "r");
        // Shifting right by 4 turns block coordinates into chunk coordinates, rounding toward
        // negative infinity: 5472 >> 4 is 342 and -1 >> 4 is -1.
        int chunkX = arg(context, "x") >> 4;
        int chunkZ = arg(context, "z") >> 4;
        // The loop covers (2r + 1)² chunks with x varying fastest; r = 2 gives 25 chunks.
        for (int z = chunkZ - r; z <= chunkZ + r; z++) {
            for (int x = chunkX - r; x <= chunkX + r; x++) action.accept(level(context).method_8497(x, z));
        }
    }

    private static int starts(CommandContext<class_2168> context) {
        class_3218 level = level(context);
        chunks(context, chunk -> {
            for (class_3449 start : chunk.method_12016().values()) {
                reply(context, "start " + level.method_30349().method_30530(class_7924.field_41246).method_10221(start.method_16656())
                        + " " + chunk.method_12004().field_9181 + " " + chunk.method_12004().field_9180 + " " + box(start.method_14969()));
                for (class_3443 piece : start.method_14963()) {
                    class_3341 box = piece.method_14935();
                    int rivers = 0;
                    int near = 0;
                    // The scan covers the box's x and z extent grown by 12 blocks on every side,
                    // and ignores y; a 10 by 10 box is searched over a 34 by 34 area.
                    for (int x = box.method_35415() - 12; x <= box.method_35418() + 12; x++) {
                        for (int z = box.method_35417() - 12; z <= box.method_35420() + 12; z++) {
                            // orElseThrow aborts the command if the generator returns no sample
                            // for a column.
                            if (!generator(level).sample(x, z).orElseThrow().terrain().contains("river")) continue;
                            // near counts river columns in the whole grown area, so it always
                            // includes every column counted in rivers, which counts only those
                            // inside the box.
                            near++;
                            if (x >= box.method_35415() && x <= box.method_35418() && z >= box.method_35417() && z <= box.method_35420()) {
                                rivers++;
                            }
                        }
                    }
                    // Pool pieces print their element and its second value. Any other piece prints
                    // the two words "template -", so the later fields keep the same indexes.
                    String element = piece instanceof class_3790 pool
                            ? pool.method_16644() + " " + pool.method_16644().method_16624() : "template -";
                    reply(context, "piece " + element + " " + box(box) + " rivers=" + rivers + " near=" + near + " | "
                            + column(level, (box.method_35415() + box.method_35418()) / 2, (box.method_35417() + box.method_35420()) / 2));
                }
            }
        });
        return reply(context, "probe starts done");
    }

    /**
     * The order is min x, min y, min z, then max x, max y, max z.
     */
    private static String box(class_3341 box) {
        return box.method_35415() + " " + box.method_35416() + " " + box.method_35417() + " "
                + box.method_35418() + " " + box.method_35419() + " " + box.method_35420();
    }

    private static String column(class_3218 level, int x, int z) {
        // The chunk is read directly, so each block comes from the chunk that holds the column.
        class_2818 chunk = level.method_8497(x >> 4, z >> 4);
        VelvezaChunkGenerator.TerrainSample sample = generator(level).sample(x, z).orElseThrow();
        StringBuilder line = new StringBuilder("column " + x + " " + z + " " + sample.height() + " " + sample.terrain() + " "
                + level.method_23753(new class_2338(x, sample.height(), z)).method_40230().orElseThrow().method_29177());
        String run = null;
        int from = 0;
        // The loop runs one step past the last block height and uses a null id there, so the final
        // run is flushed by the same append as every other run.
        for (int y = level.method_31607(); y <= level.method_31600(); y++) {
            String id = y == level.method_31600() ? null : name(chunk.method_8320(new class_2338(x, y, z)));
            // A run ends when the id changes and is written as block@from..(y-1); for example,
            // stone at 0..2 followed by dirt gives "stone@0..2".
            if (run != null && !run.equals(id)) line.append(' ').append(run).append('@').append(from).append("..").append(y - 1);
            if (run == null || !run.equals(id)) from = y;
            run = id;
        }
        return line.toString();
    }

    private static int blocks(CommandContext<class_2168> context) {
        Map<String, Integer> counts = new TreeMap<>();
        // One mutable position is reused for every block read.
        class_2338.class_2339 pos = new class_2338.class_2339();
        chunks(context, chunk -> {
            // minY and maxY are inclusive; if minY is above maxY, nothing is counted and only the
            // done line is sent.
            for (int y = arg(context, "minY"); y <= arg(context, "maxY"); y++) {
                for (int i = 0; i < 256; i++) {
                    // i walks the 256 columns of the chunk: its low 4 bits give the x offset and
                    // its high bits the z offset from the chunk's first block.
                    pos.method_10103(chunk.method_12004().method_8326() + (i & 15), y, chunk.method_12004().method_8328() + (i >> 4));
                    // The TreeMap sorts the replies by block id.
                    counts.merge(name(chunk.method_8320(pos)), 1, Integer::sum);
                }
            }
        });
        counts.forEach((id, count) -> reply(context, "blocks " + id + " " + count));
        return reply(context, "probe blocks done");
    }

    private static int under(CommandContext<class_2168> context) {
        class_3218 level = level(context);
        String suffix = StringArgumentType.getString(context, "suffix");
        class_2338.class_2339 pos = new class_2338.class_2339();
        chunks(context, chunk -> {
            for (int i = 0; i < 256; i++) {
                // Here the high bits of i give x and the low bits give z, the reverse of blocks();
                // both orders cover all 256 columns.
                int x = chunk.method_12004().method_8326() + (i >> 4);
                int z = chunk.method_12004().method_8328() + (i & 15);
                // Starting at y 1 keeps the y - 1 read at or above 0.
                for (int y = 1; y < level.method_31600(); y++) {
                    if (!name(chunk.method_8320(pos.method_10103(x, y, z))).endsWith(suffix)) continue;
                    // pos is moved to y - 1 inside this expression, so the biome lookup that
                    // follows uses the position under the match.
                    reply(context, "under " + x + " " + z + " " + y + " " + name(chunk.method_8320(pos.method_10103(x, y - 1, z))) + " "
                            + generator(level).sample(x, z).orElseThrow().terrain() + " "
                            + level.method_23753(pos).method_40230().orElseThrow().method_29177());
                    // Only the lowest match in each column is reported.
                    break;
                }
            }
        });
        return reply(context, "probe under done");
    }

    private static String name(class_2680 state) {
        // The id is returned without its namespace, which is why tests compare plain names such as
        // stone and water.
        return class_7923.field_41175.method_10221(state.method_26204()).method_12832();
    }
}
