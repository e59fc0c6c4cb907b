// Stand-in for Minecraft's StructurePool (intermediary class_3785): a template pool's weighted elements, and the Projection enum the mod uses.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class class_3785 {
    private static final Codec<Pair<class_3784, Integer>> ENTRY = RecordCodecBuilder.create(instance -> instance.group(
            class_3781.CODEC.fieldOf("element").forGetter(Pair::getFirst),
            Codec.intRange(1, 150).fieldOf("weight").forGetter(Pair::getSecond)
    ).apply(instance, Pair::of));
    /** CODEC: {"elements": [{"element", "weight"}]} (worldgen/template_pool); the fallback pool is not read. */
    public static final Codec<class_3785> CODEC = ENTRY.listOf().fieldOf("elements").codec()
            .xmap(class_3785::new, pool -> pool.weightedElements);

    private final List<Pair<class_3784, Integer>> weightedElements;
    /** Each element as many times as its weight, as the game keeps them. */
    private final List<class_3784> elements = new ArrayList<>();

    public class_3785(List<Pair<class_3784, Integer>> weightedElements) {
        this.weightedElements = List.copyOf(weightedElements);
        for (Pair<class_3784, Integer> entry : weightedElements) {
            for (int i = 0; i < entry.getSecond(); i++) {
                elements.add(entry.getFirst());
            }
        }
    }

    /** getRandomElement: one element, by weight; null for an empty pool. */
    public class_3784 method_16631(class_5819 random) {
        return elements.isEmpty() ? null : elements.get(random.method_43048(elements.size()));
    }

    /** getElementIndicesInRandomOrder: every element (by weight) in a random order. */
    public List<class_3784> method_16633(class_5819 random) {
        List<class_3784> shuffled = new ArrayList<>(elements);
        Collections.shuffle(shuffled, new Random(random.method_43055()));
        return shuffled;
    }

    /** How a pool element is set on the terrain: following it, or as a rigid block. */
    public enum class_3786 {
        field_16686,
        field_16687
    }
}
