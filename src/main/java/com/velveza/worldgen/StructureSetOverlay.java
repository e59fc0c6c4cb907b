/*
 * Wraps a structure-set lookup so that placements can be overridden or removed from the settings'
 * JSON "structures" section. When that section exists, every delegate entry is passed through
 * transform and registered under its original key in a fresh registry; entries that transform
 * empties are left out. The delegate's tags are then rebuilt against that registry, and the
 * resulting lookup serves all four query methods. transform either rewrites a concentric placement
 * from the "stronghold" object or rewrites a random placement from the per-set entry. The
 * inherited placement fields come from the mixin accessor, or from reflection when the accessor is
 * absent.
 */
package com.velveza.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Lifecycle;
import com.velveza.mixin.accessor.StructurePlacementAccessor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.class_2370;
import net.minecraft.class_2382;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6871;
import net.minecraft.class_6872;
import net.minecraft.class_6873;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7057;
import net.minecraft.class_7059;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9248;

/**
 * Structure-set lookup with Velveza's structure settings applied on top of a delegate lookup.
 */
public final class StructureSetOverlay implements class_7225<class_7059> {
    private final class_7225.class_7226<class_7059> lookup;

    private StructureSetOverlay(class_7225<class_7059> delegate, VelvezaSettings settings) {
        JsonObject json = settings.toJson();
        JsonObject structures = object(json, "structures");
        // Per-set overrides sit in a nested "structures" object, keyed by each set's id string.
        JsonObject placements = structures == null ? null : object(structures, "structures");
        JsonObject stronghold = structures == null ? null : object(structures, "stronghold");
        class_2370<class_7059> overlay = new class_2370<>(
            class_7924.field_41248, Lifecycle.stable());

        delegate.method_42017().forEach(reference -> {
            class_5321<class_7059> key = reference.method_40237();
            JsonElement placementSettings = placements == null
                ? null : placements.get(key.method_29177().toString());
            class_7059 original = reference.comp_349();
            // Only the set whose key equals class_7057.field_37162 receives the stronghold object;
            // every other set gets null and takes the generic path.
            JsonObject strongholdSettings = key.equals(class_7057.field_37162) ? stronghold : null;
            Optional<class_7059> transformed = transform(
                original, placementSettings, strongholdSettings);
            // A removed set is absent from the new registry, and so copyTags also drops it from
            // every tag.
            if (transformed.isEmpty()) return;

            overlay.method_10272(key, transformed.get(), class_9248.field_49136);
        });
        overlay.method_40276();
        // Tags are rebuilt only after all entries are registered, because copyTags resolves each
        // member against this registry.
        overlay.method_40257(copyTags(delegate, overlay));
        lookup = overlay.method_46771();
    }

    public static class_7225<class_7059> create(class_7225<class_7059> delegate, VelvezaSettings settings) {
        JsonObject structures = object(settings.toJson(), "structures");
        // Without a "structures" object, the delegate is returned as is and nothing is copied.
        return structures == null ? delegate : new StructureSetOverlay(delegate, settings);
    }

    static Optional<class_7059> transform(class_7059 original, JsonElement settings,
                                          JsonObject strongholdSettings) {
        class_6874 placement = original.comp_511();
        // A concentric placement with no stronghold object falls through to the generic checks
        // below. There it can only be kept or removed, because only a class_6872 placement is
        // rebuilt.
        if (placement instanceof class_6871 concentric && strongholdSettings != null) {
            PlacementParameters values = placementParameters(concentric);
            if (!booleanValue(strongholdSettings, "enabled", true)) return Optional.empty();

            int distance = positive(strongholdSettings, "distance", concentric.method_41627());
            int spread = positive(strongholdSettings, "spread", concentric.method_41628());
            int count = nonNegative(strongholdSettings, "count", concentric.method_41630());
            class_6874 configured = new class_6871(
                values.locateOffset(), values.frequencyReductionMethod(), values.frequency(),
                values.salt(), values.exclusionZone(),
                distance, Math.min(spread, Math.max(1, count)), count,
                concentric.method_41631());
            return Optional.of(new class_7059(original.comp_510(), configured));
        }
        // Null keeps the set, a boolean keeps or removes it, and any other non-object value, such
        // as a number or an array, keeps it unchanged.
        if (settings == null || settings.isJsonNull()) return Optional.of(original);
        if (settings.isJsonPrimitive() && settings.getAsJsonPrimitive().isBoolean()) {
            return settings.getAsBoolean() ? Optional.of(original) : Optional.empty();
        }
        if (!settings.isJsonObject()) return Optional.of(original);

        JsonObject values = settings.getAsJsonObject();
        // booleanValue uses Gson's getAsBoolean, so a string primitive counts as true only when it
        // reads "true" in any case. A number counts as false.
        if (!booleanValue(values, "enabled", true)) return Optional.empty();
        if (!(placement instanceof class_6872 random)) return Optional.of(original);

        PlacementParameters inherited = placementParameters(random);
        int spacing = Math.max(1, integer(values, "spacing", random.method_41632()));
        int separation = Math.max(0, integer(values, "separation", random.method_41633()));
        // Separation stays in 0 to spacing minus 1. For example, spacing 8 with separation 12
        // becomes 7, and spacing 1 forces separation 0.
        separation = Math.min(separation, spacing - 1);
        // Salt is not clamped, so negative values pass through. A non-numeric string here, or in
        // any integer field, makes Gson's getAsInt throw.
        int salt = integer(values, "salt", inherited.salt());
        class_6873 spreadType = spreadType(values, random.method_41634());
        class_6874 configured = new class_6872(
            inherited.locateOffset(), inherited.frequencyReductionMethod(), inherited.frequency(),
            salt, inherited.exclusionZone(), spacing, separation, spreadType);
        return Optional.of(new class_7059(original.comp_510(), configured));
    }

    /**
     * Reads the shared placement state through the mixin accessor, or by reflection when the
     * accessor is not applied.
     */
    static PlacementParameters placementParameters(class_6874 placement) {
        // When the accessor is applied, the five fields are read directly with no reflection.
        if (placement instanceof StructurePlacementAccessor accessor) {
            return new PlacementParameters(
                accessor.velveza$getLocateOffset(),
                accessor.velveza$getFrequencyReductionMethod(), accessor.velveza$getFrequency(),
                accessor.velveza$getSalt(), accessor.velveza$getExclusionZone());
        }
        // Reads the fields by these exact names declared on class_6874. Any lookup, access or cast
        // failure is rethrown as IllegalStateException naming the placement.
        try {
            var placementClass = class_6874.class;
            var locateOffsetField = field(placementClass, "locateOffset");
            var reductionField = field(placementClass, "frequencyReductionMethod");
            var frequencyField = field(placementClass, "frequency");
            var saltField = field(placementClass, "salt");
            var exclusionField = field(placementClass, "exclusionZone");
            return new PlacementParameters(
                (class_2382) locateOffsetField.get(placement),
                (class_6874.class_7154) reductionField.get(placement),
                frequencyField.getFloat(placement), saltField.getInt(placement),
                castExclusion(exclusionField.get(placement)));
        } catch (ReflectiveOperationException | RuntimeException ex) {
            throw new IllegalStateException(
                "Could not inspect structure placement " + placement.method_40166(), ex);
        }
    }

    private static Field field(Class<?> owner, String name)
        throws NoSuchFieldException {
        var field = owner.getDeclaredField(name);
        // This IllegalStateException is a RuntimeException, so the catch in placementParameters
        // wraps it a second time.
        if (!field.trySetAccessible()) {
            throw new IllegalStateException(
                "Structure placement field is not accessible: " + name);
        }
        return field;
    }

    @SuppressWarnings("unchecked")
    private static Optional<class_6874.class_7152> castExclusion(Object value) {
        // Only the Optional itself is checked at runtime. A wrong element type would surface
        // later, when the value is used.
        return (Optional<class_6874.class_7152>) value;
    }

    /** Private placement state shared by the concentric and random-spread branches. */
    record PlacementParameters(
        class_2382 locateOffset,
        class_6874.class_7154 frequencyReductionMethod,
        float frequency,
        int salt,
        Optional<class_6874.class_7152> exclusionZone
    ) {}

    private static Map<class_6862<class_7059>, List<class_6880<class_7059>>> copyTags(
        class_7225<class_7059> delegate, class_2370<class_7059> overlay
    ) {
        Map<class_6862<class_7059>, List<class_6880<class_7059>>> tags = new LinkedHashMap<>();
        // A delegate member is kept only if it yields a key through method_40230 and that key
        // resolves in the overlay. Tags whose members were all removed remain as empty lists.
        delegate.method_42020().forEach(tag -> {
            List<class_6880<class_7059>> values = new ArrayList<>();
            tag.method_40239().forEach(holder -> holder.method_40230()
                .flatMap(overlay::method_40264).ifPresent(values::add));
            tags.put(tag.method_40251(), List.copyOf(values));
        });
        return tags;
    }

    @Override
    public Stream<class_6880.class_6883<class_7059>> method_42017() { return lookup.method_42017(); }

    @Override
    public Stream<class_6885.class_6888<class_7059>> method_42020() { return lookup.method_42020(); }

    public Optional<class_6880.class_6883<class_7059>> method_46746(class_5321<class_7059> key) {
        return lookup.method_46746(key);
    }

    public Optional<class_6885.class_6888<class_7059>> method_46733(
        class_6862<class_7059> tag) { return lookup.method_46733(tag); }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    private static boolean booleanValue(JsonObject object, String key, boolean fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsBoolean() : fallback;
    }

    private static int positive(JsonObject object, String key, int fallback) {
        return Math.max(1, integer(object, key, fallback));
    }

    private static int nonNegative(JsonObject object, String key, int fallback) {
        return Math.max(0, integer(object, key, fallback));
    }

    private static int integer(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsInt() : fallback;
    }

    /** Case-insensitive, locale-independent lookup; unknown names fall back. */
    private static class_6873 spreadType(JsonObject object, class_6873 fallback) {
        JsonElement value = object.get("spread_type");
        if (value == null || !value.isJsonPrimitive()) return fallback;
        try {
            // Upper-casing with Locale.ROOT makes "linear" and "Linear" match the same constant on
            // any default locale. A number primitive becomes its text, which fails valueOf and
            // falls back.
            return class_6873.valueOf(value.getAsString().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) { return fallback; }
    }
}
