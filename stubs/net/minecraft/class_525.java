// Stand-in for Minecraft's CreateWorldScreen (intermediary class_525): the Create World screen (name, seed, world type, Customize) and its world-creation state.
package net.minecraft;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.ServerDataLoader;

import org.slf4j.Logger;

/**
 * One screen with every option in view: world name, seed, a World Type button cycling through the
 * loaded world presets, Customize (the preset's editor, when there is one), Create New World and
 * Cancel. Create New World builds the generator options and logs them; starting the integrated
 * world is a later step.
 */
public class class_525 extends class_437 {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final class_5321<class_7145> NORMAL =
            class_5321.method_29179(class_7924.field_41250, class_2960.method_60655("minecraft", "normal"));

    private final class_437 parent;
    private final class_8100 worldCreator;
    private class_342 nameField;
    private class_342 seedField;
    private class_4185 worldTypeButton;
    private class_4185 customizeButton;
    private class_2561 status = class_2561.method_43473();

    public class_525(class_437 parent, class_8100 worldCreator) {
        super(class_2561.method_43471("selectWorld.create"));
        this.parent = parent;
        this.worldCreator = worldCreator;
    }

    /**
     * Loads the data packs and registries as a server would (the run folder's data, with an empty
     * data-pack folder for the new world), starts with the minecraft:normal world preset (else the
     * first one) and a random seed, and opens the screen.
     */
    public static void method_31130(class_310 client, class_437 parent) {
        Path worldDatapacks;
        try {
            worldDatapacks = Files.createTempDirectory("mcworld-");
            worldDatapacks.toFile().deleteOnExit();
        } catch (IOException error) {
            throw new UncheckedIOException("Could not create the new world's data-pack folder", error);
        }
        class_5455.class_6890 registries =
                ServerDataLoader.load(client.field_1697.toPath(), worldDatapacks).registries();
        class_2378<class_7145> presets = registries.method_30530(class_7924.field_41250);
        class_6880<class_7145> initial = presets.method_40264(NORMAL)
                .<class_6880<class_7145>>map(entry -> entry)
                .orElseGet(() -> presets.method_40270().findFirst().orElse(null));
        class_7723 dimensions = new class_7723(initial != null ? initial.comp_349().dimensions() : java.util.Map.of());
        class_8100 worldCreator = new class_8100(new class_7193(new class_5285(0L), dimensions, registries),
                new class_8100.class_8101(initial), preset -> new class_7723(preset.dimensions()));
        worldCreator.method_48716("");
        client.method_1507(new class_525(parent, worldCreator));
    }

    public class_8100 method_48657() {
        return worldCreator;
    }

    @Override
    protected void method_25426() {
        int center = field_22789 / 2;
        nameField = method_37063(new class_342(field_22793, center - 100, 60, 200, 20,
                class_2561.method_43471("selectWorld.enterName")));
        nameField.method_1852(class_2561.method_43471("selectWorld.newWorld").getString());
        nameField.method_1863(worldCreator::method_48710);
        seedField = method_37063(new class_342(field_22793, center - 100, 104, 200, 20,
                class_2561.method_43471("selectWorld.enterSeed")));
        seedField.method_47404(class_2561.method_43471("selectWorld.seedInfo"));
        seedField.method_1863(worldCreator::method_48716);
        worldTypeButton = method_37063(class_4185.method_46430(worldTypeMessage(), button -> cycleWorldType())
                .method_46434(center - 155, 150, 150, 20).method_46431());
        customizeButton = method_37063(class_4185.method_46430(class_2561.method_43471("selectWorld.customizeType"),
                button -> openCustomize()).method_46434(center + 5, 150, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("selectWorld.create"), button -> createWorld())
                .method_46434(center - 155, field_22790 - 28, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(center + 5, field_22790 - 28, 150, 20).method_46431());
        method_25395(nameField);
        refresh();
    }

    /** The world presets in registry order. */
    private List<class_6880.class_6883<class_7145>> worldTypes() {
        return worldCreator.method_48728().method_45689().method_30530(class_7924.field_41250).method_40270().toList();
    }

    private void cycleWorldType() {
        List<class_6880.class_6883<class_7145>> types = worldTypes();
        if (types.isEmpty()) return;
        class_6880<class_7145> current = worldCreator.method_48730().comp_1238();
        int index = current == null ? -1 : types.indexOf(current);
        worldCreator.method_48705(new class_8100.class_8101(types.get((index + 1) % types.size())));
        refresh();
    }

    private void openCustomize() {
        class_5293 editor = worldCreator.method_48731();
        if (editor != null) field_22787.method_1507(editor.createEditScreen(this, worldCreator.method_48728()));
    }

    private void createWorld() {
        worldCreator.method_48710(nameField.method_1882());
        worldCreator.method_48716(seedField.method_1882());
        class_7193 options = worldCreator.method_48728();
        class_2794 generator = options.comp_1028().method_45513();
        LOGGER.info("Create New World \"{}\": world type {}, seed {}, overworld generator {}", nameField.method_1882(),
                worldTypeId(), options.comp_616().method_28028(), generator.getClass().getName());
        status = class_2561.method_43470("World options built (" + generator.getClass().getSimpleName()
                + "); starting an integrated world comes later");
    }

    private String worldTypeId() {
        class_6880<class_7145> preset = worldCreator.method_48730().comp_1238();
        return preset == null ? "none" : preset.method_40230().map(key -> key.method_29177().toString()).orElse("inline");
    }

    /** generator.<namespace>.<path> as the game names world types, else the id itself. */
    private class_2561 worldTypeMessage() {
        class_6880<class_7145> preset = worldCreator.method_48730().comp_1238();
        class_2561 name = preset == null ? class_2561.method_43470("-") : preset.method_40230()
                .map(key -> (class_2561) class_2561.method_48321("generator." + key.method_29177().method_12836() + "."
                        + key.method_29177().method_12832().replace('/', '.'), key.method_29177().toString()))
                .orElse(class_2561.method_43470("-"));
        return class_2561.method_43471("selectWorld.mapType").method_27661().method_27693(": ").method_10852(name);
    }

    /** The world type may change under the screen (a preset editor's Apply), so its label and Customize follow each tick. */
    private void refresh() {
        worldTypeButton.method_25355(worldTypeMessage());
        customizeButton.field_22763 = worldCreator.method_48731() != null;
    }

    @Override
    public void method_25393() {
        refresh();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int center = field_22789 / 2;
        context.method_27534(field_22793, field_22785, center, 20, 0xFFFFFFFF);
        context.method_27535(field_22793, class_2561.method_43471("selectWorld.enterName"), center - 100, 48, 0xFFA0A0A0);
        context.method_27535(field_22793, class_2561.method_43471("selectWorld.enterSeed"), center - 100, 92, 0xFFA0A0A0);
        context.method_27534(field_22793, status, center, 184, 0xFFFFFFFF);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
