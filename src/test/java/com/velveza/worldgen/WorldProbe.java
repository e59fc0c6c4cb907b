package com.velveza.worldgen;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3790;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * A test-only mod (ServerRun puts it on the server's class path): console commands that read the
 * generated world, generating what is missing. "probe starts x z r" lists the structure starts of
 * the chunks within r chunks of block x z with their pieces (each with the number of river columns
 * under it and its middle column), "probe column x z" a column's Velveza height, terrain, biome and
 * blocks as runs from the bottom, "probe blocks x z r minY maxY" counts the blocks of the chunks
 * within r between the heights, "probe under x z r suffix" tells what lies under the lowest block
 * (above y 0) whose id ends with suffix, in each column of the chunks within r that has one.
 */
public final class WorldProbe implements ModInitializer {
    @Override
    public void onInitialize() {
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> dispatcher.register(
                class_2170.method_9247("probe")
                        .then(class_2170.method_9247("starts").then(argument("x").then(argument("z").then(argument("r").executes(WorldProbe::starts)))))
                        .then(class_2170.method_9247("column").then(argument("x").then(argument("z").executes(WorldProbe::column))))
                        .then(class_2170.method_9247("under").then(argument("x").then(argument("z").then(argument("r")
                                .then(class_2170.method_9244("suffix", StringArgumentType.word()).executes(WorldProbe::under))))))
                        .then(class_2170.method_9247("blocks").then(argument("x").then(argument("z").then(argument("r")
                                .then(argument("minY").then(argument("maxY").executes(WorldProbe::blocks)))))))));
    }

    private static com.mojang.brigadier.builder.RequiredArgumentBuilder<class_2168, Integer> argument(String name) {
        return class_2170.method_9244(name, IntegerArgumentType.integer());
    }

    private static int arg(CommandContext<class_2168> context, String name) {
        return IntegerArgumentType.getInteger(context, name);
    }

    private static int reply(CommandContext<class_2168> context, String line) {
        context.getSource().method_9226(() -> class_2561.method_43470(line), false);
        return 1;
    }

    private static int starts(CommandContext<class_2168> context) {
        class_3218 level = context.getSource().method_9225();
        class_2338 origin = new class_2338(arg(context, "x"), 0, arg(context, "z"));
        int radius = arg(context, "r");
        for (int chunkZ = (origin.method_10260() >> 4) - radius; chunkZ <= (origin.method_10260() >> 4) + radius; chunkZ++) {
            for (int chunkX = (origin.method_10263() >> 4) - radius; chunkX <= (origin.method_10263() >> 4) + radius; chunkX++) {
                for (class_3449 start : level.method_8497(chunkX, chunkZ).method_12016().values()) {
                    reply(context, "start " + level.method_30349().method_30530(class_7924.field_41246).method_10221(start.method_16656())
                            + " " + chunkX + " " + chunkZ + " " + box(start.method_14969()));
                    for (class_3443 piece : start.method_14963()) {
                        net.minecraft.class_3341 box = piece.method_14935();
                        int rivers = 0;
                        for (int x = box.method_35415(); x <= box.method_35418(); x++) {
                            for (int z = box.method_35417(); z <= box.method_35420(); z++) {
                                if (generator(level).sample(x, z).orElseThrow().terrain().contains("river")) rivers++;
                            }
                        }
                        reply(context, "piece " + (piece instanceof class_3790 pool ? pool.method_16644() + " "
                                + pool.method_16644().method_16624() : piece.getClass().getSimpleName()) + " " + box(box)
                                + " rivers=" + rivers + " | " + column(level, (box.method_35415() + box.method_35418()) / 2,
                                (box.method_35417() + box.method_35420()) / 2));
                    }
                }
            }
        }
        return reply(context, "probe starts done");
    }

    private static String box(net.minecraft.class_3341 box) {
        return box.method_35415() + " " + box.method_35416() + " " + box.method_35417() + " "
                + box.method_35418() + " " + box.method_35419() + " " + box.method_35420();
    }

    /** "column x z height terrain biome block@fromY..toY ...": the Velveza height, terrain and biome, then the blocks. */
    private static int column(CommandContext<class_2168> context) {
        return reply(context, column(context.getSource().method_9225(), arg(context, "x"), arg(context, "z")));
    }

    private static VelvezaChunkGenerator generator(class_3218 level) {
        return (VelvezaChunkGenerator) level.method_14178().method_12129();
    }

    private static String column(class_3218 level, int x, int z) {
        class_2818 chunk = level.method_8497(x >> 4, z >> 4);
        StringBuilder line = new StringBuilder("column " + x + " " + z);
        generator(level).sample(x, z)
                .ifPresent(sample -> line.append(' ').append(sample.height()).append(' ').append(sample.terrain()).append(' ')
                        .append(level.method_23753(new class_2338(x, sample.height(), z)).method_40230().orElseThrow().method_29177()));
        String run = null;
        int from = 0;
        for (int y = level.method_31607(); y <= level.method_31600(); y++) {
            String id = y == level.method_31600() ? null : name(chunk.method_8320(new class_2338(x, y, z)));
            if (run != null && !run.equals(id)) line.append(' ').append(run).append('@').append(from).append("..").append(y - 1);
            if (run == null || !run.equals(id)) from = y;
            run = id;
        }
        return line.toString();
    }

    private static int blocks(CommandContext<class_2168> context) {
        class_3218 level = context.getSource().method_9225();
        class_2338 origin = new class_2338(arg(context, "x"), 0, arg(context, "z"));
        int radius = arg(context, "r");
        Map<String, Integer> counts = new TreeMap<>();
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int chunkZ = (origin.method_10260() >> 4) - radius; chunkZ <= (origin.method_10260() >> 4) + radius; chunkZ++) {
            for (int chunkX = (origin.method_10263() >> 4) - radius; chunkX <= (origin.method_10263() >> 4) + radius; chunkX++) {
                class_2818 chunk = level.method_8497(chunkX, chunkZ);
                for (int y = arg(context, "minY"); y <= arg(context, "maxY"); y++) {
                    for (int i = 0; i < 256; i++) {
                        counts.merge(name(chunk.method_8320(pos.method_10103((chunkX << 4) + (i & 15), y, (chunkZ << 4) + (i >> 4)))), 1, Integer::sum);
                    }
                }
            }
        }
        counts.forEach((id, count) -> reply(context, "blocks " + id + " " + count));
        return reply(context, "probe blocks done");
    }

    /** "under x z y block terrain biome" for each column within r chunks holding a block whose id ends with suffix: its lowest one above y 0, and the block below it. */
    private static int under(CommandContext<class_2168> context) {
        class_3218 level = context.getSource().method_9225();
        String suffix = StringArgumentType.getString(context, "suffix");
        int r = arg(context, "r");
        int minX = ((arg(context, "x") >> 4) - r) << 4;
        int minZ = ((arg(context, "z") >> 4) - r) << 4;
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = minX; x < minX + (2 * r + 1) * 16; x++) {
            for (int z = minZ; z < minZ + (2 * r + 1) * 16; z++) {
                class_2818 chunk = level.method_8497(x >> 4, z >> 4);
                for (int y = 1; y < level.method_31600(); y++) {
                    if (!name(chunk.method_8320(pos.method_10103(x, y, z))).endsWith(suffix)) continue;
                    VelvezaChunkGenerator.TerrainSample sample = generator(level).sample(x, z).orElseThrow();
                    reply(context, "under " + x + " " + z + " " + y + " " + name(chunk.method_8320(pos.method_10103(x, y - 1, z))) + " "
                            + sample.terrain() + " " + level.method_23753(pos).method_40230().orElseThrow().method_29177());
                    break;
                }
            }
        }
        return reply(context, "probe under done");
    }

    private static String name(class_2680 state) {
        return class_7923.field_41175.method_10221(state.method_26204()).method_12832();
    }
}
