// Stand-in for Minecraft's Text (intermediary class_2561): the members the mod calls.
package net.minecraft;

import com.mojang.brigadier.Message;

/** Text renders through getString(); translatable keys are looked up in TextLanguage. */
public interface class_2561 extends Message, class_5348 {
    @Override
    String getString();

    class_5250 method_27661();

    static class_5250 method_43470(String text) {
        return new class_5250(new class_5250.Literal(text));
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_5250.Translatable(key, null, new Object[0]));
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_5250.Translatable(key, null, args));
    }

    static class_5250 method_48321(String key, String fallback) {
        return new class_5250(new class_5250.Translatable(key, fallback, new Object[0]));
    }

    static class_5250 method_43473() {
        return new class_5250(new class_5250.Literal(""));
    }
}
