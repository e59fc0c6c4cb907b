// Stand-in for Lithostitched: its biome injector, which wraps each dimension's biome source at server start.
package dev.worldgen.lithostitched;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.registry.registries.DeferredRegister;
import dev.worldgen.lithostitched.impl.worldgen.biomeinjector.internal.InjectorBiomeSource;

import java.lang.reflect.Field;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1966;
import net.minecraft.class_2794;
import net.minecraft.class_4766;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Before the levels are made, each dimension's generator gets its biome source wrapped in an
 * injector; biomes are injected into the multi-noise source at the root of that source, when there
 * is one.
 */
public final class Lithostitched implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Lithostitched");

    @Override
    public void onInitialize() {
        DeferredRegister<com.mojang.serialization.MapCodec<? extends class_1966>> sources =
                DeferredRegister.create("lithostitched", class_7924.field_41253);
        sources.register("injector", () -> InjectorBiomeSource.CODEC);
        sources.register();
        LifecycleEvent.SERVER_BEFORE_START.register(server -> {
            for (Map.Entry<class_5321<class_5363>, class_5363> stem
                    : server.method_30611().method_30530(class_7924.field_41224).method_29722()) {
                inject(stem.getKey().method_29177().toString(), stem.getValue().comp_1013());
            }
        });
    }

    private static void inject(String dimension, class_2794 generator) {
        class_1966 root = InjectorBiomeSource.getRootSource(generator.method_12098());
        if (root instanceof class_4766) {
            LOGGER.info("Lithostitched's biome injection targets the multi-noise biome source of {} ({} biomes)", dimension,
                    root.method_28443().size());
        } else {
            LOGGER.info("Lithostitched found no multi-noise biome source in {} (root {}); no biomes injected", dimension,
                    root.getClass().getSimpleName());
        }
        try {
            Field biomeSource = class_2794.class.getDeclaredField("field_12761");
            biomeSource.setAccessible(true);
            biomeSource.set(generator, new InjectorBiomeSource(generator.method_12098()));
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Could not wrap the biome source of " + dimension, error);
        }
    }
}
