// Stand-in for Minecraft's StructureAccessor (intermediary class_5138): structure starts looked up through the chunks that hold them.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class class_5138 {
    /** The chunk at a position, generated at least to structure starts, or null when there is none yet. */
    private final Function<class_1923, class_2791> chunks;

    public class_5138(Function<class_1923, class_2791> chunks) {
        this.chunks = chunks;
    }

    /**
     * getStructurePresence: field_36239 when the chunk holds a start of the structure with pieces,
     * field_36240 when it holds none, field_36241 when the chunk is not there yet. Starts are not
     * reference-counted here, so skipReferencedStructures changes nothing.
     */
    public class_6833 method_39783(class_1923 pos, class_3195 structure, class_6874 placement, boolean skipReferencedStructures) {
        class_2791 chunk = chunks.apply(pos);
        if (chunk == null) {
            return class_6833.field_36241;
        }
        class_3449 start = chunk.method_12016().get(structure);
        return start != null && start.method_16657() ? class_6833.field_36239 : class_6833.field_36240;
    }

    /** getStructureStarts: the starts with pieces that the chunk at pos references, for structures the predicate accepts. */
    public List<class_3449> method_41035(class_1923 pos, Predicate<class_3195> predicate) {
        List<class_3449> starts = new ArrayList<>();
        class_2791 chunk = chunks.apply(pos);
        if (chunk == null) {
            return starts;
        }
        for (Map.Entry<class_3195, LongSet> references : chunk.method_12179().entrySet()) {
            if (!predicate.test(references.getKey())) {
                continue;
            }
            for (long reference : references.getValue()) {
                class_2791 holder = chunks.apply(new class_1923((int) reference, (int) (reference >>> 32)));
                class_3449 start = holder == null ? null : holder.method_12016().get(references.getKey());
                if (start != null && start.method_16657()) {
                    starts.add(start);
                }
            }
        }
        return starts;
    }
}
