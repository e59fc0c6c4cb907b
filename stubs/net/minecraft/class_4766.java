// Stand-in for Minecraft's MultiNoiseBiomeSource (intermediary class_4766): biomes chosen by the nearest climate parameters.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

public final class class_4766 extends class_1966 {
    /** A parameter is a [min, max] range, or one number for a range of width zero. */
    private static final Codec<Range> RANGE = Codec.withAlternative(
            Codec.FLOAT.listOf().comapFlatMap(
                    bounds -> bounds.size() == 2 ? DataResult.success(new Range(bounds.get(0), bounds.get(1)))
                            : DataResult.error(() -> "A climate range needs two values: " + bounds),
                    range -> List.of(range.min, range.max)),
            Codec.FLOAT.xmap(value -> new Range(value, value), Range::min));
    /**
     * The game limits offset to 0 through 1; here any float decodes.
     */
    private static final Codec<Parameters> PARAMETERS = RecordCodecBuilder.create(instance -> instance.group(
            RANGE.fieldOf("temperature").forGetter(Parameters::temperature),
            RANGE.fieldOf("humidity").forGetter(Parameters::humidity),
            RANGE.fieldOf("continentalness").forGetter(Parameters::continentalness),
            RANGE.fieldOf("erosion").forGetter(Parameters::erosion),
            RANGE.fieldOf("depth").forGetter(Parameters::depth),
            RANGE.fieldOf("weirdness").forGetter(Parameters::weirdness),
            Codec.FLOAT.fieldOf("offset").forGetter(Parameters::offset)
    ).apply(instance, Parameters::new));
    private static final Codec<Entry> ENTRY = RecordCodecBuilder.create(instance -> instance.group(
            class_1959.field_24677.fieldOf("biome").forGetter(Entry::biome),
            PARAMETERS.fieldOf("parameters").forGetter(Entry::parameters)
    ).apply(instance, Entry::new));
    /**
     * The game rejects an empty list; here it decodes, and method_38109 then returns null.
     */
    private static final MapCodec<List<Entry>> ENTRIES = ENTRY.listOf().fieldOf("biomes");

    /** CODEC: the "biomes" list form of the game's format (the "preset" form is not supported). */
    public static final MapCodec<class_4766> field_24718 = ENTRIES.xmap(class_4766::new, source -> source.entries);

    private final List<Entry> entries;

    private class_4766(List<Entry> entries) {
        this.entries = List.copyOf(entries);
    }

    @Override
    protected MapCodec<? extends class_1966> method_28442() {
        return field_24718;
    }

    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        return entries.stream().map(Entry::biome);
    }

    /** The entry nearest to the sampled point: squared distances outside each range, plus the offset squared. */
    @Override
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 noise) {
        class_6544.class_6553 point = noise.method_40444(x, y, z);
        Entry nearest = null;
        float best = Float.POSITIVE_INFINITY;
        for (Entry entry : entries) {
            Parameters p = entry.parameters;
            float distance = p.temperature.distance(point.comp_112()) + p.humidity.distance(point.comp_113())
                    + p.continentalness.distance(point.comp_114()) + p.erosion.distance(point.comp_115())
                    + p.depth.distance(point.comp_116()) + p.weirdness.distance(point.comp_117())
                    + p.offset * p.offset;
            if (distance < best) {
                best = distance;
                nearest = entry;
            }
        }
        return nearest == null ? null : nearest.biome;
    }

    private record Range(float min, float max) {
        float distance(long value) {
            float v = class_6544.method_38666(value);
            float outside = v < min ? min - v : v > max ? v - max : 0.0F;
            return outside * outside;
        }
    }

    private record Parameters(Range temperature, Range humidity, Range continentalness, Range erosion, Range depth,
            Range weirdness, float offset) {
    }

    private record Entry(class_6880<class_1959> biome, Parameters parameters) {
    }
}
