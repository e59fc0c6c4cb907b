// Stand-in for Minecraft's MinecraftServer (same name in intermediary): the members the mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1255;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_5219;
import net.minecraft.class_5268;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public abstract class MinecraftServer extends class_1255<Runnable> {
    private final class_5455.class_6890 registryManager;
    private final class_5219 saveProperties;
    /** Filled by the concrete server when it creates its levels. */
    protected final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private volatile boolean running = true;

    protected MinecraftServer(class_5455.class_6890 registryManager, class_5219 saveProperties) {
        this.registryManager = registryManager;
        this.saveProperties = saveProperties;
    }

    public class_5455.class_6890 method_30611() {
        return registryManager;
    }

    public class_5219 method_27728() {
        return saveProperties;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public void method_3747(boolean waitForShutdown) {
        running = false;
    }

    /**
     * Mojang setInitialSpawn (mods hook it): a debug world spawns 80 blocks above the origin; any
     * other world on the generator's surface at the origin. The stand-in places no bonus chest.
     */
    public static void method_27901(class_3218 world, class_5268 worldProperties, boolean bonusChest, boolean debugWorld) {
        if (debugWorld) {
            worldProperties.method_187(new class_2338(0, 80, 0), 0.0f);
            return;
        }
        class_3215 chunks = world.method_14178();
        int y = chunks.method_12129().method_16397(0, 0, class_2902.class_2903.field_13194, world, chunks.method_41248());
        worldProperties.method_187(new class_2338(0, y, 0), 0.0f);
    }
}
