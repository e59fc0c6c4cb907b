/*
 * Reaches the optional Biolith mod only through reflection, so no call here links against it
 * directly. One path prepares a biome source by invoking its biolith-named setter and refresh
 * methods. The other path resolves Biolith's coordinator once and caches its overworld object and
 * methods in ReplacementApi. That cache is used to request surface-biome replacements and to
 * gather the biome ids of placement requests. Both caches fill lazily under double-checked locking
 * on this class, and a successful prepare clears the placement cache. Failures fall back to the
 * unchanged biome, false or an empty set, and each kind of warning is logged at most once.
 */
package com.velveza.worldgen;

import com.velveza.Velveza;

import dev.architectury.platform.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

final class VelvezaBiolithCompatibility {
    private static final String MOD_ID = "biolith";
    private static final String COORDINATOR_CLASS =
            "com.terraformersmc.biolith.impl.biome.BiomeCoordinator";
    /**
     * Looked up on the runtime class of whatever source object is passed in.
     */
    private static final String SET_DIMENSION_TYPE = "biolith$setDimensionType";
    private static final String REFRESH_BIOMES = "biolith$refreshBiomeEntries";
    /**
     * Each flag lets its warning be logged once, however many calls fail afterwards.
     */
    private static final AtomicBoolean lifecycleWarning = new AtomicBoolean();
    private static final AtomicBoolean replacementWarning = new AtomicBoolean();
    /**
     * Volatile so the unsynchronized first read in replacementApi sees a published value.
     * replacementApiUnavailable stops failed lookups from being retried.
     */
    private static volatile ReplacementApi replacementApi;
    private static volatile boolean replacementApiUnavailable;
    /**
     * Null means the ids have not been collected yet, and prepareDelegate sets it back to null
     * after a refresh.
     */
    private static volatile Set<class_2960> directPlacements;

    private VelvezaBiolithCompatibility() {
    }

    /**
     * Any failure of the platform check, including linkage errors, counts as not loaded.
     */
    static boolean isLoaded() {
        try {
            return Platform.isModLoaded(MOD_ID);
        } catch (RuntimeException | AssertionError | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Only this path checks isLoaded and logs failures. The two-argument prepareDelegate stays
     * silent.
     */
    static boolean prepare(class_1966 source, class_5321<class_2874> dimensionType) {
        return isLoaded() && prepareDelegate(source, dimensionType, true);
    }

    static boolean prepareDelegate(Object source, class_5321<class_2874> dimensionType) {
        return prepareDelegate(source, dimensionType, false);
    }

    private static boolean prepareDelegate(
            Object source, class_5321<class_2874> dimensionType, boolean warn) {
        if (source == null || dimensionType == null) {
            return false;
        }
        try {
            // Both methods are resolved before either is invoked, so a source lacking the refresh
            // method never gets only its dimension type set.
            Method setter = source.getClass().getMethod(SET_DIMENSION_TYPE, class_5321.class);
            Method refresh = source.getClass().getMethod(REFRESH_BIOMES);
            setter.invoke(source, dimensionType);
            refresh.invoke(source);
            // Forces the next directPlacements call to read the placement requests again after the
            // refresh.
            directPlacements = null;
            return true;
        } catch (NoSuchMethodException | IllegalAccessException error) {
            if (warn) {
                warnLifecycle(error);
            }
        } catch (InvocationTargetException error) {
            if (warn) {
                warnLifecycle(unwrap(error));
            }
        } catch (LinkageError error) {
            if (warn) {
                warnLifecycle(error);
            }
        }
        return false;
    }

    /**
     * Asks Biolith's Overworld coordinator for a replacement of the given surface biome once the
     * server has started; returns the original biome on any failure.
     */
    static class_6880<class_1959> replaceSurfaceBiome(
            int quartX, int quartY, int quartZ, class_6880<class_1959> original) {
        // Holders without a registry key are returned untouched, as is every biome while Biolith
        // is absent.
        if (!isLoaded() || original == null || original.method_40230().isEmpty()) {
            return original;
        }
        ReplacementApi api = replacementApi();
        if (api == null) {
            return original;
        }
        try {
            // isServerStarted is static, hence the null receiver. Before the server starts, no
            // replacement is requested.
            if (!(boolean) api.serverStarted().invoke(null)) {
                return original;
            }
            Object selected = api.getReplacementEntry().invoke(
                    api.overworld(), quartX, quartY, quartZ, original);
            // A result that is not a holder, including null, falls back to the original biome.
            return selected instanceof class_6880<?> holder
                    ? castBiomeHolder(holder) : original;
        } catch (IllegalAccessException error) {
            warnReplacement(error);
        } catch (InvocationTargetException error) {
            warnReplacement(unwrap(error));
        } catch (RuntimeException | LinkageError error) {
            warnReplacement(error);
        }
        return original;
    }

    /** True when the biome is one of Biolith's registered placement requests. */
    static boolean isDirectPlacement(class_6880<class_1959> biome) {
        if (!isLoaded() || biome == null) {
            return false;
        }
        // A biome without a registry key has no id and never matches.
        class_2960 id = biome.method_40230()
                .map(class_5321::method_29177)
                .orElse(null);
        return id != null && directPlacementIds().contains(id);
    }

    static Set<class_2960> directPlacementIds() {
        if (!isLoaded()) {
            return Set.of();
        }
        return directPlacements();
    }

    @SuppressWarnings("unchecked")
    private static class_6880<class_1959> castBiomeHolder(class_6880<?> holder) {
        return (class_6880<class_1959>) holder;
    }

    /**
     * The unsynchronized read serves the common case, and the re-check inside the lock stops two
     * threads from both resolving the API.
     */
    private static ReplacementApi replacementApi() {
        ReplacementApi current = replacementApi;
        if (current != null || replacementApiUnavailable) {
            return current;
        }
        synchronized (VelvezaBiolithCompatibility.class) {
            current = replacementApi;
            if (current != null || replacementApiUnavailable) {
                return current;
            }
            try {
                // Initializes the coordinator class and loads it through this class's own loader.
                Class<?> coordinator = Class.forName(
                        COORDINATOR_CLASS, true, VelvezaBiolithCompatibility.class.getClassLoader());
                Object overworld = coordinator.getField("OVERWORLD").get(null);
                Method getReplacementEntry = overworld.getClass().getMethod(
                        "getReplacementEntry", int.class, int.class, int.class, class_6880.class);
                Method serverStarted = coordinator.getMethod("isServerStarted");
                current = new ReplacementApi(overworld, getReplacementEntry, serverStarted);
                replacementApi = current;
                return current;
            } catch (ReflectiveOperationException | LinkageError error) {
                // The failure is remembered, so later calls return null without retrying or
                // logging again.
                replacementApiUnavailable = true;
                warnReplacement(error);
                return null;
            }
        }
    }

    /**
     * Cached like replacementApi, but an empty set is cached as well, even after a failure. A
     * failure is therefore not retried until prepareDelegate clears the cache.
     */
    private static Set<class_2960> directPlacements() {
        Set<class_2960> current = directPlacements;
        if (current != null) {
            return current;
        }
        synchronized (VelvezaBiolithCompatibility.class) {
            current = directPlacements;
            if (current != null) {
                return current;
            }
            ReplacementApi api = replacementApi();
            if (api == null) {
                current = Set.of();
            } else {
                try {
                    // placementRequests may be declared on a superclass of the overworld object,
                    // so findField walks the hierarchy.
                    Field requestsField = findField(api.overworld().getClass(), "placementRequests");
                    // trySetAccessible reports failure by returning false. Throwing here sends
                    // that case to the shared warning path.
                    if (!requestsField.trySetAccessible()) {
                        throw new IllegalAccessException("Biolith placementRequests is not accessible");
                    }
                    Object requests = requestsField.get(api.overworld());
                    LinkedHashSet<class_2960> ids = new LinkedHashSet<>();
                    // A non-collection value yields no ids. A request without a public no-argument
                    // biome method aborts the whole read into the catch, while non-key results are
                    // skipped.
                    if (requests instanceof Collection<?> collection) {
                        for (Object request : collection) {
                            Method biomeMethod = request.getClass().getMethod("biome");
                            Object key = biomeMethod.invoke(request);
                            if (key instanceof class_5321<?> resourceKey) {
                                ids.add(resourceKey.method_29177());
                            }
                        }
                    }
                    // Makes an unmodifiable copy of the ids.
                    current = Set.copyOf(ids);
                } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
                    warnReplacement(error);
                    current = Set.of();
                }
            }
            directPlacements = current;
            return current;
        }
    }

    /**
     * Searches declared fields from the given class upward, stopping before Object.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private static Throwable unwrap(InvocationTargetException error) {
        // Falls back to the wrapper itself when it carries no cause.
        return error.getCause() == null ? error : error.getCause();
    }

    private static void warnLifecycle(Throwable error) {
        if (lifecycleWarning.compareAndSet(false, true)) {
            Velveza.LOGGER.warn(
                    "Installed Biolith API could not prepare Velveza's nested Overworld biome source; Velveza will keep its normal adaptive fallback",
                    error);
        }
    }

    private static void warnReplacement(Throwable error) {
        if (replacementWarning.compareAndSet(false, true)) {
            Velveza.LOGGER.warn(
                    "Installed Biolith API could not apply a biome replacement to Velveza; the normal nested-source integration remains available",
                    error);
        }
    }

    private record ReplacementApi(Object overworld, Method getReplacementEntry, Method serverStarted) {
    }
}
