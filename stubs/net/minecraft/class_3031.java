// Stand-in for Minecraft's Feature (intermediary class_3031): the members the mod calls and overrides.
package net.minecraft;

import com.mojang.serialization.Codec;

public abstract class class_3031<FC extends class_3037> {
    /** Reads this feature's configuration; kept for the loader that decodes configured features. */
    private final Codec<FC> configCodec;

    public class_3031(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    /** The codec of this feature's configuration, for class_2975's codec. */
    Codec<FC> configCodec() {
        return configCodec;
    }

    /** Places the feature at the context's origin; true when anything was placed. */
    public abstract boolean method_13151(class_5821<FC> context);
}
