// Stands in for Fabric Loader's launcher (Knot): reads the mods, sets up Mixin, runs the entrypoints and starts the game.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;

/**
 * The order is Fabric Loader's: every fabric.mod.json on the class path is read, Mixin is set up
 * with the mods' mixin configs for this side, the "main" entrypoints run, then the "server" or
 * "client" ones, then the game's main class runs, all through the transforming class loader.
 */
public final class Knot {
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");
    private static volatile String side = "UNKNOWN";
    private static volatile KnotClassLoader classLoader;

    private Knot() {
    }

    /** A mod's metadata: its id and version, its entrypoint lists and its mixin configs. */
    private record Mod(String id, String version, JsonObject entrypoints, List<String> mixinConfigs) {
    }

    static String side() {
        return side;
    }

    static KnotClassLoader classLoader() {
        return classLoader;
    }

    static URL[] classPath() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            try {
                urls.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException ignored) {
                // An entry that is not a path names nothing to load from.
            }
        }
        return urls.toArray(new URL[0]);
    }

    /** side is "SERVER" or "CLIENT". */
    static void launch(String launchSide, String[] args) {
        side = launchSide;
        boolean server = "SERVER".equals(launchSide);
        classLoader = new KnotClassLoader(Knot.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(classLoader);

        List<Mod> mods = readMods();
        LOGGER.info("Loading {} mod(s) for the {}: {}", mods.size(), server ? "dedicated server" : "client",
                String.join(", ", mods.stream().map(mod -> mod.id() + " " + mod.version()).toList()));

        MixinBootstrap.init();
        for (Mod mod : mods) {
            for (String config : mod.mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            // Mixin names the mod in its messages by this decoration, as under Fabric Loader.
            for (org.spongepowered.asm.mixin.transformer.Config config : Mixins.getConfigs()) {
                if (mod.mixinConfigs().contains(config.getName()) && !config.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                    config.getConfig().decorate(FabricUtil.KEY_MOD_ID, mod.id());
                }
            }
        }
        // Mixins.getConfigs() holds only the configs Mixin has not taken up yet, so they are kept here.
        List<org.spongepowered.asm.mixin.transformer.Config> configs = new ArrayList<>(Mixins.getConfigs());
        enterDefaultPhase();
        if (MixinServiceKnot.transformer() == null) {
            throw new IllegalStateException("Mixin offered no transformer");
        }
        runEntrypoints(mods, "main", "net.fabricmc.api.ModInitializer", "onInitialize");
        if (server) {
            runEntrypoints(mods, "server", "net.fabricmc.api.DedicatedServerModInitializer", "onInitializeServer");
        } else {
            runEntrypoints(mods, "client", "net.fabricmc.api.ClientModInitializer", "onInitializeClient");
        }

        // Mixin picks its configs' targets at the first class it transforms, so this runs after the entrypoints.
        if (Boolean.getBoolean("velveza.mixinAudit")) {
            auditMixinTargets(configs);
        }

        String mainClassName = server ? "net.minecraft.server.Main" : "net.minecraft.client.main.Main";
        Method main;
        try {
            main = Class.forName(mainClassName, false, classLoader).getMethod("main", String[].class);
        } catch (ClassNotFoundException | NoSuchMethodException missing) {
            LOGGER.error("The game's main class {} is not there: the {} stand-in has no main program yet",
                    mainClassName, server ? "server" : "client");
            System.exit(1);
            return;
        }
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException error) {
            throw new RuntimeException(mainClassName + " failed", error.getCause());
        } catch (IllegalAccessException error) {
            throw new IllegalStateException(mainClassName + ".main is not public", error);
        }
    }

    private static List<Mod> readMods() {
        List<Mod> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(parseMod(JsonParser.parseReader(reader).getAsJsonObject()));
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException("Could not read the mods' fabric.mod.json files", error);
        }
        return mods;
    }

    /** Mixin configs are names or {"config", "environment"} objects; those for the other side are left out. */
    private static Mod parseMod(JsonObject json) {
        List<String> configs = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement entry : json.getAsJsonArray("mixins")) {
                if (entry.isJsonPrimitive()) {
                    configs.add(entry.getAsString());
                    continue;
                }
                JsonObject object = entry.getAsJsonObject();
                String environment = object.has("environment") ? object.get("environment").getAsString() : "*";
                if (environment.equals("*") || environment.equalsIgnoreCase(side)) {
                    configs.add(object.get("config").getAsString());
                }
            }
        }
        JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        return new Mod(json.get("id").getAsString(), json.has("version") ? json.get("version").getAsString() : "",
                entrypoints, configs);
    }

    /** MixinEnvironment.gotoPhase is not public; Fabric Loader calls it the same way. */
    private static void enterDefaultPhase() {
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Could not move Mixin to its default phase", error);
        }
    }

    /**
     * Loads (without initialising) every class a mixin targets, so each mixin is applied now and a
     * failing one stops the start. Targets that are not there (the @Pseudo ones of absent mods) are
     * listed and skipped.
     */
    private static void auditMixinTargets(List<org.spongepowered.asm.mixin.transformer.Config> configs) {
        for (org.spongepowered.asm.mixin.transformer.Config config : configs) {
            IMixinConfig mixinConfig = config.getConfig();
            for (String target : mixinConfig.getTargets()) {
                String name = target.replace('/', '.');
                try {
                    Class.forName(name, false, classLoader);
                    LOGGER.info("Mixin audit: {} loaded with the mixins of {}", name, config.getName());
                } catch (ClassNotFoundException absent) {
                    LOGGER.info("Mixin audit: {} is not on the class path; its mixins are skipped", name);
                }
            }
        }
    }

    /** Each entry is a class name or a {"value"} object; the class is created and the initializer called. */
    private static void runEntrypoints(List<Mod> mods, String key, String interfaceName, String methodName) {
        for (Mod mod : mods) {
            if (!mod.entrypoints().has(key)) {
                continue;
            }
            Method initializer;
            try {
                initializer = Class.forName(interfaceName, false, classLoader).getMethod(methodName);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException("Entrypoint type " + interfaceName + " is missing", error);
            }
            for (JsonElement entry : mod.entrypoints().getAsJsonArray(key)) {
                String value = entry.isJsonPrimitive() ? entry.getAsString()
                        : entry.getAsJsonObject().get("value").getAsString();
                if (value.contains("::")) {
                    throw new IllegalStateException("Mod " + mod.id() + ": entrypoint " + value
                            + " names a member; the launcher stand-in takes class names only");
                }
                try {
                    Object instance = Class.forName(value, true, classLoader).getDeclaredConstructor().newInstance();
                    initializer.invoke(instance);
                } catch (InvocationTargetException error) {
                    throw new RuntimeException("Mod " + mod.id() + ": the " + key + " entrypoint " + value
                            + " failed", error.getCause());
                } catch (ReflectiveOperationException error) {
                    throw new IllegalStateException("Mod " + mod.id() + ": could not create the " + key
                            + " entrypoint " + value, error);
                }
            }
        }
    }
}
