/*
 * Biome modifier that, in the ADD phase, copies placed features from source biomes into target
 * biomes. For every mapping whose biome set contains the biome being modified, it takes each keyed
 * placed feature in the source biome's generation settings whose namespace equals
 * featureNamespace. It adds that feature to the same decoration step of the target. Each copy is a
 * new direct holder whose placement list ends with a CompatibilityIsolationPlacement naming the
 * source feature and the target biome. CODEC reads the feature_namespace and mappings fields, and
 * codec() returns the registered codec instance.
 */
package com.velveza.compat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.velveza.feature.placement.CompatibilityIsolationPlacement;
import com.velveza.worldgen.VelvezaWorldgenRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/** Copies placed features of one namespace from source biomes into the mapped target biomes. */
public record CopyNamespacedFeaturesBiomeModifier(
        String featureNamespace,
        List<Mapping> mappings
) implements BiomeModifier {
    public static final MapCodec<CopyNamespacedFeaturesBiomeModifier> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("feature_namespace").forGetter(
                            CopyNamespacedFeaturesBiomeModifier::featureNamespace
                    ),
                    Mapping.CODEC.listOf().fieldOf("mappings").forGetter(
                            CopyNamespacedFeaturesBiomeModifier::mappings
                    )
            ).apply(
                    instance,
                    CopyNamespacedFeaturesBiomeModifier::new
            ));

    @Override
    public void modify(
            Holder<Biome> biome,
            BiomeModifier.Phase phase,
            ModifiableBiomeInfo.BiomeInfo.Builder builder
    ) {
        // modify is called once per phase, so acting only in ADD keeps a biome from receiving the
        // copies more than once.
        if (phase != BiomeModifier.Phase.ADD) {
            return;
        }
        // A biome holder without a registry key is labelled velveza:unregistered_biome in the
        // isolation placement.
        final ResourceLocation targetBiome = biome.unwrapKey()
                .map(ResourceKey::location)
                .orElse(ResourceLocation.fromNamespaceAndPath(
                        "velveza",
                        "unregistered_biome"
                ));
        // Mappings are not exclusive. A biome listed in two mappings gets features from both
        // sources, and a repeated source adds duplicate copies.
        for (Mapping mapping : mappings) {
            if (mapping.biomes().contains(biome)) {
                copyFeatures(
                        mapping.source().value().getGenerationSettings(),
                        builder,
                        targetBiome
                );
            }
        }
    }

    private void copyFeatures(
            BiomeGenerationSettings source,
            ModifiableBiomeInfo.BiomeInfo.Builder target,
            ResourceLocation targetBiome
    ) {
        final List<HolderSet<PlacedFeature>> features =
                source.features();
        final GenerationStep.Decoration[] steps = GenerationStep.Decoration.values();
        // The list index is taken as the decoration step ordinal, and the bound stops at the
        // shorter of the two. For example, a source with 3 step lists copies only into steps 0 to
        // 2.
        for (int step = 0; step < Math.min(features.size(), steps.length); step++) {
            final List<Holder<PlacedFeature>> targetFeatures =
                    target.getGenerationSettings().getFeatures(steps[step]);
            for (Holder<PlacedFeature> feature : features.get(step)) {
                // Direct (unkeyed) holders have an empty unwrapKey and are skipped. The namespace
                // comparison is exact and case-sensitive.
                feature.unwrapKey()
                        .map(ResourceKey::location)
                        .filter(location -> location.getNamespace().equals(featureNamespace))
                        .map(location -> isolatedCopy(
                                feature.value(),
                                location,
                                targetBiome
                        ))
                        .ifPresent(targetFeatures::add);
            }
        }
    }

    private static Holder<PlacedFeature> isolatedCopy(
            PlacedFeature source,
            ResourceLocation sourceFeature,
            ResourceLocation targetBiome
    ) {
        // The source placement list is copied, so the source feature keeps its own modifiers
        // unchanged. The isolation modifier is appended last and runs after all of them.
        final List<PlacementModifier> placement =
                new ArrayList<>(source.placement());
        placement.add(new CompatibilityIsolationPlacement(
                sourceFeature,
                targetBiome
        ));
        return Holder.direct(new PlacedFeature(
                source.feature(),
                List.copyOf(placement)
        ));
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return VelvezaWorldgenRegistries.COPY_NAMESPACED_FEATURES.get();
    }

    /** Explicit source and target-biome mapping. */
    public record Mapping(Holder<Biome> source, HolderSet<Biome> biomes) {
        /**
         * source is a single biome, while biomes uses Biome.LIST_CODEC, so it can be given as a
         * list or a tag.
         */
        public static final Codec<Mapping> CODEC =
                RecordCodecBuilder.create(instance -> instance.group(
                        Biome.CODEC.fieldOf("source").forGetter(Mapping::source),
                        Biome.LIST_CODEC.fieldOf("biomes").forGetter(Mapping::biomes)
                ).apply(instance, Mapping::new));
    }
}
