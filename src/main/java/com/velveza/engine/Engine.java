package com.velveza.engine;

import com.velveza.cereal.spec.DataSpecs;
import com.velveza.engine.module.Ridge;

/**
 * Engine facade for Velveza.
 */
public class Engine {
    /**
     * A flag indicating whether unstable options should be disabled. Unstable options are disabled by default unless
     * you set the "unstable" system property.
     */
    public static final boolean ENFORCE_STABLE_OPTIONS = System.getProperty("unstable") == null;

    static {
        // Runs once, when the Engine class is first initialised, so calling init() is enough to
        // make the Ridge spec known to DataSpecs.
        DataSpecs.register(Ridge.spec());
    }

    /**
     * Must be called first before attempting to use the engine.
     */
    public static void init() {
        // Calling this triggers the static registration above.
    }
}
