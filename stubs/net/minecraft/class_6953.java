// Stand-in for Minecraft's NoiseRouter (intermediary class_6953): the density functions of noise settings, kept as their data.
package net.minecraft;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

/** comp_487 is the router's final density, read from "final_density"; the other functions are not kept. */
public record class_6953(class_6910 comp_487) {
    static final Codec<class_6953> CODEC = Codec.PASSTHROUGH
            .xmap(class_6953::fromData, Density::toData)
            .fieldOf("final_density")
            .codec()
            .xmap(class_6953::new, class_6953::comp_487);

    /** The router of the missing settings: a constant zero. */
    static class_6953 zero() {
        return new class_6953(new Density(JsonOps.INSTANCE.createNumeric(0.0)));
    }

    private static class_6910 fromData(Dynamic<?> data) {
        return new Density(data.convert(JsonOps.INSTANCE).getValue());
    }

    // A density function as the JSON that defines it, so two functions are equal when their data is.
    record Density(JsonElement json) implements class_6910 {
        static Dynamic<?> toData(class_6910 function) {
            if (!(function instanceof Density density)) {
                throw new IllegalArgumentException("Not a data density function: " + function);
            }
            return new Dynamic<>(JsonOps.INSTANCE, density.json);
        }
    }
}
