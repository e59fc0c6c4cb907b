/*
 * Runs after the dedicated server builds its world dimensions from the properties'
 * generator-settings JSON. It reads a "preset" string and a "settings" object from that JSON and
 * resolves them through the preset registry, with the configured default preset as the fallback.
 * It then swaps in a new Velveza generator built from the current one's biome source and settings
 * holder. If resolution throws, the original result is kept and the error is logged.
 */
package com.velveza.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velveza.Velveza;
import com.velveza.config.VelvezaConfig;
import com.velveza.worldgen.VelvezaChunkGenerator;
import com.velveza.worldgen.VelvezaSettings;

import net.minecraft.class_5455;
import net.minecraft.class_7723;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps the generator built from the server properties for a Velveza generator carrying the
 * resolved preset and inline settings.
 */
@Mixin(targets = "net.minecraft.server.dedicated.DedicatedServerProperties$WorldDimensionData")
abstract class DedicatedServerPropertiesMixin {
    /**
     * The generator-settings JSON this record was built from. It is read here but never changed.
     */
    @Shadow @Final private JsonObject comp_459;

    @Inject(method = "create", at = @At("RETURN"), cancellable = true)
    private void velveza$applyGeneratorSettings(class_5455 registryAccess,
            CallbackInfoReturnable<class_7723> callback) {
        class_7723 dimensions = callback.getReturnValue();
        // Only acts when the result already holds a Velveza generator. Other world types pass
        // through unchanged.
        if (!(dimensions.method_45513() instanceof VelvezaChunkGenerator current)) {
            return;
        }
        // Without a loaded preset registry there is nothing to resolve against, so the codec-built
        // generator stays.
        if (Velveza.presets() == null) {
            return;
        }
        // A missing or non-primitive "preset" becomes the empty string. The log line below then
        // reports the configured default name instead, e.g. for {"settings":{}}.
        String requestedPreset = string(comp_459, "preset", "");
        JsonObject inline = object(comp_459, "settings");
        try {
            // Only RuntimeException is caught, so a failing resolve leaves the callback's original
            // dimensions in place.
            VelvezaSettings snapshot = Velveza.presets().resolve(inline, requestedPreset,
                    VelvezaConfig.DEFAULT_PRESET.get());
            // The current generator's method_12098 value and settings holder carry over. Only the
            // settings snapshot is new.
            VelvezaChunkGenerator replacement = new VelvezaChunkGenerator(
                    current.method_12098(), current.generatorSettings(), snapshot);
            // method_45522 rebuilds the dimensions around the replacement generator using the
            // given registries.
            callback.setReturnValue(dimensions.method_45522(registryAccess, replacement));
            Velveza.LOGGER.info("Dedicated server selected Velveza preset '{}'{}",
                    requestedPreset.isBlank() ? VelvezaConfig.DEFAULT_PRESET.get() : requestedPreset,
                    (inline != null && !inline.isEmpty()) ? " with inline settings" : "");
        } catch (RuntimeException error) {
            Velveza.LOGGER.error("Invalid Velveza generator-settings {}; using the preset codec snapshot",
                    comp_459, error);
        }
    }

    /**
     * Returns null when the key is absent or not a JSON object, so "settings":"x" yields null.
     */
    private static JsonObject object(JsonObject parent, String name) {
        JsonElement value = parent.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /**
     * Any JSON primitive is read as a string, so "preset":5 yields "5". Absent keys, JSON null,
     * arrays and objects all return the fallback.
     */
    private static String string(JsonObject parent, String name, String fallback) {
        JsonElement value = parent.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }
}
