// Stand-in for Minecraft's TreeFeature (intermediary class_2944): the type the mod tests features against.
package net.minecraft;

import com.mojang.serialization.Codec;

public class class_2944 extends class_3031<class_3037> {
    public class_2944(Codec<class_3037> configCodec) {
        super(configCodec);
    }

    /** Vanilla tree growth is not part of the stand-in, so this feature places nothing. */
    @Override
    public boolean method_13151(class_5821<class_3037> context) {
        return false;
    }
}
