/*
 * Works out, for one chunk, how structures should reshape the generated surface. It builds
 * rectangular foundations, line-segment paths, point junctions and support rectangles from
 * structure starts. collect visits each start that passes supports once and fills four lists
 * through addInfluences and addComplexSupportArea. The private constructor sorts and deduplicates
 * every list, so the results do not depend on visit order. adaptHeight then blends a column's
 * height toward nearby targets, and supportFloor reuses the same weights to derive a floor Y.
 * Instances never change after construction.
 */
package com.velveza.worldgen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2893;
import net.minecraft.class_3195;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3532;
import net.minecraft.class_3780;
import net.minecraft.class_3785;
import net.minecraft.class_3790;
import net.minecraft.class_5138;
import net.minecraft.class_5847;
import net.minecraft.class_6908;

final class StructureTerrainAdapter {
    /**
     * Base blend distance in blocks for foundations; fadeRadius adds one block per 6 blocks of
     * height difference and caps the result at MAX_FADE_RADIUS, which is 16.
     */
    static final int FADE_RADIUS = 12;
    static final int MAX_FADE_RADIUS = FADE_RADIUS + 4;
    /**
     * Maximum depths in blocks below the adapted height, one per influence kind; supportFloor
     * scales each by the strongest weight of that kind at the column.
     */
    private static final int FOUNDATION_SUPPORT_DEPTH = 32;
    private static final int PATH_SUPPORT_DEPTH = 24;
    private static final int JUNCTION_SUPPORT_DEPTH = 24;
    private static final int COMPLEX_SUPPORT_DEPTH = 20;
    /**
     * supportFloor never returns a floor higher than originalHeight minus this value, so the floor
     * sits at least 8 blocks below the unmodified surface.
     */
    private static final int ORIGINAL_GROUND_ANCHOR_DEPTH = 8;
    /**
     * A SupportArea's weight climbs from its edge and reaches full strength this many blocks
     * inside it.
     */
    private static final int COMPLEX_SUPPORT_FADE_RADIUS = 8;
    /**
     * Columns within 1.5 blocks of a path segment get full weight, which then fades over 7 blocks,
     * plus up to 3 more as the height difference grows.
     */
    private static final double PATH_HALF_WIDTH = 1.5D;
    private static final double PATH_FADE_RADIUS = 7.0D;
    /**
     * Junctions follow the same scheme as paths, with a 1.5-block core and an 8-block base fade.
     */
    private static final double JUNCTION_CORE_RADIUS = 1.5D;
    private static final double JUNCTION_FADE_RADIUS = 8.0D;

    /**
     * Each comparator orders on every component of its record, so it agrees with record equality
     * and the sorted() then distinct() chain in the constructor drops exact duplicates and leaves
     * a fixed order.
     */
    private static final Comparator<Influence> INFLUENCE_ORDER = Comparator
            .comparingInt(Influence::minX)
            .thenComparingInt(Influence::minZ)
            .thenComparingInt(Influence::maxX)
            .thenComparingInt(Influence::maxZ)
            .thenComparingInt(Influence::groundY);
    private static final Comparator<PathInfluence> PATH_ORDER = Comparator
            .comparingInt(PathInfluence::startX)
            .thenComparingInt(PathInfluence::startZ)
            .thenComparingInt(PathInfluence::startY)
            .thenComparingInt(PathInfluence::endX)
            .thenComparingInt(PathInfluence::endZ)
            .thenComparingInt(PathInfluence::endY);
    private static final Comparator<JunctionInfluence> JUNCTION_ORDER = Comparator
            .comparingInt(JunctionInfluence::x)
            .thenComparingInt(JunctionInfluence::z)
            .thenComparingInt(JunctionInfluence::groundY);
    private static final Comparator<SupportArea> SUPPORT_AREA_ORDER = Comparator
            .comparingInt(SupportArea::minX)
            .thenComparingInt(SupportArea::minZ)
            .thenComparingInt(SupportArea::maxX)
            .thenComparingInt(SupportArea::maxZ);

    /**
     * Shared empty instance: adaptHeight returns originalHeight unchanged and supportFloor returns
     * Integer.MAX_VALUE for every column.
     */
    static final StructureTerrainAdapter NONE = new StructureTerrainAdapter(List.of(), List.of(), List.of(), List.of());

    private final List<Influence> foundations;
    private final List<PathInfluence> paths;
    private final List<JunctionInfluence> junctions;
    private final List<SupportArea> supportAreas;

    private StructureTerrainAdapter(
            List<Influence> foundations,
            List<PathInfluence> paths,
            List<JunctionInfluence> junctions,
            List<SupportArea> supportAreas
    ) {
        // The fixed order keeps adaptHeight's tie-breaking and its floating-point sums the same
        // across runs. distinct removes identical records, such as one path added twice by two
        // pieces, so they cannot double their weight.
        this.foundations = foundations.stream().sorted(INFLUENCE_ORDER).distinct().toList();
        this.paths = paths.stream().sorted(PATH_ORDER).distinct().toList();
        this.junctions = junctions.stream().sorted(JUNCTION_ORDER).distinct().toList();
        this.supportAreas = supportAreas.stream().sorted(SUPPORT_AREA_ORDER).distinct().toList();
    }

    /**
     * Returns NONE when disabled, or when no visited start produced any influence, instead of
     * allocating an empty instance.
     */
    static StructureTerrainAdapter collect(class_5138 structureManager, class_1923 chunkPos, boolean enabled) {
        if (!enabled) return NONE;
        List<Influence> foundations = new ArrayList<>();
        List<PathInfluence> paths = new ArrayList<>();
        List<JunctionInfluence> junctions = new ArrayList<>();
        List<SupportArea> supportAreas = new ArrayList<>();
        // seenJunctions spans all starts in this call, so a junction at the same x, z and ground
        // already added by another piece is not added again.
        Set<JunctionKey> seenJunctions = new HashSet<>();
        Set<StartKey> seenStarts = new HashSet<>();

        for (class_3449 start : structureManager.method_41035(chunkPos, StructureTerrainAdapter::supports)) {
            // A start is identified by its structure plus the long from
            // method_34000().method_8324(); a pair reached a second time is skipped so its
            // influences are not doubled.
            StartKey key = new StartKey(start.method_16656(), start.method_34000().method_8324());
            if (!seenStarts.add(key)) continue;
            addInfluences(start, foundations, paths, junctions, seenJunctions);
            addComplexSupportArea(start, supportAreas);
        }
        if (foundations.isEmpty() && paths.isEmpty() && junctions.isEmpty() && supportAreas.isEmpty()) return NONE;
        return new StructureTerrainAdapter(foundations, paths, junctions, supportAreas);
    }

    /**
     * Test factories skip collect but still pass through the constructor's sorting and
     * deduplication.
     */
    static StructureTerrainAdapter ofForTesting(Influence... foundations) {
        return new StructureTerrainAdapter(List.of(foundations), List.of(), List.of(), List.of());
    }

    static StructureTerrainAdapter ofForTesting(
            List<Influence> foundations,
            List<PathInfluence> paths,
            List<JunctionInfluence> junctions
    ) {
        return new StructureTerrainAdapter(foundations, paths, junctions, List.of());
    }

    static StructureTerrainAdapter ofForTesting(
            List<Influence> foundations,
            List<PathInfluence> paths,
            List<JunctionInfluence> junctions,
            List<SupportArea> supportAreas
    ) {
        return new StructureTerrainAdapter(foundations, paths, junctions, supportAreas);
    }

    /**
     * Only structures whose method_41616() equals class_2893.class_2895.field_13173 contribute
     * influences.
     */
    private static boolean supports(class_3195 structure) {
        return structure.method_41616() == class_2893.class_2895.field_13173;
    }

    /**
     * Counts the start's pool pieces (class_3790) by the value of method_16644().method_16624()
     * and takes the XZ bounds of those pieces only. If isCoherentJigsawSurfaceComplex accepts the
     * counts and size, the bounds become one SupportArea.
     */
    private static void addComplexSupportArea(class_3449 start, List<SupportArea> supportAreas) {
        class_3195 structure = start.method_16656();
        class_5847 adjustment = structure.method_42701();
        // True when any holder from structure.method_41607() matches class_6908.field_36509; such
        // structures never get a support area.
        boolean oceanFloor = structure.method_41607().method_40239()
                .anyMatch(holder -> holder.method_40220(class_6908.field_36509));
        int jigsawPieces = 0;
        int rigidPieces = 0;
        int terrainMatchingPieces = 0;
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (class_3443 piece : start.method_14963()) {
            if (!(piece instanceof class_3790 poolPiece)) continue;
            jigsawPieces++;
            if (poolPiece.method_16644().method_16624() == class_3785.class_3786.field_16687) {
                rigidPieces++;
            } else if (poolPiece.method_16644().method_16624() == class_3785.class_3786.field_16686) {
                terrainMatchingPieces++;
            }
            class_3341 box = piece.method_14935();
            minX = Math.min(minX, box.method_35415());
            minZ = Math.min(minZ, box.method_35417());
            maxX = Math.max(maxX, box.method_35418());
            maxZ = Math.max(maxZ, box.method_35420());
        }
        // With no pool pieces the bounds keep their MAX_VALUE and MIN_VALUE seeds, so width and
        // depth become 0 and the check fails before SupportArea's constructor could throw.
        int width = maxX >= minX ? maxX - minX + 1 : 0;
        int depth = maxZ >= minZ ? maxZ - minZ + 1 : 0;
        if (isCoherentJigsawSurfaceComplex(
                adjustment,
                oceanFloor,
                jigsawPieces,
                rigidPieces,
                terrainMatchingPieces,
                width,
                depth
        )) {
            supportAreas.add(new SupportArea(minX, minZ, maxX, maxZ));
        }
    }

    /**
     * For example, an adapting adjustment, no ocean floor, 8 pool pieces (2 rigid, 2
     * terrain-matching) and a 30 by 24 footprint passes. The same complex only 23 blocks wide
     * fails.
     */
    static boolean isCoherentJigsawSurfaceComplex(
            class_5847 adjustment,
            boolean oceanFloor,
            int jigsawPieces,
            int rigidPieces,
            int terrainMatchingPieces,
            int width,
            int depth
    ) {
        return adaptsSurface(adjustment) && !oceanFloor && jigsawPieces >= 8
                && rigidPieces >= 2 && terrainMatchingPieces >= 2
                && width >= 24 && depth >= 24;
    }

    /**
     * If the start's adjustment is class_5847.field_28922 and addCoherentSurfaceComplex adds one
     * foundation for the whole start, per-piece processing is skipped. Otherwise each piece
     * contributes on its own.
     */
    private static void addInfluences(
            class_3449 start,
            List<Influence> foundations,
            List<PathInfluence> paths,
            List<JunctionInfluence> junctions,
            Set<JunctionKey> seenJunctions
    ) {
        class_5847 startAdjustment = start.method_16656().method_42701();
        if (startAdjustment == class_5847.field_28922
                && addCoherentSurfaceComplex(start.method_16656(), start.method_14963(), foundations)) return;

        for (class_3443 piece : start.method_14963()) {
            // A piece with beardifier metadata uses that adjustment, box and ground delta in place
            // of the start's adjustment and the piece's own box.
            BeardifierMetadata modifier = beardifierMetadata(piece);
            if (modifier != null) {
                class_5847 adjustment = modifier.adjustment();
                // Terrain-matching pool pieces add no foundation rectangle; they still add
                // junctions and paths through addJigsawConnections below.
                boolean terrainMatchingJigsaw = piece instanceof class_3790 poolPiece
                        && poolPiece.method_16644().method_16624() == class_3785.class_3786.field_16686;
                if (adaptsSurface(adjustment) && !terrainMatchingJigsaw) {
                    var box = modifier.box();
                    // Ground is one block below the box bottom, shifted by the delta: for example,
                    // box min Y 64 with delta 0 gives 63, and delta 2 gives 65.
                    addIfUsable(foundations, box, box.method_35416() + modifier.groundLevelDelta() - 1);
                }
                // The adjustment passed on is the metadata's; addJigsawConnections returns early
                // by itself when that adjustment does not adapt the surface.
                if (piece instanceof class_3790 jigsawPiece) addJigsawConnections(jigsawPiece, adjustment, paths, junctions, seenJunctions);
                continue;
            }

            // Without metadata, pool pieces use the start's adjustment, and any other piece adds
            // its whole box with ground one below its bottom, but only when that adjustment adapts
            // the surface.
            if (piece instanceof class_3790 poolPiece) {
                addJigsawPiece(poolPiece, startAdjustment, foundations, paths, junctions, seenJunctions);
            } else if (adaptsSurface(startAdjustment)) {
                class_3341 box = piece.method_14935();
                addIfUsable(foundations, box, box.method_35416() - 1);
            }
        }
    }

    /**
     * Only rigid pieces (field_16687) add a foundation. Its ground is box min Y plus
     * method_16646() minus one, so min Y 70 with method_16646() returning 2 gives 71. Connections
     * are added for every adapting piece.
     */
    private static void addJigsawPiece(
            class_3790 piece,
            class_5847 adjustment,
            List<Influence> foundations,
            List<PathInfluence> paths,
            List<JunctionInfluence> junctions,
            Set<JunctionKey> seenJunctions
    ) {
        if (!adaptsSurface(adjustment)) return;
        if (piece.method_16644().method_16624() == class_3785.class_3786.field_16687) {
            class_3341 box = piece.method_14935();
            addIfUsable(foundations, box, box.method_35416() + piece.method_16646() - 1);
        }
        addJigsawConnections(piece, adjustment, paths, junctions, seenJunctions);
    }

    /**
     * Every entry of method_16645() becomes a junction at (method_16610(), method_16609()) with
     * ground one below method_16611(), unless that ground is outside the usable range. For
     * terrain-matching pieces, each junction is also joined by a path to the piece's box center.
     */
    private static void addJigsawConnections(
            class_3790 piece,
            class_5847 adjustment,
            List<PathInfluence> paths,
            List<JunctionInfluence> junctions,
            Set<JunctionKey> seenJunctions
    ) {
        if (!adaptsSurface(adjustment)) return;
        // pieceJunctions keeps this piece's junctions even when seenJunctions rejects them as
        // duplicates, so the center paths still reach every connection.
        List<JunctionInfluence> pieceJunctions = new ArrayList<>();
        for (class_3780 junction : piece.method_16645()) {
            int groundY = junction.method_16611() - 1;
            if (!isUsableGround(groundY)) continue;
            JunctionInfluence influence = new JunctionInfluence(
                    junction.method_16610(),
                    junction.method_16609(),
                    groundY
            );
            pieceJunctions.add(influence);
            if (seenJunctions.add(new JunctionKey(influence.x(), influence.z(), influence.groundY()))) {
                junctions.add(influence);
            }
        }
        if (piece.method_16644().method_16624() != class_3785.class_3786.field_16686 || pieceJunctions.isEmpty()) return;

        var box = piece.method_14935();
        // Writing the center as min plus half the span keeps the sum from overflowing and rounds
        // toward the minimum corner: a box from 10 to 15 gives 12.
        int centerX = box.method_35415() + (box.method_35418() - box.method_35415()) / 2;
        int centerZ = box.method_35417() + (box.method_35420() - box.method_35417()) / 2;
        // The center's height is the mean of the junction grounds, rounded: grounds 64, 65 and 67
        // average 65.33, giving 65.
        int centerY = (int) Math.round(pieceJunctions.stream()
                .mapToInt(JunctionInfluence::groundY)
                .average()
                .orElse(box.method_35416() + piece.method_16646() - 1));
        for (JunctionInfluence junction : pieceJunctions) {
            // A junction exactly at the center would give a zero-length path, so it is skipped.
            if (junction.x() == centerX && junction.z() == centerZ) continue;
            paths.add(new PathInfluence(junction.x(), junction.z(), junction.groundY(), centerX, centerZ, centerY));
        }
    }

    /**
     * Treats a whole start as one foundation when it is not ocean floor and has at least 4 pieces,
     * none of them pool pieces or carrying beardifier metadata. The rectangle is the union of the
     * piece boxes in XZ, with ground one below the lowest piece. It returns true only when it
     * added the foundation, and that tells addInfluences to skip per-piece work.
     */
    private static boolean addCoherentSurfaceComplex(
            class_3195 structure,
            List<class_3443> pieces,
            List<Influence> foundations
    ) {
        if (structure.method_41607().method_40239().anyMatch(holder ->
                holder.method_40220(class_6908.field_36509))) return false;
        if (pieces.size() < 4 || pieces.stream().anyMatch(class_3790.class::isInstance)
                || pieces.stream().anyMatch(piece -> beardifierMetadata(piece) != null)) {
            return false;
        }
        // pieces holds at least 4 entries at this point, so the seeded bounds are always replaced
        // by real box values.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (class_3443 piece : pieces) {
            var box = piece.method_14935();
            minX = Math.min(minX, box.method_35415());
            minY = Math.min(minY, box.method_35416());
            minZ = Math.min(minZ, box.method_35417());
            maxX = Math.max(maxX, box.method_35418());
            maxZ = Math.max(maxZ, box.method_35420());
        }
        int width = maxX - minX + 1;
        int depth = maxZ - minZ + 1;
        int groundY = minY - 1;
        // Both false arguments are already guaranteed by the early returns above.
        if (!isCoherentSurfaceComplex(pieces.size(), false, false, width, depth, groundY)) return false;
        foundations.add(new Influence(minX, minZ, maxX, maxZ, groundY));
        return true;
    }

    /**
     * For example, 5 pieces, 30 by 24 blocks and ground 63 pass, while the same complex with
     * ground 58 fails the groundY >= 59 test. The long cast keeps the area product from
     * overflowing.
     */
    static boolean isCoherentSurfaceComplex(
            int pieceCount,
            boolean containsJigsaw,
            boolean oceanFloor,
            int width,
            int depth,
            int groundY
    ) {
        return pieceCount >= 4 && !containsJigsaw && !oceanFloor
                && width >= 24 && depth >= 24 && (long) width * depth >= 24L * 24L
                && groundY >= 59 && isUsableGround(groundY);
    }

    /**
     * Only field_38431 and field_38432 count as surface-adapting; every other adjustment value
     * yields no influences from the paths that check this.
     */
    private static boolean adaptsSurface(class_5847 adjustment) {
        return adjustment == class_5847.field_38431 || adjustment == class_5847.field_38432;
    }

    private static void addIfUsable(List<Influence> result, class_3341 box, int groundY) {
        if (isUsableGround(groundY)) {
            result.add(new Influence(box.method_35415(), box.method_35417(), box.method_35418(), box.method_35420(), groundY));
        }
    }

    /**
     * Bounds are inclusive, from 0 to VelvezaWorldContext.MAX_Y; a candidate outside them is
     * dropped rather than clamped.
     */
    private static boolean isUsableGround(int groundY) {
        return groundY >= 0 && groundY <= VelvezaWorldContext.MAX_Y;
    }

    // Reads the NeoForge piece beardifier override reflectively, so this also loads without NeoForge.
    private static BeardifierMetadata beardifierMetadata(class_3443 piece) {
        Class<?>[] interfaces = piece.getClass().getInterfaces();
        for (Class<?> contract : interfaces) {
            if (!contract.getName().equals("net.neoforged.neoforge.common.world.PieceBeardifierModifier")) continue;
            try {
                class_5847 adjustment = (class_5847) contract.getMethod("getTerrainAdjustment").invoke(piece);
                class_3341 box = (class_3341) contract.getMethod("getBeardifierBox").invoke(piece);
                int delta = ((Number) contract.getMethod("getGroundLevelDelta").invoke(piece)).intValue();
                return new BeardifierMetadata(adjustment, box, delta);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return null;
            }
        }
        return null;
    }

    private record BeardifierMetadata(class_5847 adjustment, class_3341 box, int groundLevelDelta) {
    }

    /**
     * Inside any foundation rectangle, the column snaps to that foundation's ground, choosing the
     * one nearest originalHeight and the lower one on a tie: with original 70 and grounds 66 and
     * 74, it returns 66. Outside all rectangles, every weighted influence votes for a target, and
     * method_16436 moves the height toward it by the combined strength.
     */
    int adaptHeight(int x, int z, int originalHeight) {
        boolean insideFoundation = false;
        int bestGround = originalHeight;
        int bestDelta = Integer.MAX_VALUE;
        for (Influence influence : foundations) {
            if (!influence.contains(x, z)) continue;
            int delta = Math.abs(influence.groundY() - originalHeight);
            // The first containing foundation is always taken through !insideFoundation, so
            // bestDelta's MAX_VALUE seed is never compared against a real distance.
            if (!insideFoundation
                    || delta < bestDelta
                    || delta == bestDelta && influence.groundY() < bestGround) {
                insideFoundation = true;
                bestGround = influence.groundY();
                bestDelta = delta;
            }
        }
        if (insideFoundation) return bestGround;

        // Example: original 70 with two weights of 0.5 at grounds 60 and 64 gives a target of 62
        // and strength 1 minus 0.25, or 0.75, so the result is 70 plus 0.75 times -8, which is 64.
        double weightedTarget = 0.0D;
        double weightSum = 0.0D;
        double remainingOriginal = 1.0D;
        for (Influence influence : foundations) {
            double weight = influence.weightAt(x, z, originalHeight);
            if (weight <= 0.0D) continue;
            weightedTarget += influence.groundY() * weight;
            weightSum += weight;
            // remainingOriginal multiplies the shares that each influence leaves unchanged, so any
            // weight of 1, such as a path core, gives full strength and the height equals the
            // blended target.
            remainingOriginal *= 1.0D - weight;
        }
        for (PathInfluence path : paths) {
            double parameter = path.parameterAt(x, z);
            double target = path.targetAt(parameter);
            double weight = path.weightAt(x, z, parameter, originalHeight, target);
            if (weight <= 0.0D) continue;
            weightedTarget += target * weight;
            weightSum += weight;
            remainingOriginal *= 1.0D - weight;
        }
        for (JunctionInfluence junction : junctions) {
            double weight = junction.weightAt(x, z, originalHeight);
            if (weight <= 0.0D) continue;
            weightedTarget += junction.groundY() * weight;
            weightSum += weight;
            remainingOriginal *= 1.0D - weight;
        }
        // With no positive weight anywhere, the original height is returned untouched.
        if (weightSum <= 0.0D) return originalHeight;
        double target = weightedTarget / weightSum;
        double strength = 1.0D - remainingOriginal;
        return (int) Math.round(class_3532.method_16436(strength, originalHeight, target));
    }

    /**
     * Each kind's strongest weight scales its depth, rounded up, and the largest depth wins. For
     * example, a foundation weight of 0.5 gives depth 16; with adapted height 66 and original
     * height 70, the result is min(50, 62), which is 50, clamped to at least 0. If every depth is
     * 0, Integer.MAX_VALUE is returned.
     */
    int supportFloor(int x, int z, int originalHeight, int adaptedHeight) {
        double foundationStrength = 0.0D;
        for (Influence influence : foundations) {
            // Inside a foundation rectangle the distance is 0 and the weight is smoothstep(1),
            // which is 1, so the full 32-block depth applies.
            foundationStrength = Math.max(foundationStrength, influence.weightAt(x, z, originalHeight));
        }
        double pathStrength = 0.0D;
        for (PathInfluence path : paths) {
            double parameter = path.parameterAt(x, z);
            double target = path.targetAt(parameter);
            pathStrength = Math.max(pathStrength, path.weightAt(x, z, parameter, originalHeight, target));
        }
        double junctionStrength = 0.0D;
        for (JunctionInfluence junction : junctions) {
            junctionStrength = Math.max(junctionStrength, junction.weightAt(x, z, originalHeight));
        }
        double complexStrength = 0.0D;
        for (SupportArea area : supportAreas) {
            complexStrength = Math.max(complexStrength, area.weightAt(x, z));
        }
        int supportDepth = Math.max((int) Math.ceil(FOUNDATION_SUPPORT_DEPTH * foundationStrength),
                Math.max((int) Math.ceil(PATH_SUPPORT_DEPTH * pathStrength),
                        Math.max((int) Math.ceil(JUNCTION_SUPPORT_DEPTH * junctionStrength),
                                (int) Math.ceil(COMPLEX_SUPPORT_DEPTH * complexStrength))));
        if (supportDepth <= 0) return Integer.MAX_VALUE;
        int shellFloor = adaptedHeight - supportDepth;
        int originalAnchor = originalHeight - ORIGINAL_GROUND_ANCHOR_DEPTH;
        return Math.max(0, Math.min(shellFloor, originalAnchor));
    }

    /**
     * Examples: delta 0 gives 12, delta 20 gives 15, and delta 30 gives 17, which is clamped to
     * 16. Integer division drops remainders, so deltas from 0 to 5 all stay at 12.
     */
    static int fadeRadius(int heightDelta) {
        return class_3532.method_15340(FADE_RADIUS + Math.abs(heightDelta) / 6, FADE_RADIUS, MAX_FADE_RADIUS);
    }

    /**
     * Clamps to the range 0 to 1, then applies 3t² - 2t³: 0.5 maps to 0.5 and 0.25 maps to
     * 0.15625, so weights ease in and out at the ends.
     */
    private static double smoothstep(double value) {
        double clamped = class_3532.method_15350(value, 0.0D, 1.0D);
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    record SupportArea(int minX, int minZ, int maxX, int maxZ) {
        SupportArea {
            // Empty or inverted rectangles are rejected at construction.
            if (minX > maxX || minZ > maxZ) throw new IllegalArgumentException("Invalid structure support area");
        }

        /**
         * Uses the distance to the nearest edge plus one, over 9: an edge column gets
         * smoothstep(1/9), about 0.033, and columns 8 or more blocks inside get 1. Outside the
         * rectangle the weight is 0.
         */
        double weightAt(int x, int z) {
            if (x < minX || x > maxX || z < minZ || z > maxZ) return 0.0D;
            int edgeDistance = Math.min(Math.min(x - minX, maxX - x), Math.min(z - minZ, maxZ - z));
            return smoothstep((edgeDistance + 1.0D) / (COMPLEX_SUPPORT_FADE_RADIUS + 1.0D));
        }
    }

    record Influence(int minX, int minZ, int maxX, int maxZ, int groundY) {
        Influence {
            if (minX > maxX || minZ > maxZ) {
                throw new IllegalArgumentException("Invalid structure terrain rectangle");
            }
        }

        boolean contains(int x, int z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }

        /**
         * Distance is measured to the nearest point of the rectangle. The radius widens with the
         * height difference, so 6 blocks away with radius 12 gives smoothstep(0.5), which is 0.5.
         */
        double weightAt(int x, int z, int originalHeight) {
            int dx = x < minX ? minX - x : x > maxX ? x - maxX : 0;
            int dz = z < minZ ? minZ - z : z > maxZ ? z - maxZ : 0;
            double distance = Math.sqrt((double) dx * dx + (double) dz * dz);
            int radius = fadeRadius(groundY - originalHeight);
            if (distance >= radius) return 0.0D;
            return smoothstep(1.0D - distance / radius);
        }
    }

    record PathInfluence(int startX, int startZ, int startY, int endX, int endZ, int endY) {
        /**
         * Puts the lexicographically smaller endpoint first, so the same segment built in either
         * direction forms an equal record that distinct() collapses.
         */
        PathInfluence {
            if (compareEndpoints(startX, startZ, startY, endX, endZ, endY) > 0) {
                int oldStartX = startX;
                int oldStartZ = startZ;
                int oldStartY = startY;
                startX = endX;
                startZ = endZ;
                startY = endY;
                endX = oldStartX;
                endZ = oldStartZ;
                endY = oldStartY;
            }
        }

        /**
         * Projects the column onto the segment and clamps the result to the range 0 to 1, so
         * points beyond either end map to that endpoint. A segment of near-zero length returns 0.
         */
        double parameterAt(int x, int z) {
            double dx = endX - startX;
            double dz = endZ - startZ;
            double lengthSquared = dx * dx + dz * dz;
            if (lengthSquared <= 1.0E-9D) return 0.0D;
            return class_3532.method_15350(((x - startX) * dx + (z - startZ) * dz) / lengthSquared, 0.0D, 1.0D);
        }

        double targetAt(double parameter) {
            return class_3532.method_16436(parameter, startY, endY);
        }

        /**
         * Distance is taken to the nearest point found from the parameter. For example, a height
         * difference of 16 gives a fade of 9, so a distance of 6 yields smoothstep(1 minus 4.5/9),
         * which is 0.5.
         */
        double weightAt(int x, int z, double parameter, int originalHeight, double targetHeight) {
            double nearestX = class_3532.method_16436(parameter, startX, endX);
            double nearestZ = class_3532.method_16436(parameter, startZ, endZ);
            double dx = x - nearestX;
            double dz = z - nearestZ;
            double distance = Math.sqrt(dx * dx + dz * dz);
            double fade = PATH_FADE_RADIUS + Math.min(3.0D, Math.abs(targetHeight - originalHeight) / 8.0D);
            if (distance <= PATH_HALF_WIDTH) return 1.0D;
            if (distance >= PATH_HALF_WIDTH + fade) return 0.0D;
            return smoothstep(1.0D - (distance - PATH_HALF_WIDTH) / fade);
        }

        private static int compareEndpoints(int firstX, int firstZ, int firstY, int secondX, int secondZ, int secondY) {
            int x = Integer.compare(firstX, secondX);
            if (x != 0) return x;
            int z = Integer.compare(firstZ, secondZ);
            return z != 0 ? z : Integer.compare(firstY, secondY);
        }
    }

    record JunctionInfluence(int x, int z, int groundY) {
        /**
         * Same falloff as PathInfluence.weightAt, around a point: with a height difference of 0,
         * the weight is 1 within 1.5 blocks and 0 from 9.5 blocks out.
         */
        double weightAt(int blockX, int blockZ, int originalHeight) {
            double dx = blockX - x;
            double dz = blockZ - z;
            double distance = Math.sqrt(dx * dx + dz * dz);
            double fade = JUNCTION_FADE_RADIUS + Math.min(3.0D, Math.abs(groundY - originalHeight) / 8.0D);
            if (distance <= JUNCTION_CORE_RADIUS) return 1.0D;
            if (distance >= JUNCTION_CORE_RADIUS + fade) return 0.0D;
            return smoothstep(1.0D - (distance - JUNCTION_CORE_RADIUS) / fade);
        }
    }

    /**
     * Holds the same components as JunctionInfluence and is used only to test for junctions
     * already added during collect.
     */
    private record JunctionKey(int x, int z, int groundY) {
    }

    /**
     * Pairs the structure with the long derived from the start, so collect can skip a start it has
     * already processed.
     */
    private record StartKey(class_3195 structure, long chunkPos) {
    }
}
