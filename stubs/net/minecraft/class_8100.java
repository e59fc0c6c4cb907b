// Stand-in for Minecraft's WorldCreator (intermediary class_8100): the state of the Create World screen.
package net.minecraft;

import java.util.Random;
import java.util.function.Function;

public class class_8100 {
    /** Turns a world preset into its dimensions; supplied by whoever loaded the presets. */
    private final Function<class_7145, class_7723> presetDimensions;
    private class_7193 generatorOptionsHolder;
    private class_8101 worldType;
    private String worldName = class_2561.method_43471("selectWorld.newWorld").getString();
    private class_4539 gameMode = class_4539.field_20624;
    private boolean cheatsEnabled;
    private String seed = "";
    private boolean generateStructures = true;

    public class_8100(class_7193 generatorOptionsHolder, class_8101 worldType,
            Function<class_7145, class_7723> presetDimensions) {
        this.generatorOptionsHolder = generatorOptionsHolder;
        this.worldType = worldType;
        this.presetDimensions = presetDimensions;
    }

    public void method_48700(class_7193.class_7195 modifier) {
        class_7193 holder = generatorOptionsHolder;
        generatorOptionsHolder = new class_7193(holder.comp_616(),
                modifier.apply(holder.method_45689(), holder.comp_1028()), holder.method_45689());
    }

    public void method_48704(class_4539 gameMode) {
        this.gameMode = gameMode;
    }

    /** Choosing a world type puts its preset's dimensions in place. */
    public void method_48705(class_8101 worldType) {
        this.worldType = worldType;
        class_6880<class_7145> preset = worldType.comp_1238();
        if (preset != null) method_48700((registries, dimensions) -> presetDimensions.apply(preset.comp_349()));
    }

    public void method_48710(String worldName) {
        this.worldName = worldName;
    }

    public void method_48713(boolean cheatsEnabled) {
        this.cheatsEnabled = cheatsEnabled;
    }

    /** A number is the seed itself, other text its hash, and blank text a random seed. */
    public void method_48716(String seed) {
        this.seed = seed;
        String trimmed = seed.trim();
        long value;
        if (trimmed.isEmpty()) {
            value = new Random().nextLong();
        } else {
            try {
                value = Long.parseLong(trimmed);
            } catch (NumberFormatException notNumber) {
                value = trimmed.hashCode();
            }
        }
        class_7193 holder = generatorOptionsHolder;
        generatorOptionsHolder = new class_7193(new class_5285(value), holder.comp_1028(), holder.method_45689());
    }

    public void method_48717(boolean generateStructures) {
        this.generateStructures = generateStructures;
    }

    public class_7193 method_48728() {
        return generatorOptionsHolder;
    }

    public class_8101 method_48730() {
        return worldType;
    }

    /** The preset's own editor; the stand-in game has none, so null (mods add theirs by mixin). */
    public class_5293 method_48731() {
        return null;
    }

    public enum class_4539 {
        /** Survival. */
        field_20624,
        /** Creative. */
        field_20626
    }

    public record class_8101(class_6880<class_7145> comp_1238) {
    }
}
