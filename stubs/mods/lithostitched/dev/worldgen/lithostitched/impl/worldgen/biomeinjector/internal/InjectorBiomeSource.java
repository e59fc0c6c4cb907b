// Stand-in for Lithostitched's InjectorBiomeSource: a biome source wrapping another, whose biomes it hands on.
package dev.worldgen.lithostitched.impl.worldgen.biomeinjector.internal;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_6544;
import net.minecraft.class_6880;

public class InjectorBiomeSource extends class_1966 {
    private static final MapCodec<class_1966> WRAPPED = class_1966.field_24713.fieldOf("biome_source");
    /** lithostitched:injector: {"biome_source": the wrapped source} */
    public static final MapCodec<InjectorBiomeSource> CODEC = WRAPPED.xmap(InjectorBiomeSource::new, source -> source.delegate);

    private final class_1966 delegate;

    public InjectorBiomeSource(class_1966 delegate) {
        this.delegate = delegate;
    }

    /** The source under every injector wrapping it. */
    public static class_1966 getRootSource(class_1966 source) {
        return source instanceof InjectorBiomeSource injector ? getRootSource(injector.delegate) : source;
    }

    @Override
    protected MapCodec<? extends class_1966> method_28442() {
        return CODEC;
    }

    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        return delegate.method_28443().stream();
    }

    @Override
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 noise) {
        return delegate.method_38109(x, y, z, noise);
    }
}
