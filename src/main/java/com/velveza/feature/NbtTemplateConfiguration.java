/*
 * Configuration for the NBT template feature: template id prefixes, how far support columns may be
 * extended downward (0 to 16, default 0) and whether placement bounds are checked (default true).
 * The compact constructor stores an immutable copy of the paths and rejects an empty list, so both
 * codec decoding and direct construction fail on it.
 */
package com.velveza.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3037;

public record NbtTemplateConfiguration(List<class_2960> paths, int extendBase, boolean checkBounds)
        implements class_3037 {

    public static final Codec<NbtTemplateConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    class_2960.field_25139.listOf().fieldOf("paths").forGetter(NbtTemplateConfiguration::paths),
                    Codec.intRange(0, 16).optionalFieldOf("extend_base", 0)
                            .forGetter(NbtTemplateConfiguration::extendBase),
                    Codec.BOOL.optionalFieldOf("check_bounds", true)
                            .forGetter(NbtTemplateConfiguration::checkBounds))
            .apply(instance, NbtTemplateConfiguration::new));

    public NbtTemplateConfiguration {
        // List.copyOf throws on a null list or null elements before the emptiness check runs.
        paths = List.copyOf(paths);
        if (paths.isEmpty()) {
            throw new IllegalArgumentException("An NBT template feature needs at least one path");
        }
    }
}
