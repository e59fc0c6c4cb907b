/*
 * Feeds Velveza's river hydrology into Streams Reflowing when the configured mode is complement.
 * For each level it builds two dynamic proxies that implement Streams' classifier and orientation
 * interfaces and forward calls to the level's VelvezaWorldContext. These adapters sit in a weak
 * map keyed by level and are rebuilt when the context object changes. For each chunk it encodes a
 * 16x16 byte grid of flow angles, caches it, writes it into Streams' own static grid cache by
 * reflection and sends it to a player as a Streams payload. A thread-local stack records which
 * placed feature is running, so Streams terrain hooks can be suppressed outside its river_flow
 * feature.
 */
package com.velveza.compat;

import com.velveza.Velveza;
import com.velveza.config.VelvezaConfig;
import com.velveza.engine.tile.chunk.ChunkReader;
import com.velveza.worldgen.VelvezaChunkGenerator;
import com.velveza.worldgen.VelvezaWorldContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6796;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Optional integration with Streams Reflowing's river flow fields and client payloads.
 */
public final class VelvezaStreamsReflowingCompatibility {
    /**
     * Namespace shared by the terrain feature ids and by the river_flow id that beginFeature
     * matches.
     */
    private static final String NAMESPACE = "streamsreflowing";
    /**
     * Paths of the configured features that complement mode suppresses, so that Velveza keeps the
     * river terrain.
     */
    private static final Set<String> TERRAIN_FEATURES = Set.of(
        "river_carver",
        "stream_vegetation",
        "water_skin",
        "snow_cleanup"
    );
    /**
     * Binary names of the nested interfaces the two proxies implement. They are loaded without
     * initialisation, and if either is absent createAdapters returns null, so no adapters exist.
     */
    private static final String BIOME_CLASS_CONTRACT =
        "dev.streamsreflowing.core.river.RiverFlowField$BiomeClass";
    private static final String ORIENTATION_CONTRACT =
        "dev.streamsreflowing.core.river.RiverFlowField$OrientationField";
    /**
     * Streams class whose static CACHE and ORDER fields networkBridge reads by reflection.
     */
    private static final String FLOW_GRID_CLASS = "dev.streamsreflowing.flow.StreamFlowGrid";
    /**
     * Payload type built through its (int, int, byte[]) constructor for each sent grid.
     */
    private static final String FLOW_PAYLOAD_CLASS =
        "dev.streamsreflowing.neoforge.net.StreamFlowNet$FlowGridPayload";
    /**
     * Side length of a grid, one byte per column of a 16-block chunk, giving 256 entries indexed x
     * + z*16.
     */
    private static final int FLOW_GRID_SIZE = 16;
    /**
     * Upper bound on entries, both in each level's FlowGridCache and in Streams' cache after
     * install.
     */
    private static final int MAX_CACHED_FLOW_GRIDS = 4096;
    /**
     * Marker for columns with no finite flow angle. encodeFlowRadians never produces it, because
     * its output stays in 0..254.
     */
    private static final byte NO_FLOW = (byte) -1;
    /**
     * Returned by directFlowDirection when the adapters are not Velveza proxies, telling the
     * caller to keep its own result. It is distinct from -1, which means a Velveza column with no
     * flow.
     */
    public static final int NO_DIRECTION_OVERRIDE = Integer.MIN_VALUE;

    /**
     * XORed into the flow store seed in complement mode, so the seed handed back differs from the
     * one used in any other mode.
     */
    private static final long FLOW_CACHE_VERSION = 0x54455252414E4F03L;

    /**
     * Adapters per level. Weak keys let an unloaded level be collected, and every access
     * synchronizes on the map itself because WeakHashMap is not thread-safe.
     */
    private static final Map<class_3218, FlowAdapters> FLOW_ADAPTERS = new WeakHashMap<>();
    /**
     * Per-thread stack of open feature scopes, where true marks the river_flow feature.
     * beginFeature and endFeature must be called in matched pairs on the same thread.
     */
    private static final ThreadLocal<ArrayDeque<Boolean>> FEATURE_SCOPES =
        ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Once-only flags, so each info or warning message is logged at most once per run.
     */
    private static final AtomicBoolean COMPLEMENT_LOGGED = new AtomicBoolean();
    private static final AtomicBoolean FLOW_ADAPTER_LOGGED = new AtomicBoolean();
    private static final AtomicBoolean NETWORK_BRIDGE_WARNING_LOGGED = new AtomicBoolean();
    private static final AtomicBoolean SMOKE_PACKET_LOGGED = new AtomicBoolean();
    /**
     * Set once resolution has been attempted, whether or not it succeeded, so a failed lookup is
     * never retried and networkBridge stays null.
     */
    private static volatile boolean networkBridgeResolved;
    private static volatile StreamsNetworkBridge networkBridge;

    private VelvezaStreamsReflowingCompatibility() {
    }

    /**
     * True only in complement mode, and only when the id that field_41144 gives for comp_332() is
     * one of TERRAIN_FEATURES in the streamsreflowing namespace.
     */
    public static boolean suppressesTerrainFeature(class_2975<?, ?> configured) {
        if (!isComplementMode()) {
            return false;
        }

        class_2960 id = class_7923.field_41144.method_10221(configured.comp_332());
        if (!isTerrainFeatureId(id)) {
            return false;
        }

        if (COMPLEMENT_LOGGED.compareAndSet(false, true)) {
            Velveza.LOGGER.info(
                "Streams Reflowing complement mode: keeping Velveza river terrain and enabling Streams currents"
            );
        }
        return true;
    }

    /**
     * Null-safe match. For example, streamsreflowing:water_skin matches, while
     * streamsreflowing:river_flow does not, and neither does river_carver under another namespace.
     */
    static boolean isTerrainFeatureId(class_2960 id) {
        return id != null
            && id.method_12836().equals(NAMESPACE)
            && TERRAIN_FEATURES.contains(id.method_12832());
    }

    /**
     * Null when complement mode is off, when the level's generator is not Velveza's, when it has
     * no world context yet, or when the Streams interfaces cannot be loaded.
     */
    public static Object classifierFor(class_3218 level) {
        FlowAdapters adapters = adaptersFor(level);
        return adapters == null ? null : adapters.classifier();
    }

    public static Object orientationFor(class_3218 level) {
        FlowAdapters adapters = adaptersFor(level);
        return adapters == null ? null : adapters.orientation();
    }

    /**
     * True only when both objects are proxies built here, with the matching kinds and the same
     * world context.
     */
    public static boolean handlesFlowAdapters(Object classifier, Object orientation) {
        return contextFor(classifier, orientation) != null;
    }

    /**
     * Snaps the Velveza flow angle to one of eight 45-degree directions. It returns -1 for a
     * column with no finite angle and NO_DIRECTION_OVERRIDE for foreign adapters.
     */
    public static int directFlowDirection(
        Object classifier,
        Object orientation,
        int blockX,
        int blockZ
    ) {
        VelvezaWorldContext context = contextFor(classifier, orientation);
        if (context == null) {
            return NO_DIRECTION_OVERRIDE;
        }

        double radians = context.riverFlowRadians(blockX, blockZ);
        return Double.isFinite(radians) ? directionIndex(radians) : -1;
    }

    /**
     * Raw-angle variant that returns NaN for foreign adapters, so callers cannot tell that case
     * apart from a NaN angle returned by the context itself.
     */
    public static double directFlowRadians(
        Object classifier,
        Object orientation,
        int blockX,
        int blockZ
    ) {
        VelvezaWorldContext context = contextFor(classifier, orientation);
        return context == null ? Double.NaN : context.riverFlowRadians(blockX, blockZ);
    }

    /**
     * Divides by pi/4, rounds to the nearest octant and wraps into 0..7. For example, 3pi/4 gives
     * 3, -pi/4 gives -1 which floorMod maps to 7, and 15pi/8 rounds to 8 which maps to 0.
     */
    static int directionIndex(double radians) {
        return Math.floorMod((int) Math.round(radians / (Math.PI / 4.0D)), 8);
    }

    /**
     * Returns true when Velveza has taken over this chunk's flow: the grid was installed into
     * Streams' cache and, if non-empty, sent to the player. Every false return means Streams
     * should use its own fallback.
     */
    public static boolean sendDirectFlowGrid(
        class_3218 level,
        class_1923 chunk,
        class_3222 player
    ) {
        if (!usesVelvezaComplement(level)) {
            return false;
        }

        FlowAdapters adapters = adaptersFor(level);
        if (adapters == null) {
            return false;
        }

        // The same key is used in the local cache and in Streams' cache, which lets forget remove
        // a level's entries from Streams' cache using the local keys.
        long key = chunkKey(chunk.field_9181, chunk.field_9180);
        byte[] grid;
        try {
            // On a miss the grid is built while the cache's lock is held, so concurrent requests
            // for this level wait while one grid is computed.
            grid = adapters.flowGrids().getOrBuild(
                key,
                () -> buildFlowGrid(adapters.context(), chunk.field_9181, chunk.field_9180)
            );
        } catch (RuntimeException error) {
            // A failed build is not cached, because the put happens only after the factory
            // returns, so the next request for this chunk tries again.
            Velveza.LOGGER.warn(
                "Could not calculate the Velveza current grid for chunk [{}, {}]; using Streams fallback",
                chunk.field_9181,
                chunk.field_9180,
                error
            );
            return false;
        }

        StreamsNetworkBridge bridge = networkBridge();
        if (bridge == null) {
            return false;
        }

        try {
            // An empty grid is still installed before the early return, leaving a zero-length
            // entry for a chunk with no flow, and nothing is sent.
            bridge.install(key, grid);
            if (grid.length == 0) {
                return true;
            }

            bridge.send(player, chunk.field_9181, chunk.field_9180, grid);

            // Logs once, and only when the system property velveza.clientSmoke.hydrology is true.
            if (
                Boolean.getBoolean("velveza.clientSmoke.hydrology")
                    && SMOKE_PACKET_LOGGED.compareAndSet(false, true)
            ) {
                Velveza.LOGGER.info(
                    "Velveza hydrology smoke sent native Streams flow payload for chunk [{}, {}]",
                    chunk.field_9181,
                    chunk.field_9180
                );
            }
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            // Shares its once-only flag with bridge resolution, so at most one of these two
            // warnings appears per run.
            if (NETWORK_BRIDGE_WARNING_LOGGED.compareAndSet(false, true)) {
                Velveza.LOGGER.warn(
                    "Could not send a direct Velveza current grid; Streams Reflowing will use its fallback",
                    error
                );
            }
            return false;
        }
    }

    /**
     * Maps an angle into 0..254 with 255 steps per full turn. The remainder is shifted into [0,
     * 2pi), scaled and rounded, and a result of 255 (angles just below 2pi) wraps to 0. For
     * example, pi gives round(127.5)=128, and -pi/2 becomes 3pi/2, giving round(191.25)=191.
     */
    static byte encodeFlowRadians(double radians) {
        double normalized = radians % (Math.PI * 2.0D);
        if (normalized < 0.0D) {
            normalized += Math.PI * 2.0D;
        }
        int encoded = (int) Math.round(normalized / (Math.PI * 2.0D) * 255.0D);
        if (encoded >= 255) {
            encoded -= 255;
        }
        return (byte) encoded;
    }

    /**
     * Wraps the payload in a class_2658 so it can be handed to the player's connection.
     */
    static class_2658 directPayloadPacket(class_8710 payload) {
        return new class_2658(payload);
    }

    /**
     * Samples the flow angle for every column of the chunk through one chunk reader, which is
     * closed afterwards. Returns an empty array when no column has a finite angle, so callers can
     * skip sending.
     */
    static byte[] buildFlowGrid(VelvezaWorldContext context, int chunkX, int chunkZ) {
        byte[] grid = new byte[FLOW_GRID_SIZE * FLOW_GRID_SIZE];
        Arrays.fill(grid, NO_FLOW);
        boolean hasFlow = false;

        // Block coordinates of the chunk's corner; for example, chunk -2 starts at block -32.
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        try (ChunkReader reader = context.openChunk(chunkX, chunkZ)) {
            for (int localZ = 0; localZ < FLOW_GRID_SIZE; localZ++) {
                for (int localX = 0; localX < FLOW_GRID_SIZE; localX++) {
                    double radians = context.riverFlowRadians(reader, minX + localX, minZ + localZ);
                    if (Double.isFinite(radians)) {
                        // Rows run along z, so column (3, 2) lands at index 3 + 32 = 35.
                        grid[localX + (localZ << 4)] = encodeFlowRadians(radians);
                        hasFlow = true;
                    }
                }
            }
        }

        return hasFlow ? grid : new byte[0];
    }

    /**
     * Pushes one scope per placed feature. The scope is true only when the optional key from
     * comp_334() has the id streamsreflowing:river_flow, and false when there is no key.
     */
    public static void beginFeature(class_6796 feature) {
        class_2960 configuredId = feature.comp_334().method_40230()
            .map(key -> key.method_29177())
            .orElse(null);
        boolean riverFlow = configuredId != null
            && configuredId.method_12836().equals(NAMESPACE)
            && configuredId.method_12832().equals("river_flow");
        FEATURE_SCOPES.get().push(riverFlow);
    }

    /**
     * Pops the innermost scope and tolerates an unmatched call. Once the stack is empty it drops
     * the thread-local, so idle threads hold no deque.
     */
    public static void endFeature() {
        ArrayDeque<Boolean> scopes = FEATURE_SCOPES.get();
        if (!scopes.isEmpty()) {
            scopes.pop();
        }
        if (scopes.isEmpty()) {
            FEATURE_SCOPES.remove();
        }
    }

    /**
     * True in complement mode only inside a scope whose innermost feature is not river_flow.
     * Outside any scope, the Streams hooks still run.
     */
    public static boolean suppressesStreamsTerrainHooks() {
        if (!isComplementMode()) {
            return false;
        }
        ArrayDeque<Boolean> scopes = FEATURE_SCOPES.get();
        return !scopes.isEmpty() && !scopes.peek();
    }

    public static boolean usesVelvezaComplement(class_3218 level) {
        return isComplementMode()
            && level.method_14178().method_12129() instanceof VelvezaChunkGenerator;
    }

    /**
     * Whether Streams Reflowing's prefetch should be skipped because the overworld is
     * generated by Velveza in complement mode.
     */
    public static boolean skipsStreamsPrefetch(MinecraftServer server) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        return overworld != null && usesVelvezaComplement(overworld);
    }

    /**
     * Drops the level's adapters and, if the bridge was already resolved, removes their grid keys
     * from Streams' cache. It reads the field directly, so it never triggers resolution, and it
     * touches Streams' cache only after releasing the map lock.
     */
    public static void forget(class_3218 level) {
        FlowAdapters removed;
        synchronized (FLOW_ADAPTERS) {
            removed = FLOW_ADAPTERS.remove(level);
        }
        StreamsNetworkBridge bridge = networkBridge;
        if (removed != null && bridge != null) {
            bridge.remove(removed.flowGrids().keys());
        }
    }

    public static long versionFlowStoreSeed(long seed) {
        return isComplementMode() ? seed ^ FLOW_CACHE_VERSION : seed;
    }

    static boolean isComplementMode() {
        return VelvezaConfig.STREAMS_REFLOWING_MODE.get()
            == VelvezaConfig.StreamsReflowingMode.COMPLEMENT;
    }

    /**
     * Returns the stored adapters when they were built for the generator's current context object.
     * Otherwise it builds new ones under the map lock, replacing the old entry together with its
     * grid cache.
     */
    private static FlowAdapters adaptersFor(class_3218 level) {
        if (
            !isComplementMode()
                || !(level.method_14178().method_12129() instanceof VelvezaChunkGenerator generator)
        ) {
            return null;
        }

        VelvezaWorldContext context = generator.worldContext().orElse(null);
        if (context == null) {
            return null;
        }

        synchronized (FLOW_ADAPTERS) {
            FlowAdapters current = FLOW_ADAPTERS.get(level);
            if (current != null && current.context() == context) {
                return current;
            }

            FlowAdapters created = createAdapters(context);
            // On failure the old entry is left in place and null is returned, so creation is
            // retried on the next call.
            if (created != null) {
                FLOW_ADAPTERS.put(level, created);
                if (FLOW_ADAPTER_LOGGED.compareAndSet(false, true)) {
                    Velveza.LOGGER.info(
                        "Streams Reflowing currents now follow Velveza river trunks, tributaries and outlets"
                    );
                }
            }
            return created;
        }
    }

    /**
     * Loads the two Streams interfaces through Velveza's class loader without initialising them,
     * then builds one proxy per interface, defined in that interface's own loader.
     */
    private static FlowAdapters createAdapters(VelvezaWorldContext context) {
        try {
            ClassLoader loader = VelvezaStreamsReflowingCompatibility.class.getClassLoader();
            Class<?> biomeClass = Class.forName(BIOME_CLASS_CONTRACT, false, loader);
            Class<?> orientation = Class.forName(ORIENTATION_CONTRACT, false, loader);
            Object classifierProxy = Proxy.newProxyInstance(
                biomeClass.getClassLoader(),
                new Class<?>[] {biomeClass},
                new FlowAdapterHandler(context, AdapterKind.CLASSIFIER)
            );
            Object orientationProxy = Proxy.newProxyInstance(
                orientation.getClassLoader(),
                new Class<?>[] {orientation},
                new FlowAdapterHandler(context, AdapterKind.ORIENTATION)
            );
            return new FlowAdapters(context, classifierProxy, orientationProxy, new FlowGridCache());
        } catch (ClassNotFoundException | LinkageError error) {
            Velveza.LOGGER.debug(
                "Streams Reflowing flow-field contracts are unavailable",
                error
            );
            return null;
        }
    }

    /**
     * Both proxies must resolve to the same context, so a pair mixed from different levels yields
     * null.
     */
    private static VelvezaWorldContext contextFor(Object classifier, Object orientation) {
        VelvezaWorldContext classifierContext = contextFor(classifier, AdapterKind.CLASSIFIER);
        VelvezaWorldContext orientationContext =
            contextFor(orientation, AdapterKind.ORIENTATION);
        return classifierContext != null && classifierContext == orientationContext
            ? classifierContext
            : null;
    }

    /**
     * Non-proxies, proxies with another handler, and proxies of the wrong kind all yield null.
     */
    private static VelvezaWorldContext contextFor(Object proxy, AdapterKind expectedKind) {
        if (proxy == null || !Proxy.isProxyClass(proxy.getClass())) {
            return null;
        }
        try {
            InvocationHandler handler = Proxy.getInvocationHandler(proxy);
            return handler instanceof FlowAdapterHandler adapter && adapter.kind == expectedKind
                ? adapter.context
                : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Double-checked lazy resolution. The volatile flag is set in finally, after networkBridge is
     * assigned, so a thread that sees the flag also sees the bridge.
     */
    private static StreamsNetworkBridge networkBridge() {
        if (networkBridgeResolved) {
            return networkBridge;
        }

        synchronized (VelvezaStreamsReflowingCompatibility.class) {
            if (networkBridgeResolved) {
                return networkBridge;
            }

            try {
                ClassLoader loader = VelvezaStreamsReflowingCompatibility.class.getClassLoader();
                // Initialising the class here makes sure its static CACHE and ORDER fields are set
                // before they are read.
                Class<?> gridClass = Class.forName(FLOW_GRID_CLASS, true, loader);
                Field cacheField = gridClass.getDeclaredField("CACHE");
                Field orderField = gridClass.getDeclaredField("ORDER");
                if (
                    !cacheField.trySetAccessible()
                        || !orderField.trySetAccessible()
                ) {
                    throw new IllegalAccessException("Streams flow-grid cache is inaccessible");
                }
                @SuppressWarnings("unchecked")
                Map<Long, byte[]> cache = (Map<Long, byte[]>) cacheField.get(null);
                @SuppressWarnings("unchecked")
                Queue<Long> order = (Queue<Long>) orderField.get(null);

                Class<?> payloadClass = Class.forName(FLOW_PAYLOAD_CLASS, true, loader);
                Constructor<?> payloadConstructor = payloadClass.getConstructor(
                    int.class,
                    int.class,
                    byte[].class
                );
                networkBridge = new StreamsNetworkBridge(cache, order, payloadConstructor);
            } catch (ReflectiveOperationException | LinkageError | ClassCastException error) {
                if (NETWORK_BRIDGE_WARNING_LOGGED.compareAndSet(false, true)) {
                    Velveza.LOGGER.warn(
                        "Streams Reflowing direct-current bridge is unavailable; its native fallback remains active",
                        error
                    );
                }
            } finally {
                networkBridgeResolved = true;
            }
            return networkBridge;
        }
    }

    /**
     * Packs x into the high 32 bits and z, masked to prevent sign extension, into the low 32 bits.
     * For example, (1, -1) gives 0x00000001FFFFFFFF.
     */
    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    private enum AdapterKind {
        CLASSIFIER,
        ORIENTATION
    }

    /**
     * Handles every call on both proxies. classify and sample forward their two Integer arguments
     * to the context whatever the kind, and the Object methods use identity, so each proxy equals
     * only itself. Any other method throws UnsupportedOperationException.
     */
    private static final class FlowAdapterHandler implements InvocationHandler {
        private final VelvezaWorldContext context;
        private final AdapterKind kind;

        private FlowAdapterHandler(VelvezaWorldContext context, AdapterKind kind) {
            this.context = context;
            this.kind = kind;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] arguments) {
            return switch (method.getName()) {
                case "classify" -> context.hydrologyClass(
                    (Integer) arguments[0],
                    (Integer) arguments[1]
                );
                case "sample" -> context.riverFlowPotential(
                    (Integer) arguments[0],
                    (Integer) arguments[1]
                );
                case "toString" -> kind == AdapterKind.CLASSIFIER
                    ? "Velveza river classifier"
                    : "Velveza downstream orientation";
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == arguments[0];
                default -> throw new UnsupportedOperationException(method.toString());
            };
        }
    }

    /**
     * Everything built for one level. adaptersFor compares its context by identity to detect a
     * replaced world context.
     */
    private record FlowAdapters(
        VelvezaWorldContext context,
        Object classifier,
        Object orientation,
        FlowGridCache flowGrids
    ) {
    }

    /**
     * Access-ordered LinkedHashMap, so the iterator's first key is the least recently used grid,
     * and that grid is evicted once the size passes MAX_CACHED_FLOW_GRIDS.
     */
    private static final class FlowGridCache {
        private final LinkedHashMap<Long, byte[]> grids =
            new LinkedHashMap<>(256, 0.75F, true);

        private synchronized byte[] getOrBuild(long key, Supplier<byte[]> factory) {
            byte[] existing = grids.get(key);
            if (existing != null) {
                return existing;
            }

            byte[] created = factory.get();
            grids.put(key, created);
            while (grids.size() > MAX_CACHED_FLOW_GRIDS) {
                Long eldest = grids.keySet().iterator().next();
                grids.remove(eldest);
            }
            return created;
        }

        /**
         * Returns a snapshot taken under the lock, so forget can iterate it after the lock is
         * released.
         */
        private synchronized Set<Long> keys() {
            return Set.copyOf(grids.keySet());
        }
    }

    /**
     * Wraps Streams' own static cache and its insertion queue, both read by reflection. install
     * bounds that cache by evicting the oldest queued keys.
     */
    private record StreamsNetworkBridge(
        Map<Long, byte[]> cache,
        Queue<Long> order,
        Constructor<?> payloadConstructor
    ) {
        /**
         * Only new keys are queued, so replacing a chunk's grid keeps its original eviction
         * position. Eviction stops if the queue runs dry before the map is back under the limit.
         */
        private void install(long key, byte[] grid) {
            if (cache.put(key, grid) == null) {
                order.add(key);
            }
            while (cache.size() > MAX_CACHED_FLOW_GRIDS) {
                Long eldest = order.poll();
                if (eldest == null) {
                    break;
                }
                cache.remove(eldest);
            }
        }

        private void send(class_3222 player, int chunkX, int chunkZ, byte[] grid)
            throws ReflectiveOperationException {
            // Builds the Streams payload reflectively and sends it through the player's
            // field_13987, wrapped by directPayloadPacket.
            Object payload = payloadConstructor.newInstance(chunkX, chunkZ, grid);
            player.field_13987.method_14364(
                VelvezaStreamsReflowingCompatibility.directPayloadPacket(
                    (class_8710) payload
                )
            );
        }

        private void remove(Set<Long> keys) {
            keys.forEach(cache::remove);
            order.removeAll(keys);
        }
    }

}
