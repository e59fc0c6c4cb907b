// Stand-in for Minecraft's ConfirmScreen (intermediary class_410): a question with yes and no buttons that answer the callback.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import org.lwjgl.glfw.GLFW;

public class class_410 extends class_437 {
    private static final int TITLE_Y = 70;
    private static final int MESSAGE_Y = 90;

    private final BooleanConsumer callback;
    private final class_2561 message;
    private final class_2561 yesText;
    private final class_2561 noText;

    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message) {
        this(callback, title, message, class_2561.method_43471("gui.yes"), class_2561.method_43471("gui.no"));
    }

    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message, class_2561 yesText,
            class_2561 noText) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
    }

    /** The buttons sit 20 px below the message, kept between a sixth of the height plus 96 and 24 px above the bottom. */
    @Override
    protected void method_25426() {
        int messageHeight = field_22793.method_1728(message, field_22789 - 50).size() * field_22793.field_2000;
        int buttonY = Math.max(field_22790 / 6 + 96, Math.min(field_22790 - 24, MESSAGE_Y + messageHeight + 20));
        method_37063(class_4185.method_46430(yesText, button -> callback.accept(true))
                .method_46434(field_22789 / 2 - 155, buttonY, 150, 20).method_46431());
        method_37063(class_4185.method_46430(noText, button -> callback.accept(false))
                .method_46434(field_22789 / 2 - 155 + 160, buttonY, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, TITLE_Y, 0xFFFFFFFF);
        int y = MESSAGE_Y;
        for (class_5348 line : field_22793.method_1728(message, field_22789 - 50)) {
            // Redraws each line as plain text, dropping the message's colours and formatting,
            // which the game's screen keeps.
            context.method_27534(field_22793, class_2561.method_43470(line.getString()), field_22789 / 2, y, 0xFFFFFFFF);
            y += field_22793.field_2000;
        }
    }

    /** Escape answers no. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            callback.accept(false);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
