/*
 * Reads and edits a JSON settings object that holds per-biome compatibility rules under
 * "biome_compatibility" and two global multipliers under "miscellaneous". A rule is stored either
 * as a bare category string or as an object with optional "category", "temperature", "moisture"
 * and "weight" fields. Readers accept both forms, and the numeric setters turn a string rule into
 * an object through objectRule, keeping its category. Numeric writes are clamped and a value equal
 * to its default is dropped, and editors remove a rule or section they leave empty, so the JSON
 * holds only overrides. Entry carries detected defaults, and rule overlays the stored overrides on
 * them.
 */
package com.velveza.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

public final class VelvezaBiomeCompatibilitySettings {
	public static final String SECTION = "biome_compatibility";
	public static final String GLOBAL_SECTION = "miscellaneous";
	public static final String MODDED_BIOME_SIZE = "moddedBiomeSize";
	public static final String MODDED_BIOME_FREQUENCY = "moddedBiomeFrequency";
	public static final float DEFAULT_WEIGHT = 1.0F;
	public static final float DEFAULT_MODDED_BIOME_SIZE = 1.0F;
	public static final float DEFAULT_MODDED_BIOME_FREQUENCY = 1.0F;
	/**
	 * Upper clamp for both global multipliers; size also uses its default of 1.0 as the lower
	 * bound, so it can only grow, while frequency may fall to 0.
	 */
	public static final float MAX_MODDED_BIOME_MULTIPLIER = 4.0F;

	private VelvezaBiomeCompatibilitySettings() {
	}

	/**
	 * Reads through the JSON form returned by toJson, so the lookup rules are those of the
	 * JsonObject overload.
	 */
	public static Selection selection(VelvezaSettings settings, class_2960 biome) {
		Objects.requireNonNull(settings, "settings");
		Objects.requireNonNull(biome, "biome");
		return selection(settings.toJson(), biome);
	}

	/**
	 * A missing or non-object section, a missing entry, an array value or unrecognised text all
	 * resolve to AUTO. For example " Desert " parses to DESERT, while {"weight":2} has no category
	 * and gives AUTO.
	 */
	public static Selection selection(JsonObject settings, class_2960 biome) {
		Objects.requireNonNull(settings, "settings");
		Objects.requireNonNull(biome, "biome");
		JsonElement section = settings.get(SECTION);
		if (section == null || !section.isJsonObject()) return Selection.AUTO;
		JsonElement value = section.getAsJsonObject().get(biome.toString());
		if (value == null) return Selection.AUTO;
		// A numeric or boolean primitive is read as text such as "1" or "true", which parse turns
		// into AUTO.
		if (value.isJsonPrimitive()) return Selection.parse(value.getAsString());
		if (value.isJsonObject()) {
			JsonElement category = value.getAsJsonObject().get("category");
			return category != null && category.isJsonPrimitive() ? Selection.parse(category.getAsString()) : Selection.AUTO;
		}
		return Selection.AUTO;
	}

	/**
	 * The object form is kept so temperature, moisture and weight overrides survive a category
	 * change; AUTO deletes the category and then the whole rule if nothing else is left.
	 */
	public static void setSelection(JsonObject settings, class_2960 biome, Selection selection) {
		Objects.requireNonNull(settings, "settings");
		Objects.requireNonNull(biome, "biome");
		Objects.requireNonNull(selection, "selection");
		JsonElement existing = settings.get(SECTION);
		JsonObject section;
		if (existing != null && existing.isJsonObject()) {
			section = existing.getAsJsonObject();
		} else {
			section = new JsonObject();
			settings.add(SECTION, section);
		}
		JsonElement current = section.get(biome.toString());
		if (current != null && current.isJsonObject()) {
			JsonObject rule = current.getAsJsonObject();
			if (selection == Selection.AUTO) rule.remove("category");
			else rule.addProperty("category", selection.serializedName());
			removeEmptyRule(section, biome, rule);
		} else if (selection == Selection.AUTO) {
			section.remove(biome.toString());
		} else {
			section.addProperty(biome.toString(), selection.serializedName());
		}
		// Needed because the section may have been created just above even for an AUTO call that
		// wrote nothing into it.
		if (section.isEmpty()) settings.remove(SECTION);
	}

	/**
	 * Removes every per-biome rule, then resets both multipliers; setting a default deletes its
	 * key and drops "miscellaneous" only if no other key remains there.
	 */
	public static void clear(JsonObject settings) {
		Objects.requireNonNull(settings, "settings").remove(SECTION);
		setModdedBiomeSize(settings, DEFAULT_MODDED_BIOME_SIZE);
		setModdedBiomeFrequency(settings, DEFAULT_MODDED_BIOME_FREQUENCY);
	}

	public static float moddedBiomeSize(VelvezaSettings settings) {
		return moddedBiomeSize(Objects.requireNonNull(settings, "settings").toJson());
	}

	/**
	 * Missing, non-numeric or non-finite values give 1.0; a stored 0.5 reads as 1.0 and a stored 6
	 * as 4.0.
	 */
	public static float moddedBiomeSize(JsonObject settings) {
		return globalNumber(settings, MODDED_BIOME_SIZE, DEFAULT_MODDED_BIOME_SIZE, DEFAULT_MODDED_BIOME_SIZE, MAX_MODDED_BIOME_MULTIPLIER);
	}

	public static void setModdedBiomeSize(JsonObject settings, float value) {
		setGlobalNumber(settings, MODDED_BIOME_SIZE, value, DEFAULT_MODDED_BIOME_SIZE, DEFAULT_MODDED_BIOME_SIZE, MAX_MODDED_BIOME_MULTIPLIER);
	}

	public static float moddedBiomeFrequency(VelvezaSettings settings) {
		return moddedBiomeFrequency(Objects.requireNonNull(settings, "settings").toJson());
	}

	public static float moddedBiomeFrequency(JsonObject settings) {
		// Frequency is clamped to 0..4, so a stored 0 is kept as 0.
		return globalNumber(settings, MODDED_BIOME_FREQUENCY, DEFAULT_MODDED_BIOME_FREQUENCY, 0.0F, MAX_MODDED_BIOME_MULTIPLIER);
	}

	public static void setModdedBiomeFrequency(JsonObject settings, float value) {
		setGlobalNumber(settings, MODDED_BIOME_FREQUENCY, value, DEFAULT_MODDED_BIOME_FREQUENCY, 0.0F, MAX_MODDED_BIOME_MULTIPLIER);
	}

	/**
	 * No temperature or moisture is passed, so every value comes from the path heuristics; each
	 * entry gets the single trait "native", and the list is sorted by biome.toString().
	 */
	public static List<Entry> nativeFallbackCatalog() {
		return VelvezaBiomeKeys.NATIVE.stream()
			.map(key -> fallbackEntry(key.method_29177(), null, null, List.of("native")))
			.sorted(Comparator.comparing(entry -> entry.biome().toString()))
			.toList();
	}

	/**
	 * traits must not be null, since Entry copies it with List.copyOf. For a path of
	 * "snowy_taiga", fallbackCategory gives TUNDRA, the "snowy" check gives a temperature of 0.1,
	 * and TUNDRA falls through to a moisture of 0.4.
	 */
	public static Entry fallbackEntry(class_2960 biome, Float temperature, Float moisture, List<String> traits) {
		Objects.requireNonNull(biome, "biome");
		Selection category = fallbackCategory(biome.method_12832());
		// A finite supplied value is clamped to -2..2; null or non-finite uses the heuristic
		// value, which already lies in range.
		float resolvedTemperature = finiteOr(temperature, fallbackTemperature(biome.method_12832(), category), -2.0F, 2.0F);
		float resolvedMoisture = finiteOr(moisture, fallbackMoisture(biome.method_12832(), category), 0.0F, 1.0F);
		return new Entry(biome, category, resolvedTemperature, resolvedMoisture, traits);
	}

	/**
	 * Returns null for a holder with no key. It also returns null for a "minecraft" or "velveza"
	 * biome that is not in NATIVE, and for any other namespace rejected by isExternalOverworld.
	 */
	public static Entry registryEntry(class_6880<class_1959> holder) {
		Objects.requireNonNull(holder, "holder");
		class_5321<class_1959> key = holder.method_40230().orElse(null);
		if (key == null) return null;
		String namespace = key.method_29177().method_12836();
		boolean nativeBiome = namespace.equals("minecraft") || namespace.equals("velveza");
		if (nativeBiome) {
			if (!VelvezaBiomeKeys.NATIVE.contains(key)) return null;
		} else if (!VelvezaModdedBiomeAdapter.isExternalOverworld(holder)) return null;
		return VelvezaModdedBiomeAdapter.compatibilityEntry(holder);
	}

	/**
	 * True for any value stored under the biome's key, even a string "auto" or an empty object, so
	 * it reports presence rather than an effective override.
	 */
	public static boolean hasRule(JsonObject settings, class_2960 biome) {
		Objects.requireNonNull(settings, "settings");
		Objects.requireNonNull(biome, "biome");
		JsonElement section = settings.get(SECTION);
		return section != null && section.isJsonObject() && section.getAsJsonObject().has(biome.toString());
	}

	public static boolean hasRule(VelvezaSettings settings, class_2960 biome) {
		return hasRule(Objects.requireNonNull(settings, "settings").toJson(), biome);
	}

	public static Rule rule(VelvezaSettings settings, Entry entry) {
		return rule(Objects.requireNonNull(settings, "settings").toJson(), entry);
	}

	/**
	 * Only the object form can override numbers, and each is clamped; for
	 * {"category":"desert","weight":7} the result is DESERT, the entry's own temperature and
	 * moisture, and weight 4.0. A string rule keeps weight 1.0.
	 */
	public static Rule rule(JsonObject settings, Entry entry) {
		Objects.requireNonNull(settings, "settings");
		Objects.requireNonNull(entry, "entry");
		Selection category = selection(settings, entry.biome());
		float temperature = entry.temperature();
		float moisture = entry.moisture();
		float weight = DEFAULT_WEIGHT;
		JsonElement section = settings.get(SECTION);
		JsonElement value = section != null && section.isJsonObject() ? section.getAsJsonObject().get(entry.biome().toString()) : null;
		if (value != null && value.isJsonObject()) {
			JsonObject object = value.getAsJsonObject();
			temperature = number(object, "temperature", temperature, -2.0F, 2.0F);
			moisture = number(object, "moisture", moisture, 0.0F, 1.0F);
			weight = number(object, "weight", weight, 0.0F, 4.0F);
		}
		return new Rule(category, temperature, moisture, weight);
	}

	/**
	 * The default here is the entry's detected temperature, so setting the detected value back
	 * removes the override.
	 */
	public static void setTemperature(JsonObject settings, Entry entry, float value) {
		setNumber(settings, entry, "temperature", value, entry.temperature(), -2.0F, 2.0F);
	}

	public static void setMoisture(JsonObject settings, Entry entry, float value) {
		setNumber(settings, entry, "moisture", value, entry.moisture(), 0.0F, 1.0F);
	}

	/**
	 * Weight defaults to 1.0 for every biome, unlike temperature and moisture.
	 */
	public static void setWeight(JsonObject settings, Entry entry, float value) {
		setNumber(settings, entry, "weight", value, DEFAULT_WEIGHT, 0.0F, 4.0F);
	}

	public static void reset(JsonObject settings, class_2960 biome) {
		Objects.requireNonNull(settings, "settings");
		Objects.requireNonNull(biome, "biome");
		JsonElement section = settings.get(SECTION);
		if (section == null || !section.isJsonObject()) return;
		JsonObject object = section.getAsJsonObject();
		object.remove(biome.toString());
		if (object.isEmpty()) settings.remove(SECTION);
	}

	/**
	 * A non-finite value equals the fallback and so clears the key. Values within 0.0001 of the
	 * fallback count as default: a weight of 1.00005 is removed, and a weight of -1 is stored as
	 * 0.0. The section and rule are created before the check, so the cleanup steps at the end must
	 * run.
	 */
	private static void setNumber(JsonObject settings, Entry entry, String key, float value, float fallback, float minimum, float maximum) {
		Objects.requireNonNull(settings, "settings");
		Objects.requireNonNull(entry, "entry");
		JsonObject section = section(settings);
		JsonObject rule = objectRule(section, entry.biome());
		float bounded = Float.isFinite(value) ? Math.max(minimum, Math.min(maximum, value)) : fallback;
		if (Math.abs(bounded - fallback) < 0.0001F) rule.remove(key);
		else rule.addProperty(key, bounded);
		removeEmptyRule(section, entry.biome(), rule);
		if (section.isEmpty()) settings.remove(SECTION);
	}

	/**
	 * Missing or non-object "miscellaneous" gives the fallback without creating anything.
	 */
	private static float globalNumber(JsonObject settings, String key, float fallback, float minimum, float maximum) {
		Objects.requireNonNull(settings, "settings");
		JsonElement section = settings.get(GLOBAL_SECTION);
		return section != null && section.isJsonObject() ? number(section.getAsJsonObject(), key, fallback, minimum, maximum) : fallback;
	}

	/**
	 * Same default-dropping rule as setNumber, but on the "miscellaneous" section and with no
	 * per-biome rule.
	 */
	private static void setGlobalNumber(JsonObject settings, String key, float value, float fallback, float minimum, float maximum) {
		Objects.requireNonNull(settings, "settings");
		JsonObject section = namedSection(settings, GLOBAL_SECTION);
		float bounded = bounded(value, fallback, minimum, maximum);
		if (Math.abs(bounded - fallback) < 0.0001F) section.remove(key);
		else section.addProperty(key, bounded);
		if (section.isEmpty()) settings.remove(GLOBAL_SECTION);
	}

	private static JsonObject section(JsonObject settings) {
		return namedSection(settings, SECTION);
	}

	/**
	 * A non-object value already stored under the name is overwritten by the new empty object.
	 */
	private static JsonObject namedSection(JsonObject settings, String name) {
		JsonElement existing = settings.get(name);
		if (existing != null && existing.isJsonObject()) return existing.getAsJsonObject();
		JsonObject created = new JsonObject();
		settings.add(name, created);
		return created;
	}

	/**
	 * A string rule is upgraded in place; text that parses to AUTO yields an empty object. The new
	 * object is added to the section before any field is set, so callers must follow up with
	 * removeEmptyRule.
	 */
	private static JsonObject objectRule(JsonObject section, class_2960 biome) {
		JsonElement existing = section.get(biome.toString());
		if (existing != null && existing.isJsonObject()) return existing.getAsJsonObject();
		JsonObject rule = new JsonObject();
		if (existing != null && existing.isJsonPrimitive()) {
			Selection legacy = Selection.parse(existing.getAsString());
			if (legacy != Selection.AUTO) rule.addProperty("category", legacy.serializedName());
		}
		section.add(biome.toString(), rule);
		return rule;
	}

	private static void removeEmptyRule(JsonObject section, class_2960 biome, JsonObject rule) {
		if (rule.isEmpty()) section.remove(biome.toString());
	}

	/**
	 * Only JSON numbers count, so a string "2" gives the fallback. A value too large for float,
	 * such as 1e40, becomes Infinity and also gives the fallback rather than the maximum.
	 */
	private static float number(JsonObject object, String name, float fallback, float minimum, float maximum) {
		JsonElement value = object.get(name);
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return fallback;
		float parsed = value.getAsFloat();
		if (!Float.isFinite(parsed)) return fallback;
		return Math.max(minimum, Math.min(maximum, parsed));
	}

	/**
	 * A null Float is treated as absent and takes the fallback.
	 */
	private static float finiteOr(Float value, float fallback, float minimum, float maximum) {
		if (value == null || !Float.isFinite(value)) return fallback;
		return Math.max(minimum, Math.min(maximum, value));
	}

	private static float bounded(float value, float fallback, float minimum, float maximum) {
		return Float.isFinite(value) ? Math.max(minimum, Math.min(maximum, value)) : fallback;
	}

	/**
	 * The first match wins, so order matters: "deep_frozen_ocean" is DEEP_OCEAN before the frozen
	 * check, "frozen_river" is RIVER, "cold_marshland" is WETLAND, and "stone_forest" is tested
	 * before the general forest rule. "deep_dark" has no "ocean", so it reaches the CAVE check.
	 */
	private static Selection fallbackCategory(String path) {
		if (path.contains("deep_") && path.contains("ocean")) return Selection.DEEP_OCEAN;
		if (path.contains("ocean")) return Selection.SHALLOW_OCEAN;
		if (path.contains("river")) return Selection.RIVER;
		if (path.contains("lake")) return Selection.LAKE;
		if (path.contains("beach") || path.contains("shore")) return Selection.BEACH;
		if (path.contains("swamp") || path.contains("marsh")) return Selection.WETLAND;
		if (path.contains("stone_forest")) return Selection.VOLCANO;
		if (path.contains("peak") || path.contains("mountain") || path.contains("windswept") || path.equals("grove") || path.equals("meadow")) return Selection.MOUNTAIN;
		if (path.contains("cave") || path.equals("deep_dark")) return Selection.CAVE;
		if (path.contains("jungle")) return Selection.TROPICAL_RAINFOREST;
		if (path.contains("savanna")) return Selection.SAVANNA;
		if (path.contains("desert") || path.contains("badlands") || path.equals("bryce")) return Selection.DESERT;
		if (path.contains("taiga") || path.contains("fir_forest")) return path.contains("snowy") ? Selection.TUNDRA : Selection.TAIGA;
		if (path.contains("snowy") || path.contains("frozen") || path.contains("ice_spikes")) return Selection.TUNDRA;
		if (path.contains("steppe")) return path.contains("cold") ? Selection.COLD_STEPPE : Selection.STEPPE;
		if (path.contains("forest")) return path.contains("dark") || path.contains("old_growth") ? Selection.TEMPERATE_RAINFOREST : Selection.TEMPERATE_FOREST;
		return Selection.GRASSLAND;
	}

	/**
	 * Cold words win over warm ones because they are tested first; "warm_beach" has no cold words
	 * and gets 0.9 from "warm".
	 */
	private static float fallbackTemperature(String path, Selection category) {
		if (path.contains("frozen") || path.contains("snowy") || path.contains("cold") || path.contains("ice") || category == Selection.TUNDRA) {
			return 0.1F;
		}
		if (path.contains("warm") || category == Selection.DESERT || category == Selection.SAVANNA || category == Selection.TROPICAL_RAINFOREST) {
			return 0.9F;
		}
		return 0.5F;
	}

	/**
	 * For example "dark_forest" is TEMPERATE_RAINFOREST and gets 0.85, while anything that matched
	 * no category rule is GRASSLAND and gets 0.4.
	 */
	private static float fallbackMoisture(String path, Selection category) {
		if (category == Selection.DESERT || path.contains("badlands")) return 0.0F;
		if (category == Selection.WETLAND || category == Selection.TROPICAL_RAINFOREST || category == Selection.TEMPERATE_RAINFOREST) return 0.85F;
		if (category == Selection.TEMPERATE_FOREST || category == Selection.TAIGA) return 0.65F;
		return 0.4F;
	}

	/**
	 * The category must be concrete, never AUTO or DISABLED; temperature and moisture are not
	 * range-checked here, and traits is stored as an unmodifiable copy.
	 */
	public record Entry(class_2960 biome, Selection detectedCategory, float temperature, float moisture, List<String> traits) {
		public Entry {
			Objects.requireNonNull(biome, "biome");
			Objects.requireNonNull(detectedCategory, "detectedCategory");
			if (!detectedCategory.isCategory()) throw new IllegalArgumentException("Detected biome category must be concrete");
			traits = List.copyOf(traits);
		}
	}

	/**
	 * The category may be AUTO; weight arrives clamped to 0..4 when built by rule.
	 */
	public record Rule(Selection category, float temperature, float moisture, float weight) {
		public Rule {
			Objects.requireNonNull(category, "category");
		}

		/**
		 * A weight of exactly 0 disables the biome even when its category is concrete.
		 */
		public boolean enabled() {
			return category != Selection.DISABLED && weight > 0.0F;
		}
	}

	/**
	 * Serialized names are the strings stored in JSON and matched by parse.
	 */
	public enum Selection {
		AUTO("auto"),
		DISABLED("disabled"),
		DEEP_OCEAN("deep_ocean"),
		SHALLOW_OCEAN("shallow_ocean"),
		RIVER("river"),
		LAKE("lake"),
		BEACH("beach"),
		WETLAND("wetland"),
		VOLCANO("volcano"),
		MOUNTAIN("mountain"),
		TROPICAL_RAINFOREST("tropical_rainforest"),
		SAVANNA("savanna"),
		DESERT("desert"),
		TEMPERATE_RAINFOREST("temperate_rainforest"),
		TEMPERATE_FOREST("temperate_forest"),
		GRASSLAND("grassland"),
		COLD_STEPPE("cold_steppe"),
		STEPPE("steppe"),
		TAIGA("taiga"),
		TUNDRA("tundra"),
		CAVE("cave");

		private final String serializedName;

		Selection(String serializedName) {
			this.serializedName = serializedName;
		}

		public String serializedName() {
			return this.serializedName;
		}

		public boolean isCategory() {
			return this != AUTO && this != DISABLED;
		}

		/**
		 * Input is trimmed and lowercased, so " TAIGA " gives TAIGA; null or unknown text such as
		 * a typo gives AUTO rather than an error.
		 */
		public static Selection parse(String value) {
			if (value == null) return AUTO;
			String normalized = value.trim().toLowerCase(Locale.ROOT);
			for (Selection selection : values()) {
				if (selection.serializedName.equals(normalized)) return selection;
			}
			return AUTO;
		}

		/**
		 * Cycles the 19 concrete categories in declaration order and wraps both ways.
		 * CAVE.nextCategory(1) is floorMod(18 + 1, 19) = 0, giving DEEP_OCEAN. AUTO and DISABLED
		 * start from index 0, so AUTO.nextCategory(1) is SHALLOW_OCEAN and AUTO.nextCategory(-1)
		 * is CAVE.
		 */
		public Selection nextCategory(int direction) {
			List<Selection> categories = List.of(values()).stream().filter(Selection::isCategory).toList();
			int current = this.isCategory() ? categories.indexOf(this) : 0;
			return categories.get(Math.floorMod(current + direction, categories.size()));
		}
	}
}
