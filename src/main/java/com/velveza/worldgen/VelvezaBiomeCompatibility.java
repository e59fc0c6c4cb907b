/*
 * Hooks optional biome mods into every level stem whose generator is a VelvezaChunkGenerator. For
 * each such stem it tries Biolith and then TerraBlender on the generator's compatibility biome
 * source. When either succeeds, the Velveza biome source refreshes its external biomes and the
 * generator refreshes its features. The number of initialized stems is logged per mod, and with
 * neither mod loaded the method returns before reading any registry.
 */
package com.velveza.worldgen;

import com.velveza.Velveza;

import dev.architectury.platform.Platform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.class_1966;
import net.minecraft.class_2378;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_3754;
import net.minecraft.class_4766;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/** Optional bridges that initialize TerraBlender and Biolith for Velveza level stems. */
public final class VelvezaBiomeCompatibility {
    private static final String TERRABLENDER_LEVEL_UTILS = "terrablender.util.LevelUtils";

    private VelvezaBiomeCompatibility() {
    }

    /** Initializes the installed optional biome mods for every level stem using a Velveza generator. */
    public static void prepareServer(MinecraftServer server) {
        // This check calls the platform directly, without the error guard that
        // VelvezaBiolithCompatibility.isLoaded adds.
        boolean terraBlenderLoaded = Platform.isModLoaded("terrablender");
        boolean biolithLoaded = VelvezaBiolithCompatibility.isLoaded();
        if (!terraBlenderLoaded && !biolithLoaded) {
            return;
        }

        class_5455 registryAccess = server.method_30611();
        class_2378<class_5363> stems =
                registryAccess.method_30530(class_7924.field_41224);
        // The world seed is read once and passed to TerraBlender for every stem.
        long seed = server.method_27728().method_28057().method_28028();
        int terraBlenderInitialized = 0;
        int biolithInitialized = 0;

        for (Map.Entry<class_5321<class_5363>, class_5363> entry : stems.method_29722()) {
            // Stems using any other generator are skipped.
            if (!(entry.getValue().comp_1013() instanceof VelvezaChunkGenerator generator)) {
                continue;
            }

            // Set by either bridge, so a stem where both succeed refreshes only once, after both
            // have run.
            boolean refresh = false;
            if (biolithLoaded
                    && initializeBiolith(entry.getValue().comp_1012(), generator)) {
                biolithInitialized++;
                refresh = true;
            }
            if (terraBlenderLoaded && initializeTerraBlender(
                    registryAccess, entry.getValue().comp_1012(), entry.getKey(), generator, seed)) {
                terraBlenderInitialized++;
                refresh = true;
            }

            if (refresh) {
                generator.velvezaBiomeSource().refreshExternalBiomes();
                generator.refreshVelvezaFeatures();
            }
        }

        if (biolithInitialized > 0) {
            Velveza.LOGGER.info(
                    "Initialized Biolith biome placement for {} Velveza level stem(s)",
                    biolithInitialized);
        }
        if (terraBlenderInitialized > 0) {
            Velveza.LOGGER.info(
                    "Initialized TerraBlender regions for {} Velveza level stem(s)",
                    terraBlenderInitialized);
        }
    }

    private static boolean initializeBiolith(
            class_6880<class_2874> dimensionType, VelvezaChunkGenerator generator) {
        // With no compatibility source or no dimension key, nothing is prepared and prepare
        // reports false.
        class_1966 delegate =
                generator.velvezaBiomeSource().compatibilityBiomeSource().orElse(null);
        class_5321<class_2874> dimensionKey = dimensionType.method_40230().orElse(null);
        return delegate != null
                && VelvezaBiolithCompatibility.prepare(delegate, dimensionKey);
    }

    private static boolean initializeTerraBlender(
            class_5455 registryAccess,
            class_6880<class_2874> dimensionType,
            class_5321<class_5363> stem,
            VelvezaChunkGenerator generator,
            long seed) {
        class_1966 delegate =
                generator.velvezaBiomeSource().compatibilityBiomeSource().orElse(null);
        // Only sources of class_4766 reach TerraBlender. Other sources return false without
        // logging.
        if (!(delegate instanceof class_4766)) {
            return false;
        }
        try {
            // Resolved by reflection so Velveza still loads without TerraBlender. A missing class
            // or a changed signature is logged, not thrown.
            Method initializeBiomes = Class.forName(TERRABLENDER_LEVEL_UTILS)
                    .getMethod(
                            "initializeBiomes", class_5455.class, class_6880.class, class_5321.class,
                            class_2794.class, long.class);
            // Wraps the delegate in a class_3754 built with Velveza's generator settings, to fill
            // initializeBiomes' class_2794 parameter.
            class_3754 bridge = new class_3754(delegate, generator.generatorSettings());
            // initializeBiomes is static, hence the null receiver.
            initializeBiomes.invoke(null, registryAccess, dimensionType, stem, bridge, seed);
            return true;
        } catch (InvocationTargetException error) {
            // Logs the exception thrown inside initializeBiomes, or the wrapper if it has no
            // cause.
            Throwable cause = error.getCause() == null ? error : error.getCause();
            Velveza.LOGGER.error(
                    "TerraBlender could not initialize Velveza's compatibility source", cause);
        } catch (ReflectiveOperationException | LinkageError error) {
            // Unlike the Biolith warnings, these errors are logged every time a stem fails.
            Velveza.LOGGER.error(
                    "Installed TerraBlender API is incompatible with Velveza's optional bridge", error);
        }
        return false;
    }

}
