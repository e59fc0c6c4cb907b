// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client's screen, options, text renderer, textures, window and task queue.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 extends class_1255<Runnable> {
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1060 textureManager = new class_1060();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Set when the client joins a world (a later issue); null on the menus. */
    class_634 networkHandler;
    private volatile boolean running = true;
    /** Draws a frame of the current screen into the framebuffer; the client program sets it. */
    Runnable frameRenderer = () -> {};

    /** The client thread is the one that creates the client. */
    public class_310(File runDirectory, class_1041 window) {
        this.field_1697 = runDirectory;
        this.window = window;
        this.framebuffer = new class_276(window.framebufferWidth(), window.framebufferHeight());
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Runs the task now on the client thread; from any other thread it waits for the client loop's runTasks. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Runs the tasks other threads handed over; the client loop calls this each frame. */
    void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Shows the screen (the title screen for null when no world is open), telling the previous one it was removed. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.scaledWidth(), window.scaledHeight());
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void method_1592() {
        running = false;
    }

    boolean isRunning() {
        return running;
    }

    boolean isOnThread() {
        return Thread.currentThread() == thread;
    }

    public class_1041 method_22683() {
        return window;
    }
}
