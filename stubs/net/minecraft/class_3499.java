// Stand-in for Minecraft's StructureTemplate (intermediary class_3499): a block palette and block list read from NBT.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3499 {
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    /** Block state compounds ("Name", "Properties"), indexed by the blocks' state numbers. */
    private final List<class_2487> palette;
    private final List<class_2338> positions;
    private final int[] states;
    /** Each block's block-entity data ("nbt"), an empty compound when it has none. */
    private final List<class_2487> blockData;

    /** Built by class_3485 from a template file; positions[i] holds palette entry states[i] with blockData[i]. */
    class_3499(int sizeX, int sizeY, int sizeZ, List<class_2487> palette, List<class_2338> positions, int[] states,
            List<class_2487> blockData) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.palette = List.copyOf(palette);
        this.positions = List.copyOf(positions);
        this.states = states.clone();
        this.blockData = List.copyOf(blockData);
    }

    /**
     * The template's jigsaw blocks (palette name minecraft:jigsaw), turned and moved to pos; their
     * state reads as air, as the stand-in block registry has no jigsaw block.
     */
    List<class_3501> jigsaws(class_2338 pos, class_2470 rotation) {
        List<class_3501> jigsaws = new ArrayList<>();
        for (int index = 0; index < positions.size(); index++) {
            class_2487 entry = states[index] >= 0 && states[index] < palette.size() ? palette.get(states[index]) : new class_2487();
            if (entry.method_10558("Name").equals("minecraft:jigsaw")) {
                jigsaws.add(new class_3501(method_15168(positions.get(index), class_2415.field_11302, rotation,
                        class_2338.field_10980).method_10081(pos), class_2246.field_10124.method_9564(), blockData.get(index)));
            }
        }
        return jigsaws;
    }

    /**
     * Turns a template position around pivot in the horizontal plane. The stand-in BlockMirror has
     * only its "none" value, so no mirroring is ever asked for.
     */
    public static class_2338 method_15168(class_2338 pos, class_2415 mirror, class_2470 rotation, class_2338 pivot) {
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        int px = pivot.method_10263();
        int pz = pivot.method_10260();
        // Clockwise as seen from above: east (+x) turns to south (+z).
        if (rotation == class_2470.field_11463) {
            return new class_2338(px + pz - z, y, pz - px + x);
        }
        if (rotation == class_2470.field_11464) {
            return new class_2338(px + px - x, y, pz + pz - z);
        }
        if (rotation == class_2470.field_11465) {
            return new class_2338(px - pz + z, y, px + pz - x);
        }
        return pos;
    }

    /**
     * Writes every block of the template, turned by the placement's rotation about the template's
     * own origin and moved to pos. Blocks a processor leaves out, or outside the placement's box,
     * are skipped; block states are written as the palette names them (the stand-in block states
     * do not rotate). False when nothing is left to place.
     */
    public boolean method_15172(class_5425 world, class_2338 pos, class_2338 pivot, class_3492 data, class_5819 random, int flags) {
        if (sizeX < 1 || sizeY < 1 || sizeZ < 1) {
            return false;
        }
        class_7871<class_2248> blocks = world.method_30349().method_46762(class_7924.field_41254);
        class_2680[] resolved = new class_2680[palette.size()];
        for (int index = 0; index < resolved.length; index++) {
            resolved[index] = class_2512.method_10681(blocks, palette.get(index));
        }
        boolean placed = false;
        for (int index = 0; index < positions.size(); index++) {
            int state = states[index];
            if (state < 0 || state >= resolved.length || ignored(data, resolved[state])) {
                continue;
            }
            class_2338 target = method_15168(positions.get(index), data.mirror, data.rotation, class_2338.field_10980)
                    .method_10081(pos);
            class_3341 box = data.boundingBox;
            if (box != null && (target.method_10263() < box.method_35415() || target.method_10263() > box.method_35418()
                    || target.method_10264() < box.method_35416() || target.method_10264() > box.method_35419()
                    || target.method_10260() < box.method_35417() || target.method_10260() > box.method_35420())) {
                continue;
            }
            world.method_8652(target, resolved[state], flags);
            placed = true;
        }
        return placed;
    }

    private static boolean ignored(class_3492 data, class_2680 state) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        for (class_3491 processor : data.processors) {
            if (processor instanceof class_3793 ignore && ignore.blocks.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** Writes the template in the game's layout: "size", "palette", "blocks" (pos, state), "entities". */
    public class_2487 method_15175(class_2487 nbt) {
        nbt.method_10566("size", intList(sizeX, sizeY, sizeZ));
        class_2499 paletteList = new class_2499();
        paletteList.addAll(palette);
        nbt.method_10566("palette", paletteList);
        class_2499 blockList = new class_2499();
        for (int index = 0; index < positions.size(); index++) {
            class_2338 position = positions.get(index);
            class_2487 entry = new class_2487();
            entry.method_10566("pos", intList(position.method_10263(), position.method_10264(), position.method_10260()));
            entry.method_10569("state", states[index]);
            blockList.add(entry);
        }
        nbt.method_10566("blocks", blockList);
        nbt.method_10566("entities", new class_2499());
        return nbt;
    }

    private static class_2499 intList(int... values) {
        class_2499 list = new class_2499();
        for (int value : values) {
            list.add(class_2497.method_23247(value));
        }
        return list;
    }

    /** The box the template fills when placed at pos with the placement's rotation. */
    public class_3341 method_16187(class_3492 data, class_2338 pos) {
        class_2338 first = method_15168(class_2338.field_10980, data.mirror, data.rotation, class_2338.field_10980);
        class_2338 last = method_15168(new class_2338(sizeX - 1, sizeY - 1, sizeZ - 1), data.mirror, data.rotation,
                class_2338.field_10980);
        // class_3341 orders each pair of corners itself.
        return new class_3341(
                first.method_10263() + pos.method_10263(), first.method_10264() + pos.method_10264(),
                first.method_10260() + pos.method_10260(), last.method_10263() + pos.method_10263(),
                last.method_10264() + pos.method_10264(), last.method_10260() + pos.method_10260());
    }

    /** StructureBlockInfo: one block of a template at its position, with its block-entity data (a jigsaw's "pool" among it). */
    public record class_3501(class_2338 comp_1341, class_2680 comp_1342, class_2487 comp_1343) {
    }
}
