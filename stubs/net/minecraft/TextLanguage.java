// Stand-in helper with no single Minecraft counterpart: the translation table (key to text) that class_2561 renders with.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Filled by the language loader (assets/<namespace>/lang/en_us.json); empty until then. */
final class TextLanguage {
    static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    private TextLanguage() {}
}
