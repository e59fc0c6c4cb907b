// Stand-in for Minecraft's CreateWorldScreen (intermediary class_525): the Create World screen and its world-creation state.
package net.minecraft;

public class class_525 extends class_437 {
    private final class_437 parent;
    private final class_8100 worldCreator;

    public class_525(class_437 parent, class_8100 worldCreator) {
        super(class_2561.method_43471("selectWorld.create"));
        this.parent = parent;
        this.worldCreator = worldCreator;
    }

    /**
     * Opens the screen once the data packs and registries are loaded. The stand-in game has no
     * data loading on the client yet, so this fails plainly instead of opening an empty screen.
     */
    public static void method_31130(class_310 client, class_437 parent) {
        throw new UnsupportedOperationException("Create World needs the client's data loading, which is not written yet");
    }

    public class_8100 method_48657() {
        return worldCreator;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
