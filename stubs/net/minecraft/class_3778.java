// Stand-in for Minecraft's StructurePoolBasedGenerator (intermediary class_3778, Mojang JigsawPlacement): assembles a jigsaw structure's pieces from template pools.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class class_3778 {
    private class_3778() {
    }

    /**
     * Mojang addPieces: one element of the start pool, turned by a random rotation, as the start
     * piece at pos, then the children the placer joins at the pieces' jigsaw blocks, up to maxDepth
     * steps from the start and within maxDistanceFromCenter blocks of pos (horizontally). Empty when
     * the start pool has no element. The caller makes the structure start from the pieces.
     */
    public static List<class_3790> method_30419(class_3785 startPool, int maxDepth, class_2338 pos,
            int maxDistanceFromCenter, class_2794 generator, class_3485 templates, class_2378<class_3785> pools,
            class_5819 random) {
        List<class_3790> pieces = new ArrayList<>();
        class_3784 startElement = startPool.method_16631(random);
        if (startElement == null) {
            return pieces;
        }
        class_2470 rotation = class_2470.method_16548(random);
        class_3790 start = new class_3790(templates, startElement, pos, startElement.method_19308(), rotation,
                startElement.method_16628(templates, pos, rotation));
        pieces.add(start);
        if (maxDepth > 0) {
            class_3341 limits = new class_3341(pos.method_10263() - maxDistanceFromCenter, Integer.MIN_VALUE,
                    pos.method_10260() - maxDistanceFromCenter, pos.method_10263() + maxDistanceFromCenter,
                    Integer.MAX_VALUE, pos.method_10260() + maxDistanceFromCenter);
            class_4182 placer = new class_4182(pools, maxDepth, generator, templates, pieces, random, limits);
            placer.placing.addLast(new class_4182.Placing(start, pos, rotation, 0));
            while (!placer.placing.isEmpty()) {
                class_4182.Placing next = placer.placing.removeFirst();
                placer.method_19306(next.piece(), next.pos(), next.rotation(), next.depth());
            }
        }
        return pieces;
    }

    /** StructurePoolGenerator (Mojang JigsawPlacement.Placer): joins children to placed pieces, one piece at a time. */
    static final class class_4182 {
        private final class_2378<class_3785> pools;
        private final int maxDepth;
        /** chunkGenerator; mods' mixins on the placer read it (under this name). */
        private final class_2794 field_18704;
        private final class_3485 templates;
        private final List<? super class_3790> pieces;
        private final class_5819 random;
        private final class_3341 limits;
        final Deque<Placing> placing = new ArrayDeque<>();

        /** A placed piece waiting for its children: where it was placed, how it was turned, how deep it is. */
        record Placing(class_3790 piece, class_2338 pos, class_2470 rotation, int depth) {
        }

        class_4182(class_2378<class_3785> pools, int maxDepth, class_2794 generator, class_3485 templates,
                List<? super class_3790> pieces, class_5819 random, class_3341 limits) {
            this.pools = pools;
            this.maxDepth = maxDepth;
            this.field_18704 = generator;
            this.templates = templates;
            this.pieces = pieces;
            this.random = random;
            this.limits = limits;
        }

        /**
         * Mojang tryPlacingChildren (the pieces list's add is its only List.add call, which mods'
         * mixins redirect to veto a piece): for each jigsaw block of the piece that lies on a face of its
         * box and names a pool, the pool's elements are tried in random order, each with a random
         * rotation: an element fits when one of its jigsaw blocks lies on its own opposite face (so
         * the two blocks meet across the face), its box stays within the limits and overlaps no
         * piece already kept. The first fitting element becomes the child; both pieces record the
         * junction at the meeting point. A child is extended in turn when the list of pieces keeps
         * it and it is less than maxDepth steps from the start.
         */
        void method_19306(class_3790 piece, class_2338 pos, class_2470 rotation, int depth) {
            if (depth >= maxDepth) {
                return;
            }
            class_3341 box = piece.method_14935();
            for (class_3499.class_3501 jigsaw : piece.method_16644().method_16627(templates, pos, rotation, random)) {
                class_2382 out = outwardFace(box, jigsaw.comp_1341());
                class_3785 pool = targetPool(jigsaw);
                if (out == null || pool == null) {
                    continue;
                }
                class_2338 target = jigsaw.comp_1341().method_10081(out);
                for (class_3784 candidate : pool.method_16633(random)) {
                    class_2470 candidateRotation = class_2470.method_16548(random);
                    class_2338 candidatePos = attach(candidate, candidateRotation, out, target);
                    if (candidatePos == null) {
                        continue;
                    }
                    class_3341 candidateBox = candidate.method_16628(templates, candidatePos, candidateRotation);
                    if (!fits(candidateBox)) {
                        continue;
                    }
                    class_3790 child = new class_3790(templates, candidate, candidatePos, candidate.method_19308(),
                            candidateRotation, candidateBox);
                    if (pieces.add(child)) {
                        piece.method_16647(new class_3780(target.method_10263(), target.method_10264(), target.method_10260()));
                        child.method_16647(new class_3780(jigsaw.comp_1341().method_10263(),
                                jigsaw.comp_1341().method_10264(), jigsaw.comp_1341().method_10260()));
                        placing.addLast(new Placing(child, candidatePos, candidateRotation, depth + 1));
                    }
                    break;
                }
            }
        }

        /** The pool a jigsaw block names in its "pool" entry; null for none, the empty pool or an unknown one. */
        private class_3785 targetPool(class_3499.class_3501 jigsaw) {
            class_2487 data = jigsaw.comp_1343();
            if (data == null || data.method_10558("pool").isEmpty()) {
                return null;
            }
            class_2960 id = class_2960.method_60654(data.method_10558("pool"));
            return id.equals(class_2960.method_60655("minecraft", "empty")) ? null : pools.method_10223(id);
        }

        /**
         * Where the candidate goes so that one of its jigsaw blocks, on the face of its box opposite
         * out, sits at target; null when it has none there.
         */
        private class_2338 attach(class_3784 candidate, class_2470 rotation, class_2382 out, class_2338 target) {
            class_3341 box = candidate.method_16628(templates, class_2338.field_10980, rotation);
            for (class_3499.class_3501 jigsaw : candidate.method_16627(templates, class_2338.field_10980, rotation, random)) {
                class_2382 face = outwardFace(box, jigsaw.comp_1341());
                if (face != null && face.method_10263() == -out.method_10263() && face.method_10264() == -out.method_10264()
                        && face.method_10260() == -out.method_10260()) {
                    return target.method_10059(jigsaw.comp_1341());
                }
            }
            return null;
        }

        private boolean fits(class_3341 box) {
            if (box.method_35415() < limits.method_35415() || box.method_35418() > limits.method_35418()
                    || box.method_35417() < limits.method_35417() || box.method_35420() > limits.method_35420()) {
                return false;
            }
            for (Object placed : pieces) {
                class_3341 other = ((class_3443) placed).method_14935();
                if (box.method_35415() <= other.method_35418() && box.method_35418() >= other.method_35415()
                        && box.method_35416() <= other.method_35419() && box.method_35419() >= other.method_35416()
                        && box.method_35417() <= other.method_35420() && box.method_35420() >= other.method_35417()) {
                    return false;
                }
            }
            return true;
        }

        /** The unit step out of the box through the face pos lies on (sides before top and bottom); null inside. */
        private static class_2382 outwardFace(class_3341 box, class_2338 pos) {
            if (pos.method_10263() == box.method_35418()) return new class_2382(1, 0, 0);
            if (pos.method_10263() == box.method_35415()) return new class_2382(-1, 0, 0);
            if (pos.method_10260() == box.method_35420()) return new class_2382(0, 0, 1);
            if (pos.method_10260() == box.method_35417()) return new class_2382(0, 0, -1);
            if (pos.method_10264() == box.method_35419()) return new class_2382(0, 1, 0);
            if (pos.method_10264() == box.method_35416()) return new class_2382(0, -1, 0);
            return null;
        }
    }
}
