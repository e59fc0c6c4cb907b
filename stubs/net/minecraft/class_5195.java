// Stand-in for Minecraft's MusicSound (intermediary class_5195): a biome's music, its sound named by id.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class class_5195 {
    /**
     * The game's sound field also accepts an inline sound event object; here only an id is read.
     */
    static final Codec<class_5195> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_2960.field_25139.fieldOf("sound").forGetter(music -> music.sound),
            Codec.INT.fieldOf("min_delay").forGetter(music -> music.minDelay),
            Codec.INT.fieldOf("max_delay").forGetter(music -> music.maxDelay),
            Codec.BOOL.fieldOf("replace_current_music").forGetter(music -> music.replaceCurrentMusic)
    ).apply(instance, class_5195::new));

    private final class_2960 sound;
    private final int minDelay;
    private final int maxDelay;
    private final boolean replaceCurrentMusic;

    public class_5195(class_2960 sound, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.sound = sound;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.replaceCurrentMusic = replaceCurrentMusic;
    }
}
