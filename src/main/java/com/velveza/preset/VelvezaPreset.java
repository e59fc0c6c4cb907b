/*
 * Holds one preset's format version, display name, description and settings JSON, and rejects any
 * format other than CURRENT_FORMAT. Settings are deep-copied when stored and again on every
 * settings() call, so changes to a passed-in or returned object do not reach the stored one.
 */
package com.velveza.preset;

import com.google.gson.JsonObject;
import com.velveza.worldgen.VelvezaSettings;

import java.util.Objects;

public record VelvezaPreset(int formatVersion, String displayName, String description,
                            JsonObject settings, boolean readOnly) {

    public static final int CURRENT_FORMAT = 1;

    public VelvezaPreset {
        if (formatVersion != CURRENT_FORMAT) {
            throw new IllegalArgumentException("Unsupported Velveza preset format " + formatVersion);
        }
        displayName = Objects.requireNonNull(displayName, "displayName");
        // A null description becomes empty, while a null display name or null settings throws
        // NullPointerException.
        description = Objects.requireNonNullElse(description, "");
        settings = Objects.requireNonNull(settings, "settings").deepCopy();
    }

    public JsonObject settings() {
        return settings.deepCopy();
    }

    public VelvezaSettings snapshot() {
        return new VelvezaSettings(settings);
    }
}
