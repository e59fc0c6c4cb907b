// Stand-in helper with no single Minecraft counterpart: the client program's loop (20 ticks a second, queued tasks, frames drawn by the software class_332) and the input it hands to the current screen.
package net.minecraft;

import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Everything here runs on the client thread, the thread that called start. Input from elsewhere
 * (the window) goes through class_310.execute, which queues it for the loop. Mouse positions are
 * GUI pixels (frame pixels divided by the GUI scale); keys are GLFW key codes and modifier bits.
 * Tests drive the client through the same public methods: click, type, pressKey, runTicks,
 * runUntil, screenshot and frame.
 */
public final class SoftwareClient {
    /** The game's default window, 854 by 480 GUI pixels at GUI scale 2. */
    public static final int FRAME_WIDTH = 1708;
    public static final int FRAME_HEIGHT = 960;
    public static final int GUI_SCALE = 2;
    private static final long TICK_NANOS = 50_000_000L;
    /** Behind the screens' own translucent backgrounds, where the game shows its panorama. */
    private static final int BACKGROUND = 0xFF1C2430;
    private static final Logger LOGGER = LogUtils.getLogger();
    private static volatile SoftwareClient current;

    private final class_310 client;
    private final class_1041 window;
    private Runnable frameListener = () -> {};
    private double mouseX = -1;
    private double mouseY = -1;
    /** The mouse button held down, or -1; moving with it held drags. */
    private int heldButton = -1;
    private long ticks;
    private List<String> texts = List.of();

    private SoftwareClient(class_310 client) {
        this.client = client;
        this.window = client.method_22683();
    }

    /**
     * Creates the client on the calling thread, which becomes the client thread, loads the
     * language files and shows the title screen.
     */
    public static SoftwareClient start(File runDirectory) {
        TextLanguage.loadEnglish(classLoader());
        class_310 client = new class_310(runDirectory, new class_1041(FRAME_WIDTH, FRAME_HEIGHT, GUI_SCALE));
        SoftwareClient program = new SoftwareClient(client);
        client.frameRenderer = program::render;
        current = program;
        client.method_1507(null);
        program.render();
        return program;
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : SoftwareClient.class.getClassLoader();
    }

    /** The client program last started, e.g. for a tick listener that drives it; null before start. */
    public static SoftwareClient current() {
        return current;
    }

    public class_310 client() {
        return client;
    }

    /** Called on the client thread after every frame, e.g. to show it in a window. */
    public void setFrameListener(Runnable listener) {
        this.frameListener = listener;
    }

    /**
     * Runs until the client is told to stop: ticks at 20 a second and draws frames, at most
     * framesPerSecond of them. At most one tick runs per frame, so every tick sees the frame of
     * the one before (a screenshot taken some ticks after a screen opened shows that screen);
     * when the frames fall behind, the game slows down rather than skipping ticks unseen. An
     * exception from a screen or a listener ends the loop and is thrown.
     */
    public void run(int framesPerSecond) {
        long frameNanos = 1_000_000_000L / Math.max(1, framesPerSecond);
        long nextTick = System.nanoTime();
        while (client.isRunning()) {
            client.runTasks();
            long now = System.nanoTime();
            if (now >= nextTick) {
                tick();
                nextTick = Math.max(nextTick + TICK_NANOS, now - TICK_NANOS);
            }
            if (!client.isRunning()) break;
            long frameStart = System.nanoTime();
            render();
            long wait = Math.min(nextTick, frameStart + frameNanos) - System.nanoTime();
            if (wait > 0) sleep(wait);
        }
        if (client.field_1755 != null) client.field_1755.method_25432();
    }

    /** One client tick: the screen's tick, then Fabric's END_CLIENT_TICK. */
    public void tick() {
        ticks++;
        if (client.field_1755 != null) client.field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** Draws the current screen, then the hovered widget's tooltip, into the frame. */
    public void render() {
        class_276 frame = client.method_1522();
        Arrays.fill(frame.pixels, BACKGROUND);
        class_332 context = new class_332(frame, GUI_SCALE, client.method_1531());
        class_437 screen = client.field_1755;
        if (screen != null) {
            int x = (int) Math.floor(mouseX);
            int y = (int) Math.floor(mouseY);
            screen.method_25394(context, x, y, 0.0F);
            context.drawDeferredTooltip(client.field_1772, x, y);
        }
        texts = context.texts;
        frameListener.run();
    }

    /** For tests: runs the queued tasks, a tick and a frame, count times, without waiting. */
    public void runTicks(int count) {
        for (int i = 0; i < count && client.isRunning(); i++) {
            client.runTasks();
            tick();
            render();
        }
    }

    /** For tests: ticks in real time (20 a second) until the condition holds; false on timeout or stop. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (client.isRunning()) {
            runTicks(1);
            if (condition.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            sleep(TICK_NANOS);
        }
        return false;
    }

    public long ticks() {
        return ticks;
    }

    public void mouseMoved(double x, double y) {
        double deltaX = mouseX < 0 ? 0 : x - mouseX;
        double deltaY = mouseY < 0 ? 0 : y - mouseY;
        mouseX = x;
        mouseY = y;
        class_437 screen = client.field_1755;
        if (heldButton >= 0 && screen != null) screen.method_25403(x, y, heldButton, deltaX, deltaY);
    }

    public void mousePressed(double x, double y, int button) {
        mouseMoved(x, y);
        if (heldButton < 0) heldButton = button;
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25402(x, y, button);
    }

    public void mouseReleased(double x, double y, int button) {
        mouseMoved(x, y);
        if (heldButton == button) heldButton = -1;
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25406(x, y, button);
    }

    /** Positive vertical amounts scroll up (the wheel turned away from the user), as GLFW reports them. */
    public void mouseScrolled(double x, double y, double horizontal, double vertical) {
        mouseMoved(x, y);
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25401(x, y, horizontal, vertical);
    }

    /** A key going down (or repeating): held for Screen.hasControlDown, then given to the screen; F2 takes a screenshot as in the game. */
    public void keyPressed(int key, int scanCode, int modifiers) {
        window.setKeyDown(key, true);
        if (key == GLFW.GLFW_KEY_F2) {
            screenshot(new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png");
            return;
        }
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25404(key, scanCode, modifiers);
    }

    public void keyReleased(int key, int scanCode, int modifiers) {
        window.setKeyDown(key, false);
    }

    public void charTyped(char chr, int modifiers) {
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25400(chr, modifiers);
    }

    /** For tests: a left click (press and release) at the GUI position. */
    public void click(double x, double y) {
        mousePressed(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        mouseReleased(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    /** For tests: clicks the middle of the current screen's first active widget showing this text; false if there is none. */
    public boolean clickWidget(String message) {
        class_437 screen = client.field_1755;
        if (screen == null) return false;
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 widget && widget.field_22763 && widget.field_22764
                    && widget.method_25369().getString().equals(message)) {
                click(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0);
                return true;
            }
        }
        return false;
    }

    /** For tests: types the text one character at a time. */
    public void type(String text) {
        for (char chr : text.toCharArray()) charTyped(chr, 0);
    }

    /** For tests: presses and releases a key with the modifiers, holding the left Shift, Control and Alt keys they name meanwhile. */
    public void pressKey(int key, int modifiers) {
        int[][] held = {{GLFW.GLFW_MOD_SHIFT, GLFW.GLFW_KEY_LEFT_SHIFT}, {GLFW.GLFW_MOD_CONTROL, GLFW.GLFW_KEY_LEFT_CONTROL},
                {GLFW.GLFW_MOD_ALT, GLFW.GLFW_KEY_LEFT_ALT}};
        for (int[] modifier : held) if ((modifiers & modifier[0]) != 0) window.setKeyDown(modifier[1], true);
        keyPressed(key, 0, modifiers);
        keyReleased(key, 0, modifiers);
        for (int[] modifier : held) if ((modifiers & modifier[0]) != 0) window.setKeyDown(modifier[1], false);
    }

    /** Draws a frame and saves it as screenshots/fileName under the run folder; returns the file. */
    public File screenshot(String fileName) {
        class_318.method_22690(client.field_1697, fileName, client.method_1522(),
                message -> LOGGER.info("{}", message.getString()));
        return new File(new File(client.field_1697, "screenshots"), fileName);
    }

    /** For tests: the texts the last frame drew, in drawing order. */
    public List<String> texts() {
        return texts;
    }

    /** A copy of the last frame drawn. */
    public BufferedImage frame() {
        BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        copyFrame(image);
        return image;
    }

    /** Copies the last frame into an integer-pixel image of the frame's size. */
    public void copyFrame(BufferedImage target) {
        int[] pixels = ((DataBufferInt) target.getRaster().getDataBuffer()).getData();
        System.arraycopy(client.method_1522().pixels, 0, pixels, 0, pixels.length);
    }

    private static void sleep(long nanos) {
        try {
            Thread.sleep(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
