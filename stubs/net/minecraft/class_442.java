// Stand-in for Minecraft's TitleScreen (intermediary class_442): the main menu with Singleplayer, Mods and Quit Game.
package net.minecraft;

import dev.architectury.platform.LoadedMod;
import dev.architectury.platform.Mod;
import dev.architectury.platform.Platform;

import java.util.Optional;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    /**
     * Singleplayer opens Create World for a new world (the stand-in has no world list yet). Mods
     * opens the configuration screen of the first installed mod that registered one through
     * Architectury, and is inactive when none did.
     */
    @Override
    protected void method_25426() {
        int left = field_22789 / 2 - 100;
        int top = field_22790 / 4 + 48;
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer"),
                button -> class_525.method_31130(field_22787, this)).method_46434(left, top, 200, 20).method_46431());
        Optional<Mod.ConfigurationScreenProvider> modScreen = configurationScreen();
        class_4185 mods = method_37063(class_4185.method_46430(class_2561.method_48321("menu.mods", "Mods"),
                button -> field_22787.method_1507(modScreen.orElseThrow().provide(this)))
                .method_46434(left, top + 24, 200, 20).method_46431());
        mods.field_22763 = modScreen.isPresent();
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.quit"),
                button -> field_22787.method_1592()).method_46434(left, top + 60, 200, 20).method_46431());
    }

    private static Optional<Mod.ConfigurationScreenProvider> configurationScreen() {
        for (Mod mod : Platform.getMods()) {
            if (mod instanceof LoadedMod loaded && loaded.getConfigurationScreen().isPresent()) {
                return loaded.getConfigurationScreen();
            }
        }
        return Optional.empty();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, class_2561.method_43470("Minecraft"), field_22789 / 2, field_22790 / 4, 0xFFFFFFFF);
        context.method_25303(field_22793, "Minecraft 1.21.1 (stand-in client)", 2, field_22790 - 10, 0xFFFFFFFF);
    }

    /** Escape does not leave the title screen. */
    @Override
    public void method_25419() {
    }
}
