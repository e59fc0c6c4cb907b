/*
 * Places one structure template, picked at random among those whose ids fall under the configured
 * paths, and shifts it so that its anchor support lands on the feature origin. Each template
 * object is read once into a TemplateProfile of its lowest-layer support cells, cached in a
 * synchronized WeakHashMap keyed by the template. Before placing, findGroundedSupports probes the
 * column under every support and records how many open cells lie above the ground it found. After
 * a successful placement, extendSupports fills those gaps with the support's stem state. Any
 * failed check returns false and places nothing.
 */
package com.velveza.feature;

import com.velveza.api.VelvezaApi;
import com.velveza.profile.WorldgenProfiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3341;
import net.minecraft.class_3481;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_7871;
import net.minecraft.class_7924;

public final class NbtTemplateFeature extends class_3031<NbtTemplateConfiguration> {
    private static final Map<class_3499, TemplateProfile> PROFILES =
            Collections.synchronizedMap(new WeakHashMap<>());

    public NbtTemplateFeature() {
        super(NbtTemplateConfiguration.CODEC);
    }

    @Override
    public boolean method_13151(class_5821<NbtTemplateConfiguration> context) {
        // finish runs in the finally block, so the timing covers early returns and exceptions too.
        long started = WorldgenProfiler.start();
        try {
            return placeProfiled(context);
        } finally {
            WorldgenProfiler.finish("feature/nbt_template", started);
        }
    }

    private boolean placeProfiled(class_5821<NbtTemplateConfiguration> context) {
        class_5281 level = context.method_33652();
        class_2338 surfaceOrigin = context.method_33655();
        class_3485 manager = level.method_8410().method_14183();
        // Candidate ids are sorted by their string form, so the same random state picks the same
        // template whatever order the manager lists them in.
        List<class_2960> templates = manager.method_44226()
                .filter(id -> matches(context.method_33656().paths(), id))
                .sorted(Comparator.comparing(class_2960::toString))
                .toList();
        if (templates.isEmpty()) {
            return false;
        }

        class_5819 random = context.method_33654();
        class_2960 selected = templates.get(random.method_43048(templates.size()));
        // Listeners see the chosen id and the unshifted surface origin before the template is
        // loaded; a cancelled event stops the feature.
        VelvezaApi.FeatureEvent featureEvent =
                VelvezaApi.post(new VelvezaApi.FeatureEvent(selected, surfaceOrigin));
        if (featureEvent.cancelled()) {
            return false;
        }
        // The id was listed by the manager, but loading can still come back empty, and then
        // nothing is placed.
        class_3499 template = manager.method_15094(selected).orElse(null);
        if (template == null) {
            return false;
        }
        class_2470 rotation = class_2470.method_16548(random);
        // The profile is built with the block lookup of the first level that needs this template,
        // then reused for every later placement of the same template object.
        TemplateProfile profile = PROFILES.computeIfAbsent(
                template,
                value -> TemplateProfile.read(value, level.method_30349().method_46762(class_7924.field_41254)));
        // A template with neither stem nor fallback cells can never place.
        if (profile.supports().isEmpty()) {
            return false;
        }

        // The anchor is transformed with the same rotation as the placement and then subtracted
        // from the surface origin, so the anchor cell ends up exactly on surfaceOrigin. If the
        // rotation maps anchor (2,0,1) to (-1,0,2), the origin is surfaceOrigin minus (-1,0,2).
        class_2338 rotatedAnchor = class_3499.method_15168(
                profile.anchor(), class_2415.field_11302, rotation, class_2338.field_10980);
        class_2338 placementOrigin = surfaceOrigin.method_10059(rotatedAnchor);
        class_3492 placement = new class_3492()
                .method_15125(class_2415.field_11302)
                .method_15123(rotation)
                .method_15133(false)
                .method_27264(true)
                .method_15112(random)
                .method_16184(class_3793.field_16721);
        // This runs whatever checkBounds says; null means at least one support column was
        // rejected.
        List<GroundedSupport> grounded = findGroundedSupports(
                level,
                placementOrigin,
                profile,
                rotation,
                context.method_33656().extendBase());
        if (grounded == null) {
            return false;
        }

        // The template box under these settings must have both corners' method_10264 values in
        // [method_31607, method_31600), and both corners must pass method_37368.
        if (context.method_33656().checkBounds()) {
            class_3341 bounds = template.method_16187(placement, placementOrigin);
            class_2338 min = new class_2338(
                    bounds.method_35415(), bounds.method_35416(), bounds.method_35417());
            class_2338 max = new class_2338(
                    bounds.method_35418(), bounds.method_35419(), bounds.method_35420());
            if (min.method_10264() < level.method_31607()
                    || max.method_10264() >= level.method_31600()
                    || !level.method_37368(min)
                    || !level.method_37368(max)) {
                return false;
            }
        }

        boolean placed = template.method_15172(level, placementOrigin, placementOrigin, placement, random, 2);
        // With extendBase 0, every support's extension is 0 anyway, so skipping the call changes
        // nothing.
        if (placed && context.method_33656().extendBase() > 0) {
            extendSupports(level, grounded);
        }
        return placed;
    }

    /**
     * An id matches a prefix when the namespaces are equal and its path either equals the prefix
     * path or continues it after a slash. For example, prefix a:trees matches a:trees and
     * a:trees/oak but not a:treestump.
     */
    private static boolean matches(List<class_2960> prefixes, class_2960 id) {
        for (class_2960 prefix : prefixes) {
            if (prefix.method_12836().equals(id.method_12836())) {
                String path = prefix.method_12832();
                if (id.method_12832().equals(path) || id.method_12832().startsWith(path + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<GroundedSupport> findGroundedSupports(
            class_5281 level,
            class_2338 placementOrigin,
            TemplateProfile profile,
            class_2470 rotation,
            int extendBase) {
        ArrayList<GroundedSupport> grounded = new ArrayList<>(profile.supports().size());
        // Columns are probed from depth 1 to extendBase + 1. extendBase 2 gives searchDepth 3,
        // which allows up to two open cells above the ground.
        int searchDepth = Math.max(1, extendBase + 1);
        for (TemplateSupport support : profile.supports()) {
            class_2338 relative = class_3499.method_15168(
                    support.position(), class_2415.field_11302, rotation, class_2338.field_10980);
            // The support offset gets the same rotation as the anchor, so base is the world cell
            // that this support block will occupy.
            class_2338 base = placementOrigin.method_10081(relative);
            class_2680 existing = level.method_8320(base);
            // The target cell must give an empty method_26227 result and pass either method_45474
            // or the field_15503 tag; a single failing support rejects the whole placement.
            if (!existing.method_26227().method_15769()
                    || (!existing.method_45474()
                            && !existing.method_26164(class_3481.field_15503))) {
                return null;
            }

            int extension = -1;
            // Cells passing method_45474 count as open and are skipped. The first other cell must
            // have no fluid or rejected tag and must pass method_26206 for the upward face, and
            // its depth minus one becomes the extension. For example, open cells at depths 1 and 2
            // with ground at 3 give extension 2.
            for (int depth = 1; depth <= searchDepth; depth++) {
                class_2338 below = base.method_10087(depth);
                class_2680 state = level.method_8320(below);
                if (!state.method_26227().method_15769()
                        || state.method_26164(class_3481.field_15475)
                        || state.method_26164(class_3481.field_15503)) {
                    return null;
                }
                if (state.method_45474()) {
                    continue;
                }
                if (!state.method_26206(level, below, class_2350.field_11036)) {
                    return null;
                }
                extension = depth - 1;
                break;
            }
            // The anchor support must rest on a block of the required tag
            if (extension < 0
                    || (support.position().equals(profile.anchor())
                            && !level.method_8320(base.method_10087(extension + 1)).method_26164(class_3481.field_29822))) {
                return null;
            }
            grounded.add(new GroundedSupport(base, extension));
        }
        return List.copyOf(grounded);
    }

    /**
     * Each base is read again after placement, and only stem states are copied downward, at
     * offsets 1 to extension. The column stops at the first cell that no longer passes
     * method_45474, because the placement ran between probing and filling.
     */
    private static void extendSupports(class_5281 level, List<GroundedSupport> supports) {
        for (GroundedSupport support : supports) {
            class_2680 stem = level.method_8320(support.base());
            if (!isStem(stem)) {
                continue;
            }
            for (int offset = 1; offset <= support.extension(); offset++) {
                class_2338 below = support.base().method_10087(offset);
                if (!level.method_8320(below).method_45474()) {
                    break;
                }
                level.method_8652(below, stem, 2);
            }
        }
    }

    private static boolean isStem(class_2680 state) {
        return state.method_26164(class_3481.field_15475)
                || state.method_27852(class_2246.field_10556);
    }

    /**
     * extension counts the open cells between base and the ground found below it.
     */
    private record GroundedSupport(class_2338 base, int extension) {}

    private record TemplateSupport(class_2338 position, class_2680 state) {}

    private record TemplateProfile(class_2338 anchor, List<TemplateSupport> supports) {
        /**
         * The first entry of the palettes list is used when that list exists; an empty list yields
         * an empty palette, which makes every block entry skip. Otherwise the single palette list
         * is read.
         */
        private static TemplateProfile read(class_3499 template, class_7871<class_2248> blocks) {
            class_2487 saved = template.method_15175(new class_2487());
            class_2499 palette;
            if (saved.method_10573("palettes", 9)) {
                class_2499 palettes = saved.method_10554("palettes", 9);
                palette = palettes.isEmpty() ? new class_2499() : palettes.method_10603(0);
            } else {
                palette = saved.method_10554("palette", 10);
            }
            ArrayList<TemplateSupport> stems = new ArrayList<>();
            ArrayList<TemplateSupport> fallback = new ArrayList<>();
            class_2499 entries = saved.method_10554("blocks", 10);
            for (int index = 0; index < entries.size(); index++) {
                class_2487 entry = entries.method_10602(index);
                int stateId = entry.method_10550("state");
                // Entries with an out-of-range state index or a position list whose size is not 3
                // are ignored rather than failing the profile.
                if (stateId < 0 || stateId >= palette.size()) {
                    continue;
                }
                class_2499 position = entry.method_10554("pos", 3);
                if (position.size() != 3) {
                    continue;
                }
                class_2680 state = class_2512.method_10681(blocks, palette.method_10602(stateId));
                class_2338 pos = new class_2338(
                        position.method_10600(0), position.method_10600(1), position.method_10600(2));
                TemplateSupport support = new TemplateSupport(pos, state);
                if (isStem(state)) {
                    stems.add(support);
                }
                // One cell can land in both lists; stems win whenever any exist, and fallback
                // cells are used only when there are none.
                if (state.method_26225() && state.method_26234(class_2682.field_12294, class_2338.field_10980)) {
                    fallback.add(support);
                }
            }
            List<TemplateSupport> candidates = stems.isEmpty() ? fallback : stems;
            if (candidates.isEmpty()) {
                return new TemplateProfile(class_2338.field_10980, List.of());
            }
            // Only candidates on the lowest method_10264 layer become supports, ordered by
            // method_10263 and then method_10260. The first of them becomes the anchor, so the
            // choice is stable for a given template.
            int minimumY = candidates.stream()
                    .mapToInt(value -> value.position().method_10264())
                    .min()
                    .orElse(0);
            List<TemplateSupport> supports = candidates.stream()
                    .filter(value -> value.position().method_10264() == minimumY)
                    .sorted(Comparator.comparingInt((TemplateSupport value) ->
                                    value.position().method_10263())
                            .thenComparingInt(value -> value.position().method_10260()))
                    .toList();
            return new TemplateProfile(supports.getFirst().position(), List.copyOf(supports));
        }
    }
}
