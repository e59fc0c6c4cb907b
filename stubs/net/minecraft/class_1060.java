// Stand-in for Minecraft's TextureManager (intermediary class_1060): the registered textures by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final Map<String, Integer> dynamicIdCounters = new HashMap<>();

    /** Registers under minecraft:dynamic/<prefix>_<n>, n counting from 1 per prefix. */
    public class_2960 method_4617(String prefix, class_1043 texture) {
        int number = dynamicIdCounters.merge(prefix, 1, Integer::sum);
        class_2960 id = class_2960.method_60655("minecraft",
                String.format(Locale.ROOT, "dynamic/%s_%d", prefix, number));
        textures.put(id, texture);
        return id;
    }

    public void method_4615(class_2960 id) {
        textures.remove(id);
    }

    /** The image a registered NativeImage texture holds, for the software DrawContext; null when there is none. */
    class_1011 image(class_2960 id) {
        return textures.get(id) instanceof class_1043 texture ? texture.image() : null;
    }
}
