// Stand-in for Minecraft's StructureHolder (intermediary class_2810): a chunk's structure starts and references.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

public interface class_2810 {
    /** setStructureStart */
    void method_12184(class_3195 structure, class_3449 start);

    /** addStructureReference: the ChunkPos.toLong of the chunk holding the start. */
    void method_12182(class_3195 structure, long reference);

    /** getStructureReferences */
    Map<class_3195, LongSet> method_12179();
}
