/*
 * Startup check, enabled by a system property, that confirms the overworld uses the Velveza chunk
 * generator. It also confirms that the chunk map's random state does not carry the dummy noise
 * router. It logs a pass or a failure, then halts the server in every case.
 */
package com.velveza.compat;

import com.velveza.Velveza;
import com.velveza.mixin.accessor.ChunkMapAccessor;
import com.velveza.worldgen.VelvezaChunkGenerator;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5284;
import net.minecraft.class_6953;
import net.minecraft.class_7138;
import net.minecraft.server.MinecraftServer;

public final class VelvezaServerSmoke {

    private static final AtomicBoolean VERIFIED = new AtomicBoolean();

    private VelvezaServerSmoke() {}

    public static void verifyAndStop(MinecraftServer server) {
        // This runs only when the velveza.serverSmoke system property is true, and at most once
        // per JVM.
        if (!Boolean.getBoolean("velveza.serverSmoke") || !VERIFIED.compareAndSet(false, true)) {
            return;
        }

        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null || !(overworld.method_14178().method_12129() instanceof VelvezaChunkGenerator)) {
            Velveza.LOGGER.error("Velveza server smoke failed: Overworld is not using VelvezaChunkGenerator");
            server.method_3747(false);
            return;
        }

        // The random state is read from the chunk map through the accessor, not from the level.
        ChunkMapAccessor chunkMap = (ChunkMapAccessor)overworld.method_14178().field_17254;
        class_7138 actualState = chunkMap.velveza$getRandomState();
        class_6953 actualRouter = actualState.method_42370();
        // Fails if the whole router equals the dummy one, or if just this one component matches,
        // which catches a router that was only partly replaced.
        class_6953 dummyRouter = class_5284.method_44323().comp_477();
        if (actualRouter.equals(dummyRouter) || actualRouter.comp_487().equals(dummyRouter.comp_487())) {
            Velveza.LOGGER.error("Velveza server smoke failed: ChunkMap is using the dummy noise router");
            server.method_3747(false);
            return;
        }

        Velveza.LOGGER.info("Velveza server smoke passed; stopping cleanly");
        // A pass also stops the server, so a smoke run ends without further input.
        server.method_3747(false);
    }
}
