/*
 * Classifies worldgen feature configurations by name and type rules: whether they place trees,
 * whether they place land plants, and whether a placement is a tree registered under the minecraft
 * namespace. The two public class_2975 checks stream each value from method_30648 and accept if
 * any one passes a direct test, so a composite configuration counts when any nested entry
 * qualifies. Tree tests try an instanceof class_2944 shortcut first, then fall back to lowercase
 * substring rules on the registry path and the simple class name. Plant tests also inspect one
 * sampled block state.
 */
package com.velveza.worldgen;

import com.velveza.feature.NbtTemplateConfiguration;

import java.util.Locale;

import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2944;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3175;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_6796;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class VelvezaTreePlacementGuard {

    private VelvezaTreePlacementGuard() {}

    public static boolean isTreeFeature(class_2975<?, ?> configured) {
        return configured.method_30648().anyMatch(VelvezaTreePlacementGuard::isDirectTreeFeature);
    }

    public static boolean isTerrestrialPlantFeature(class_2975<?, ?> configured) {
        return configured.method_30648().anyMatch(VelvezaTreePlacementGuard::isDirectTerrestrialPlant);
    }

    public static boolean isTreeFeature(class_3031<?> feature) {
        if (feature instanceof class_2944) {
            return true;
        }
        // A feature absent from the field_41144 registry gives a null id; the empty path then
        // leaves only the class-name rule able to match.
        class_2960 id = class_7923.field_41144.method_10221(feature);
        String path = id == null ? "" : id.method_12832();
        return isTreeLike(path, feature.getClass().getSimpleName());
    }

    public static boolean isVanillaTreePlacement(class_5455 registries, class_6796 placed) {
        // The cheap feature check runs first, so the registry lookup below only happens when some
        // method_39643 entry is a tree.
        if (placed.method_39643().noneMatch(VelvezaTreePlacementGuard::isTreeFeature)) {
            return false;
        }
        class_2960 id = registries.method_30530(class_7924.field_41245).method_10221(placed);
        // An unregistered placement (null id) is never treated as a minecraft one.
        return id != null && id.method_12836().equals("minecraft");
    }

    private static boolean isDirectTreeFeature(class_2975<?, ?> configured) {
        // Precedence groups this as isTreeFeature(...) || (template config && any path under
        // trees/), so a template configuration qualifies through its NBT paths even when its
        // feature type does not.
        return isTreeFeature(configured.comp_332())
            || configured.comp_333() instanceof NbtTemplateConfiguration templates
            && templates.paths().stream().anyMatch(VelvezaTreePlacementGuard::isTreeTemplate);
    }

    private static boolean isDirectTerrestrialPlant(class_2975<?, ?> configured) {
        class_3031<?> feature = configured.comp_332();
        class_2960 featureId = class_7923.field_41144.method_10221(feature);
        String featurePath = featureId == null ? "" : featureId.method_12832();
        String className = feature.getClass().getSimpleName();
        if (isPlantLike(featurePath, className)) {
            return true;
        }
        if (configured.comp_333() instanceof class_3175 simple) {
            // Draws one state using a random created from seed 0 at field_10980, so a provider
            // that yields several blocks is judged by that single draw.
            class_2680 state = simple.comp_156().method_23455(class_5819.method_43049(0L), class_2338.field_10980);
            class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
            String blockPath = blockId == null ? "" : blockId.method_12832();
            // Aquatic names veto first: a class_2261 block whose path contains "seagrass" is
            // rejected even though the instanceof test would accept it.
            return !isAquaticPlant(blockPath)
                && (state.method_26204() instanceof class_2261
                    || isPlantLike(blockPath, state.method_26204().getClass().getSimpleName()));
        }
        return false;
    }

    static boolean isTreeTemplate(class_2960 path) {
        // Only the path is checked, not the namespace, so a trees/ folder in any namespace counts.
        return path.method_12832().startsWith("trees/");
    }

    static boolean isTreeLike(String registryPath, String simpleClassName) {
        String path = registryPath.toLowerCase(Locale.ROOT);
        String className = simpleClassName.toLowerCase(Locale.ROOT);
        // Examples: "tree", "tree_giant" and "fancy_tree_feature" pass the id rule; "street" fails
        // all three.
        boolean conventionalId = path.equals("tree") || path.contains("tree_feature") || path.startsWith("tree_");
        // A class named CoralTreeFeature lowercases to "coraltreefeature", which has the right
        // ending but is excluded by the coral prefix.
        boolean conventionalClass = className.endsWith("treefeature") && !className.startsWith("coral");
        return conventionalId || conventionalClass;
    }

    static boolean isPlantLike(String registryPath, String simpleClassName) {
        String path = registryPath.toLowerCase(Locale.ROOT);
        String className = simpleClassName.toLowerCase(Locale.ROOT);
        // "sapling" is matched only in the registry path, never in the class name.
        return path.contains("bush") || path.contains("shrub") || path.contains("sapling")
            || className.contains("bush") || className.contains("shrub");
    }

    static boolean isAquaticPlant(String registryPath) {
        String path = registryPath.toLowerCase(Locale.ROOT);
        // Plain substring matching, so any id merely containing these letters, such as one
        // containing "water", is treated as aquatic.
        return path.contains("cattail") || path.contains("reed") || path.contains("water") || path.contains("lily")
            || path.contains("kelp") || path.contains("seagrass") || path.contains("coral");
    }
}
