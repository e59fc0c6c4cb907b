// Stand-in for Minecraft's TitleScreen (intermediary class_442): the main menu screen.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }
}
