// Stand-in for Minecraft's client main class (net.minecraft.client.main.Main): starts the client, opens its Swing window and runs the client loop.
package net.minecraft.client.main;

import dev.architectury.platform.Platform;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.minecraft.SoftwareClient;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * The thread calling main is the client thread. The window is 1708 by 960 pixels showing the
 * 854 by 480 GUI at scale 2, not resizable. With -Dvelveza.headless=true, java.awt.headless=true or
 * no display, no window opens and the loop runs the same way (frames are still drawn, for
 * screenshots). The run folder is Platform's game folder. The program exits when the client stops:
 * status 0, or 1 when the loop ended with an exception.
 */
public final class Main {
    private Main() {
    }

    /**
     * The arguments are ignored here, unlike the game's client main, which parses command-line
     * options such as its game folder, user name and window size; the run folder comes from
     * Platform instead.
     */
    public static void main(String[] args) {
        boolean headless = Boolean.getBoolean("velveza.headless") || GraphicsEnvironment.isHeadless();
        File runDirectory = Platform.getGameFolder().toFile();
        SoftwareClient program = SoftwareClient.start(runDirectory);
        JFrame frame = headless ? null : openWindow(program);
        int status = 0;
        try {
            program.run(headless ? 20 : 60);
        } catch (RuntimeException | Error crash) {
            crash.printStackTrace();
            status = 1;
        } finally {
            if (frame != null) SwingUtilities.invokeLater(frame::dispose);
        }
        System.exit(status);
    }

    /**
     * The window is a Swing frame showing a copied image, where the game opens a GLFW window with
     * an OpenGL context and gets its input through GLFW callbacks.
     */
    private static JFrame openWindow(SoftwareClient program) {
        BufferedImage shown = new BufferedImage(SoftwareClient.FRAME_WIDTH, SoftwareClient.FRAME_HEIGHT,
                BufferedImage.TYPE_INT_ARGB);
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics graphics) {
                synchronized (shown) {
                    graphics.drawImage(shown, 0, 0, null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(SoftwareClient.FRAME_WIDTH, SoftwareClient.FRAME_HEIGHT));
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);
        class_310 client = program.client();
        // Listeners run on Swing's thread: each event is queued for the client thread.
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                int button = button(event);
                client.execute(() -> program.mousePressed(guiX(event), guiY(event), button));
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                int button = button(event);
                client.execute(() -> program.mouseReleased(guiX(event), guiY(event), button));
            }

            @Override
            public void mouseMoved(MouseEvent event) {
                client.execute(() -> program.mouseMoved(guiX(event), guiY(event)));
            }

            @Override
            public void mouseDragged(MouseEvent event) {
                mouseMoved(event);
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent event) {
                double amount = -event.getPreciseWheelRotation();
                boolean sideways = event.isShiftDown();
                client.execute(() -> program.mouseScrolled(guiX(event), guiY(event), sideways ? amount : 0,
                        sideways ? 0 : amount));
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                int key = glfwKey(event);
                int modifiers = modifiers(event);
                // The scancode passed on, here and on release, is AWT's virtual key code, not the
                // platform scancode GLFW would give.
                if (key != GLFW.GLFW_KEY_UNKNOWN) client.execute(() -> program.keyPressed(key, event.getKeyCode(), modifiers));
            }

            @Override
            public void keyReleased(KeyEvent event) {
                int key = glfwKey(event);
                int modifiers = modifiers(event);
                if (key != GLFW.GLFW_KEY_UNKNOWN) client.execute(() -> program.keyReleased(key, event.getKeyCode(), modifiers));
            }

            @Override
            public void keyTyped(KeyEvent event) {
                char chr = event.getKeyChar();
                int modifiers = modifiers(event);
                // Like GLFW's character callback: printable characters only, none while Control is held.
                if (chr >= ' ' && chr != 127 && chr != KeyEvent.CHAR_UNDEFINED && !event.isControlDown()) {
                    client.execute(() -> program.charTyped(chr, modifiers));
                }
            }
        });
        JFrame[] frame = new JFrame[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                JFrame window = new JFrame("Minecraft* 1.21.1");
                window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                window.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent event) {
                        client.execute(client::method_1592);
                    }
                });
                window.getContentPane().add(panel, BorderLayout.CENTER);
                // Unlike the game's window, which can be resized, this one keeps its packed size.
                window.setResizable(false);
                window.pack();
                window.setLocationRelativeTo(null);
                window.setVisible(true);
                panel.requestFocusInWindow();
                frame[0] = window;
            });
        } catch (InterruptedException | InvocationTargetException error) {
            throw new IllegalStateException("Could not open the client window", error);
        }
        program.setFrameListener(() -> {
            synchronized (shown) {
                program.copyFrame(shown);
            }
            panel.repaint();
        });
        return frame[0];
    }

    private static double guiX(MouseEvent event) {
        return event.getX() / (double) SoftwareClient.GUI_SCALE;
    }

    private static double guiY(MouseEvent event) {
        return event.getY() / (double) SoftwareClient.GUI_SCALE;
    }

    private static int button(MouseEvent event) {
        // Buttons past the third, and events with no button, all map to the left button, where
        // GLFW reports side buttons under their own numbers (GLFW_MOUSE_BUTTON_4 and up).
        return switch (event.getButton()) {
            case MouseEvent.BUTTON3 -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
            case MouseEvent.BUTTON2 -> GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
            default -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
        };
    }

    private static int modifiers(java.awt.event.InputEvent event) {
        int modifiers = 0;
        if (event.isShiftDown()) modifiers |= GLFW.GLFW_MOD_SHIFT;
        if (event.isControlDown()) modifiers |= GLFW.GLFW_MOD_CONTROL;
        if (event.isAltDown()) modifiers |= GLFW.GLFW_MOD_ALT;
        if (event.isMetaDown()) modifiers |= GLFW.GLFW_MOD_SUPER;
        return modifiers;
    }

    /** The GLFW key code of an AWT key; letters, digits and space share their codes. */
    private static int glfwKey(KeyEvent event) {
        // Keys missing from this table, such as the keypad, Caps Lock, Print Screen, the Windows
        // or Command keys and F13 and up, give GLFW_KEY_UNKNOWN and are dropped by the listeners,
        // though GLFW has codes for them.
        int code = event.getKeyCode();
        boolean right = event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT;
        if (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z || code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9) return code;
        if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) return GLFW.GLFW_KEY_F1 + code - KeyEvent.VK_F1;
        return switch (code) {
            case KeyEvent.VK_SPACE -> GLFW.GLFW_KEY_SPACE;
            case KeyEvent.VK_ESCAPE -> GLFW.GLFW_KEY_ESCAPE;
            case KeyEvent.VK_ENTER -> GLFW.GLFW_KEY_ENTER;
            case KeyEvent.VK_TAB -> GLFW.GLFW_KEY_TAB;
            case KeyEvent.VK_BACK_SPACE -> GLFW.GLFW_KEY_BACKSPACE;
            case KeyEvent.VK_INSERT -> GLFW.GLFW_KEY_INSERT;
            case KeyEvent.VK_DELETE -> GLFW.GLFW_KEY_DELETE;
            case KeyEvent.VK_RIGHT -> GLFW.GLFW_KEY_RIGHT;
            case KeyEvent.VK_LEFT -> GLFW.GLFW_KEY_LEFT;
            case KeyEvent.VK_DOWN -> GLFW.GLFW_KEY_DOWN;
            case KeyEvent.VK_UP -> GLFW.GLFW_KEY_UP;
            case KeyEvent.VK_PAGE_UP -> GLFW.GLFW_KEY_PAGE_UP;
            case KeyEvent.VK_PAGE_DOWN -> GLFW.GLFW_KEY_PAGE_DOWN;
            case KeyEvent.VK_HOME -> GLFW.GLFW_KEY_HOME;
            case KeyEvent.VK_END -> GLFW.GLFW_KEY_END;
            case KeyEvent.VK_SHIFT -> right ? GLFW.GLFW_KEY_RIGHT_SHIFT : GLFW.GLFW_KEY_LEFT_SHIFT;
            case KeyEvent.VK_CONTROL -> right ? GLFW.GLFW_KEY_RIGHT_CONTROL : GLFW.GLFW_KEY_LEFT_CONTROL;
            case KeyEvent.VK_ALT -> right ? GLFW.GLFW_KEY_RIGHT_ALT : GLFW.GLFW_KEY_LEFT_ALT;
            case KeyEvent.VK_COMMA -> GLFW.GLFW_KEY_COMMA;
            case KeyEvent.VK_MINUS -> GLFW.GLFW_KEY_MINUS;
            case KeyEvent.VK_PERIOD -> GLFW.GLFW_KEY_PERIOD;
            case KeyEvent.VK_SLASH -> GLFW.GLFW_KEY_SLASH;
            case KeyEvent.VK_SEMICOLON -> GLFW.GLFW_KEY_SEMICOLON;
            case KeyEvent.VK_EQUALS -> GLFW.GLFW_KEY_EQUAL;
            case KeyEvent.VK_OPEN_BRACKET -> GLFW.GLFW_KEY_LEFT_BRACKET;
            case KeyEvent.VK_BACK_SLASH -> GLFW.GLFW_KEY_BACKSLASH;
            case KeyEvent.VK_CLOSE_BRACKET -> GLFW.GLFW_KEY_RIGHT_BRACKET;
            case KeyEvent.VK_QUOTE -> GLFW.GLFW_KEY_APOSTROPHE;
            case KeyEvent.VK_BACK_QUOTE -> GLFW.GLFW_KEY_GRAVE_ACCENT;
            default -> GLFW.GLFW_KEY_UNKNOWN;
        };
    }
}
