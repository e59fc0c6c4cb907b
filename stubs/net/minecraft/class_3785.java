// Stand-in for Minecraft's StructurePool (intermediary class_3785): a template pool's weighted elements, and the Projection enum the mod uses.
package net.minecraft;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class class_3785 {
    /** Each element as many times as its weight, as the game keeps them. */
    private final List<class_3784> elements = new ArrayList<>();

    public class_3785(List<Pair<class_3784, Integer>> weightedElements) {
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
