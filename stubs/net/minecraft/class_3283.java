// Stand-in for Minecraft's ResourcePackManager (intermediary class_3283): the providers field the mod's accessor reads and replaces.
package net.minecraft;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_3283 {
    /** Mojang name "sources" (the accessor's string; a refmap maps it here). */
    private final Set<class_3285> field_14227;

    public class_3283(class_3285... providers) {
        this.field_14227 = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(providers)));
    }

    /** The pack sources, in the set's order; read by the server's data loading. */
    public Set<class_3285> sources() {
        return field_14227;
    }
}
