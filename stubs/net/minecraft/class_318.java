// Stand-in for Minecraft's ScreenshotRecorder (intermediary class_318): writes the client's software frame as a PNG under screenshots/.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public class class_318 {
    private class_318() {
    }

    /** Saves gameDirectory/screenshots/fileName and reports the outcome as a message, as the game does. */
    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer,
            Consumer<class_2561> messageReceiver) {
        // On the client thread the client's frame is drawn afresh first, so the file shows the screen as it is now.
        class_310 client = class_310.method_1551();
        if (client != null && framebuffer == client.method_1522() && client.isOnThread()) client.frameRenderer.run();
        File directory = new File(gameDirectory, "screenshots");
        File file = new File(directory, fileName);
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create " + directory);
            BufferedImage image = new BufferedImage(framebuffer.width, framebuffer.height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, framebuffer.width, framebuffer.height, framebuffer.pixels, 0, framebuffer.width);
            ImageIO.write(image, "png", file);
            messageReceiver.accept(class_2561.method_43469("screenshot.success", file.getName()));
        } catch (IOException | RuntimeException error) {
            messageReceiver.accept(class_2561.method_43469("screenshot.failure", error.getMessage()));
        }
    }
}
