/*
 * Replaces a generated biome with a configured compatibility candidate once the settings JSON
 * holds a rule for any known biome. configure builds an immutable Snapshot from the holder list
 * and publishes it through a volatile field. select reads that snapshot and returns the generated
 * biome unchanged while it is inactive. Selection starts from the candidate sharing the generated
 * biome's id and lets explicitly configured candidates with a lower score take over. Every
 * candidate is scanned only when none of those fits.
 */
package com.velveza.worldgen;

import com.google.gson.JsonObject;
import com.velveza.engine.cell.Cell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

final class VelvezaNativeBiomeAdapter {
    /**
     * Shared inactive snapshot; select returns early on it.
     */
    private static final Snapshot INACTIVE = new Snapshot(false, List.of(), List.of(), Map.of());

    private final List<class_6880<class_1959>> holders;
    private volatile Snapshot snapshot = INACTIVE;

    VelvezaNativeBiomeAdapter(List<class_6880<class_1959>> holders) {
        // The holder list is fixed at construction; configure only rebuilds the derived snapshot.
        this.holders = List.copyOf(holders);
    }

    void configure(VelvezaSettings settings) {
        // A null settings object falls back to the default settings' JSON.
        JsonObject json = settings == null ? VelvezaSettings.DEFAULT.toJson() : settings.toJson();
        List<Candidate> all = new ArrayList<>();
        List<Candidate> explicit = new ArrayList<>();
        Map<class_2960, Candidate> bases = new LinkedHashMap<>();
        boolean active = false;
        for (class_6880<class_1959> holder : holders) {
            class_5321<class_1959> key = holder.method_40230().orElse(null);
            VelvezaModdedBiomeAdapter.BiomeProfile detected = VelvezaModdedBiomeAdapter.biomeProfile(holder);
            VelvezaBiomeCompatibilitySettings.Entry entry = VelvezaModdedBiomeAdapter.compatibilityEntry(holder);
            // Holders lacking a key, a detected profile or a compatibility entry are left out of
            // every list.
            if (key == null || detected == null || entry == null) continue;
            boolean configured = VelvezaBiomeCompatibilitySettings.hasRule(json, key.method_29177());
            // One holder with an explicit rule is enough to activate the adapter; with none, the
            // lists built here are discarded in favour of INACTIVE.
            active |= configured;
            VelvezaBiomeCompatibilitySettings.Rule rule = VelvezaBiomeCompatibilitySettings.rule(json, entry);
            VelvezaModdedBiomeAdapter.BiomeProfile profile = VelvezaModdedBiomeAdapter.applyRule(detected, rule);
            Candidate candidate = new Candidate(holder, profile, configured);
            all.add(candidate);
            // putIfAbsent keeps the first holder for an id when several share it.
            bases.putIfAbsent(key.method_29177(), candidate);
            if (configured) explicit.add(candidate);
        }
        // Published as one write, so a concurrent select sees either the old snapshot or the
        // complete new one.
        snapshot = active
                ? new Snapshot(true, List.copyOf(all), List.copyOf(explicit), Map.copyOf(bases))
                : INACTIVE;
    }

    class_6880<class_1959> select(Cell cell, class_6880<class_1959> generated, long seed) {
        // Read once so the whole selection uses a single snapshot.
        Snapshot current = snapshot;
        if (!current.active()) return generated;
        VelvezaModdedBiomeAdapter.Slot slot = VelvezaModdedBiomeAdapter.slot(cell);
        class_2960 baseId = generated.method_40230().map(class_5321::method_29177).orElse(null);
        Candidate base = baseId == null ? null : current.byBase().get(baseId);
        Candidate best = compatible(base, slot, cell) ? base : null;
        // Lower scores win; Float.MAX_VALUE lets any compatible candidate replace a missing or
        // incompatible base.
        float bestScore = best == null ? Float.MAX_VALUE : score(best, slot, cell, seed);
        for (Candidate candidate : current.explicit()) {
            if (candidate == base || !compatible(candidate, slot, cell)) continue;
            float score = score(candidate, slot, cell, seed);
            // The strict comparison keeps the base, or the earlier candidate, on ties.
            if (score < bestScore) { best = candidate; bestScore = score; }
        }
        // The full list is scanned only when neither the base nor any explicit candidate fits this
        // cell.
        if (best == null) {
            for (Candidate candidate : current.all()) {
                if (!compatible(candidate, slot, cell)) continue;
                float score = score(candidate, slot, cell, seed);
                if (score < bestScore) { best = candidate; bestScore = score; }
            }
        }
        return best == null ? generated : best.holder();
    }

    /**
     * A null base or a candidate without a profile is never compatible; otherwise the slot and the
     * cell's temperature and moisture decide.
     */
    private static boolean compatible(Candidate candidate, VelvezaModdedBiomeAdapter.Slot slot, Cell cell) {
        return candidate != null && candidate.profile() != null
                && VelvezaModdedBiomeAdapter.isSurfaceCompatible(
                slot, candidate.profile(), cell.temperature, cell.moisture);
    }

    private static float score(Candidate candidate, VelvezaModdedBiomeAdapter.Slot slot, Cell cell, long seed) {
        return VelvezaModdedBiomeAdapter.selectionScore(candidate.profile(), slot,
                cell.temperature, cell.moisture, seed, cell.biomeRegionId);
    }

    private record Candidate(class_6880<class_1959> holder, VelvezaModdedBiomeAdapter.BiomeProfile profile,
                             boolean explicit) {}

    private record Snapshot(boolean active, List<Candidate> all, List<Candidate> explicit,
                            Map<class_2960, Candidate> byBase) {}
}
