// Stand-in for Minecraft's ChunkGeneratorSettings (intermediary class_5284): noise settings, with the parts the mod and the stand-in generator read.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;

/** comp_475 default block, comp_476 default fluid, comp_477 noise router, comp_479 sea level, comp_481 aquifers enabled. */
public record class_5284(class_2680 comp_475, class_2680 comp_476, class_6953 comp_477, int comp_479, boolean comp_481) {
    private static final MapCodec<class_2680> DEFAULT_BLOCK = class_2680.field_24734.fieldOf("default_block");
    private static final MapCodec<class_2680> DEFAULT_FLUID = class_2680.field_24734.fieldOf("default_fluid");
    private static final MapCodec<class_6953> ROUTER = class_6953.CODEC.fieldOf("noise_router");
    private static final MapCodec<Integer> SEA_LEVEL = Codec.INT.fieldOf("sea_level");
    private static final MapCodec<Boolean> AQUIFERS = Codec.BOOL.fieldOf("aquifers_enabled");

    /** CODEC: the noise settings JSON; fields this stand-in does not keep are ignored */
    public static final Codec<class_5284> field_24780 = new MapCodec<class_5284>() {
        @Override
        public <T> DataResult<class_5284> decode(DynamicOps<T> ops, Map<String, T> input) {
            return DEFAULT_BLOCK.decode(ops, input).flatMap(block ->
                    DEFAULT_FLUID.decode(ops, input).flatMap(fluid ->
                            ROUTER.decode(ops, input).flatMap(router ->
                                    SEA_LEVEL.decode(ops, input).flatMap(seaLevel ->
                                            AQUIFERS.decode(ops, input).map(aquifers ->
                                                    new class_5284(block, fluid, router, seaLevel, aquifers))))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(class_5284 settings, DynamicOps<T> ops, Map<String, T> output) {
            return DEFAULT_BLOCK.encode(settings.comp_475, ops, output)
                    .flatMap(map -> DEFAULT_FLUID.encode(settings.comp_476, ops, map))
                    .flatMap(map -> ROUTER.encode(settings.comp_477, ops, map))
                    .flatMap(map -> SEA_LEVEL.encode(settings.comp_479, ops, map))
                    .flatMap(map -> AQUIFERS.encode(settings.comp_481, ops, map));
        }
    }.codec();

    /** REGISTRY_CODEC: a reference to registered noise settings */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<class_6880<class_5284>> field_24781 =
            class_5381.method_29749((class_5321) class_5321.method_29180(class_2960.method_60655("minecraft", "worldgen/noise_settings")), field_24780);

    /** hasAquifers */
    public boolean method_33757() {
        return comp_481;
    }

    /** createMissingSettings: stone and air, a zero router, sea level 63, no aquifers */
    public static class_5284 method_44323() {
        return new class_5284(class_2246.field_10340.method_9564(), class_2246.field_10124.method_9564(),
                class_6953.zero(), 63, false);
    }
}
