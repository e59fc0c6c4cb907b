/*
 * Provides a loader-independent event bus for add-ons, with one listener channel per event kind.
 * Add-ons subscribe through the on* methods and keep the returned Subscription to unregister
 * later. Generation code builds an event, passes it to post, and reads the result back from the
 * same object, because post returns its argument after every listener has run. Mutable events such
 * as TerrainEvent, BiomeEvent, GeologyEvent, LayerEvent and FeatureEvent let listeners change the
 * outcome, and each listener sees the changes made by the ones before it.
 */
package com.velveza.api;

import com.velveza.Velveza;
import com.velveza.worldgen.VelvezaSettings;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

/** Loader-independent add-on API. */
public final class VelvezaApi {
    public static final int API_VERSION = 1;
    /**
     * Each channel is static, so listeners registered here are shared by every caller in the
     * process.
     */
    private static final Channel<TerrainEvent> TERRAIN = new Channel<>();
    private static final Channel<SurfaceEvent> SURFACES = new Channel<>();
    private static final Channel<BiomeEvent> BIOMES = new Channel<>();
    private static final Channel<FeatureEvent> FEATURES = new Channel<>();
    private static final Channel<GeologyEvent> GEOLOGY = new Channel<>();
    private static final Channel<LayerEvent> LAYERS = new Channel<>();
    private static final Channel<ColumnDecoratorEvent> COLUMN_DECORATORS = new Channel<>();

    private VelvezaApi() {
    }

    /**
     * Closing the returned Subscription removes this listener again; the same holds for every on*
     * method below.
     */
    public static Subscription onTerrain(Consumer<TerrainEvent> listener) {
        return TERRAIN.add(listener);
    }

    public static Subscription onSurface(Consumer<SurfaceEvent> listener) {
        return SURFACES.add(listener);
    }

    public static Subscription onBiome(Consumer<BiomeEvent> listener) {
        return BIOMES.add(listener);
    }

    public static Subscription onFeature(Consumer<FeatureEvent> listener) {
        return FEATURES.add(listener);
    }

    public static Subscription onGeology(Consumer<GeologyEvent> listener) {
        return GEOLOGY.add(listener);
    }

    public static Subscription onLayer(Consumer<LayerEvent> listener) {
        return LAYERS.add(listener);
    }

    public static Subscription onColumnDecorator(Consumer<ColumnDecoratorEvent> listener) {
        return COLUMN_DECORATORS.add(listener);
    }

    /**
     * Returns the same event it was given, so the caller reads any height a listener set from this
     * return value.
     */
    public static TerrainEvent post(TerrainEvent event) {
        TERRAIN.post(event);
        return event;
    }

    public static SurfaceEvent post(SurfaceEvent event) {
        SURFACES.post(event);
        return event;
    }

    public static BiomeEvent post(BiomeEvent event) {
        BIOMES.post(event);
        return event;
    }

    public static FeatureEvent post(FeatureEvent event) {
        FEATURES.post(event);
        return event;
    }

    public static GeologyEvent post(GeologyEvent event) {
        GEOLOGY.post(event);
        return event;
    }

    public static LayerEvent post(LayerEvent event) {
        LAYERS.post(event);
        return event;
    }

    /**
     * Runs a layer value through the layer listeners and returns the final value. For example,
     * applyLayer("a", 3, 4, 0.5f) returns 0.5f with no listeners, and 1.0f when a single listener
     * calls setValue(value() * 2).
     */
    public static float applyLayer(String layer, int x, int z, float value) {
        // With no listeners the input is returned directly, so no LayerEvent is allocated on this
        // per-column path.
        if (LAYERS.isEmpty()) return value;
        return post(new LayerEvent(layer, x, z, value)).value();
    }

    public static ColumnDecoratorEvent post(ColumnDecoratorEvent event) {
        COLUMN_DECORATORS.post(event);
        return event;
    }

    /**
     * Narrows close() so that it throws no checked exception, which lets callers use it in
     * try-with-resources without a catch block.
     */
    public interface Subscription extends AutoCloseable {
        @Override
        void close();
    }

    /** Mutable in place so all listeners observe the same updated value. */
    public static final class TerrainEvent {
        private final long seed;
        private final int x;
        private final int z;
        private final String terrain;
        private final String climate;
        private final VelvezaSettings settings;
        /**
         * Height is the only mutable field. Listeners run in registration order, and each one
         * reads the height left by the previous one.
         */
        private int height;

        public TerrainEvent(long seed, int x, int z, int height, String terrain, String climate, VelvezaSettings settings) {
            this.seed = seed;
            this.x = x;
            this.z = z;
            this.height = height;
            this.terrain = terrain;
            this.climate = climate;
            this.settings = settings;
        }

        public long seed() {
            return seed;
        }

        public int x() {
            return x;
        }

        public int z() {
            return z;
        }

        public int height() {
            return height;
        }

        public String terrain() {
            return terrain;
        }

        public String climate() {
            return climate;
        }

        public VelvezaSettings settings() {
            return settings;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Carries data for listeners only; it has no fields that a listener can set.
     */
    public record SurfaceEvent(class_2791 chunk, int x, int z, int surfaceY, String terrain) {
    }

    public static final class BiomeEvent {
        private final long seed;
        private final class_2338 position;
        private class_6880<class_1959> biome;

        public BiomeEvent(long seed, class_2338 position, class_6880<class_1959> biome) {
            this.seed = seed;
            // The event stores the result of method_10062 on the position, rather than the
            // reference the caller passed in.
            this.position = position.method_10062();
            this.biome = Objects.requireNonNull(biome, "biome");
        }

        public long seed() {
            return seed;
        }

        public class_2338 position() {
            return position;
        }

        public class_6880<class_1959> biome() {
            return biome;
        }

        /**
         * Null is rejected here, as in the constructor, so biome() never returns null.
         */
        public void setBiome(class_6880<class_1959> biome) {
            this.biome = Objects.requireNonNull(biome, "biome");
        }
    }

    public static final class FeatureEvent {
        private final class_2960 feature;
        private final class_2338 origin;
        /**
         * Once cancel() is called the flag stays true, because no method resets it; the poster
         * checks cancelled() after post returns.
         */
        private boolean cancelled;

        public FeatureEvent(class_2960 feature, class_2338 origin) {
            this.feature = feature;
            this.origin = origin.method_10062();
        }

        public class_2960 feature() {
            return feature;
        }

        public class_2338 origin() {
            return origin;
        }

        public boolean cancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    public static final class GeologyEvent {
        private final class_2338 position;
        private class_2680 state;

        public GeologyEvent(class_2338 position, class_2680 state) {
            this.position = position.method_10062();
            this.state = state;
        }

        public class_2338 position() {
            return position;
        }

        public class_2680 state() {
            return state;
        }

        /**
         * Listeners cannot set a null state, because null is rejected with a NullPointerException.
         */
        public void setState(class_2680 state) {
            this.state = Objects.requireNonNull(state, "state");
        }
    }

    /**
     * Value is the mutable field, and it is passed through listeners in the same way as
     * TerrainEvent's height.
     */
    public static final class LayerEvent {
        private final String layer;
        private final int x;
        private final int z;
        private float value;

        public LayerEvent(String layer, int x, int z, float value) {
            this.layer = layer;
            this.x = x;
            this.z = z;
            this.value = value;
        }

        public String layer() {
            return layer;
        }

        public int x() {
            return x;
        }

        public int z() {
            return z;
        }

        public float value() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    /**
     * Like SurfaceEvent, this is read-only data, without the terrain name.
     */
    public record ColumnDecoratorEvent(class_2791 chunk, int x, int z, int surfaceY) {
    }

    /**
     * Holds one listener list per event kind. Removal works by identity through the lambda
     * returned from add.
     */
    private static final class Channel<T> {
        /**
         * A copy-on-write list lets a listener subscribe or unsubscribe while post is iterating;
         * that iteration keeps the snapshot taken when it began.
         */
        private final CopyOnWriteArrayList<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

        /**
         * Adding the same listener twice registers it twice, and each Subscription's close removes
         * only one occurrence. Closing a Subscription a second time removes nothing unless a
         * duplicate is still present.
         */
        private Subscription add(Consumer<T> listener) {
            Objects.requireNonNull(listener, "listener");
            listeners.add(listener);
            return () -> listeners.remove(listener);
        }

        /**
         * A RuntimeException from one listener is logged, and the remaining listeners still run.
         * Errors that are not RuntimeExceptions propagate to the poster.
         */
        private void post(T event) {
            for (Consumer<T> listener : listeners) {
                try {
                    listener.accept(event);
                } catch (RuntimeException error) {
                    Velveza.LOGGER.error("Velveza API listener failed for {}", event.getClass().getSimpleName(), error);
                }
            }
        }

        /**
         * Lets applyLayer skip building an event when nothing is subscribed.
         */
        private boolean isEmpty() {
            return listeners.isEmpty();
        }
    }
}
