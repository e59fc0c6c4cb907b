/*
 * Loads the tree template definitions named in IDS from JSON classpath resources and derives
 * family names and tag locations from each id. load() reads the ids in order through load(id),
 * which takes the paths list and two optional config values and adds a rarity computed from the id
 * alone. Any failure becomes an IllegalStateException, so one bad entry fails the whole catalog.
 */
package com.velveza.feature;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public final class TemplateCatalog {
	public static final List<String> IDS = List.of(
			"acacia_bush", "acacia_large", "acacia_small",
			"birch_forest", "birch_large", "birch_small",
			"brown_mushroom",
			"dark_oak_large", "dark_oak_small",
			"jungle_huge", "jungle_large", "jungle_small",
			"oak_forest", "oak_huge", "oak_large", "oak_small",
			"pine", "redwood_huge", "redwood_large", "red_mushroom",
			"spruce_large", "spruce_small",
			"willow_large", "willow_small"
	);

	private static final Gson GSON = new Gson();

	private TemplateCatalog() {
	}

	public static List<Definition> load() {
		List<Definition> definitions = new ArrayList<>(IDS.size());
		for (String id : IDS) {
			definitions.add(load(id));
		}
		return List.copyOf(definitions);
	}

	private static Definition load(String id) {
		// The leading slash makes the lookup start at the classpath root rather than this class's
		// package.
		String resource = "/data/velveza/templates/trees/" + id + ".json";
		try (InputStream stream = TemplateCatalog.class.getResourceAsStream(resource)) {
			if (stream == null) {
				throw new IOException("Missing " + resource);
			}
			try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				// A malformed file or a missing paths array or config object surfaces as a
				// RuntimeException and is wrapped like a missing file. When absent, extend_base
				// defaults to 0 and check_bounds to true.
				JsonObject json = GSON.fromJson(reader, JsonObject.class);
				List<class_2960> paths = json.getAsJsonArray("paths").asList().stream()
						.map(element -> class_2960.method_60654(element.getAsString()))
						.toList();
				JsonObject config = json.getAsJsonObject("config");
				int extendBase = config.has("extend_base") ? config.get("extend_base").getAsInt() : 0;
				boolean checkBounds = !config.has("check_bounds") || config.get("check_bounds").getAsBoolean();
				return new Definition(id, paths, extendBase, checkBounds, rarity(id));
			}
		} catch (IOException | RuntimeException error) {
			throw new IllegalStateException("Could not load NBT template catalog entry " + id, error);
		}
	}

	/**
	 * Exact ids are tested before the matching substrings, so redwood_huge gets 128 instead of 96
	 * and redwood_large gets 24 instead of 18. Both mushrooms fall through to the final 28.
	 */
	private static int rarity(String id) {
		if (id.equals("redwood_huge")) {
			return 128;
		}
		if (id.contains("huge")) {
			return 96;
		}
		if (id.equals("redwood_large")) {
			return 24;
		}
		if (id.contains("large")) {
			return 18;
		}
		if (id.contains("forest")) {
			return 4;
		}
		if (id.contains("bush") || id.contains("small")) {
			return 1;
		}
		if (id.equals("pine")) {
			return 1;
		}
		return 28;
	}

	/**
	 * Mushrooms and dark_oak are special-cased because cutting at the first underscore would give
	 * brown, red or dark. Otherwise redwood_huge gives redwood, and pine, with no underscore,
	 * stays pine.
	 */
	public static String family(String id) {
		if (id.contains("mushroom")) {
			return "mushroom";
		}
		if (id.startsWith("dark_oak")) {
			return "dark_oak";
		}
		int separator = id.indexOf('_');
		return separator < 0 ? id : id.substring(0, separator);
	}

	public static class_2960 biomeTagLocation(String id) {
		return class_2960.method_60655("velveza", "tree_templates/" + family(id));
	}

	public record Definition(String id, List<class_2960> paths, int extendBase, boolean checkBounds,
							 int rarity) {
		public class_2960 location() {
			return class_2960.method_60655("velveza", "template/" + id);
		}

		public class_2960 biomeTagLocation() {
			return TemplateCatalog.biomeTagLocation(id);
		}
	}
}
