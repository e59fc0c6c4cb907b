// Stands in for Fabric Loader's launcher: the class loader that passes the program's classes through Mixin.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the program's classes itself (child first), each through the mixin transformer, and hands
 * everything else (the JDK and the libraries: mixin, asm, gson, guava, fastutil, slf4j, lwjgl, this
 * launcher) to its parent. The program is the mod, the Minecraft stand-ins and the other stand-ins:
 * the packages below, any other class that sits in a class folder rather than a library jar, and the
 * classes of the other mods: each folder or jar in the game folder's mods/ folder, a class-path root
 * of its own (its fabric.mod.json, classes and data), as the game's mods folder.
 */
final class KnotClassLoader extends ClassLoader {
    private static final List<String> PROGRAM_PACKAGES = List.of(
            "net.minecraft.", "com.velveza.", "dev.architectury.", "net.fabricmc.", "com.mojang.");
    private static final List<String> PARENT_PACKAGES = List.of(
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
            "com.google.", "it.unimi.dsi.", "org.slf4j.", "org.lwjgl.", "net.fabricmc.loader.");

    static {
        registerAsParallelCapable();
    }

    /** The class path and the mods folder's entries, which this loader reads its program from. */
    private final URLClassLoader files;

    KnotClassLoader(ClassLoader parent) {
        super("knot", parent);
        Path mods = Path.of(System.getProperty("velveza.gameDir", "")).toAbsolutePath().resolve("mods");
        try (Stream<Path> entries = Files.isDirectory(mods) ? Files.list(mods) : Stream.empty()) {
            files = new URLClassLoader(entries.sorted().map(KnotClassLoader::url).toArray(URL[]::new), parent);
        } catch (IOException error) {
            throw new UncheckedIOException("Could not list the mods in " + mods, error);
        }
    }

    private static URL url(Path entry) {
        try {
            return entry.toUri().toURL();
        } catch (MalformedURLException error) {
            throw new IllegalArgumentException(entry.toString(), error);
        }
    }

    @Override
    protected URL findResource(String name) {
        return files.findResource(name);
    }

    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
        return files.findResources(name);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null && isProgramClass(name)) {
                loaded = defineProgramClass(name);
            }
            if (loaded == null) {
                loaded = getParent().loadClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** The class file as it is on the class path (JDK classes too), or null when there is none. */
    byte[] readClassFile(String name) {
        try (InputStream in = files.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException error) {
            throw new UncheckedIOException("Could not read class " + name, error);
        }
    }

    private boolean isProgramClass(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        for (String prefix : PROGRAM_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        URL url = files.getResource(name.replace('.', '/') + ".class");
        return url != null && ("file".equals(url.getProtocol()) || getParent().getResource(name.replace('.', '/') + ".class") == null);
    }

    /** Defines the transformed class, or a class Mixin generates; null when neither exists. */
    private Class<?> defineProgramClass(String name) throws ClassNotFoundException {
        if (MixinServiceKnot.isInvalid(name)) {
            throw new ClassNotFoundException(name + " was marked invalid by Mixin");
        }
        IMixinTransformer transformer = MixinServiceKnot.transformer();
        byte[] bytes = readClassFile(name);
        if (transformer == null) {
            if (bytes == null) {
                return null;
            }
            throw new IllegalStateException("Class " + name + " was loaded before Mixin was ready");
        }
        if (bytes == null) {
            bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (bytes == null) {
                return null;
            }
        } else {
            bytes = transformer.transformClassBytes(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
