/*
 * Positions Swing windows on screen and sets up the look and feel. A static initializer derives a
 * cascade area from the screen size and picks a random starting point. place then steps each new
 * window 45 right and 40 down from the previous one, wrapping to the area's top-left when the
 * window would overflow, and keeps the last position in shared static fields. center, placeNextTo
 * and getAncestorWindow hold no state, and setLookAndFeel reads the kvem.lookandfeel, kvem.theme
 * and font resource properties before installing the look and feel.
 */
package com.sun.kvem.util;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.Resources;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowUtils {

    private static final int DEFAULT_FONT_SIZE = 12;
    static final int stepX;
    static final int stepY;
    static Class windowUtilsClass;
    private static final Debug debug;
    /**
     * Cascade area used by place, in screen pixels.
     */
    static int minX;
    static int minY;
    static int maxX;
    static int maxY;
    /**
     * Position of the last window placed; place reads and updates it, so successive calls cascade.
     */
    static int lastX;
    static int lastY;

    static {
        // Cascade offsets used by place().
        stepX = 45;
        stepY = 40;
        debug = Debug.create((windowUtilsClass == null) ? (windowUtilsClass = loadClass("com.sun.kvem.util.WindowUtils")) : windowUtilsClass);
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final int width = screenSize.width;
        final int height = screenSize.height;
        WindowUtils.minX = 50;
        WindowUtils.minY = 50;
        // On a screen narrower than 50 pixels the minimum falls to half its width.
        if (WindowUtils.minX > width) {
            WindowUtils.minX = width / 2;
        }
        if (WindowUtils.minY > height) {
            WindowUtils.minY = height / 2;
        }
        WindowUtils.maxX = width - 50;
        WindowUtils.maxY = height - 50;
        // The maximum is the screen size less 50, capped at 80%; e.g. on 1280x1024, maxX =
        // min(1230, 1024) = 1024 and maxY = min(974, 819) = 819.
        if (WindowUtils.maxX > width * 4 / 5) {
            WindowUtils.maxX = width * 4 / 5;
        }
        if (WindowUtils.maxY > height * 4 / 5) {
            WindowUtils.maxY = height * 4 / 5;
        }
        // Starts the cascade at a random point in the first 80% of the area, e.g. x between 50 and
        // 50 + 0.8 * 974 ≈ 829 on that screen.
        WindowUtils.lastX = WindowUtils.minX + (int)(Math.random() * (WindowUtils.maxX - WindowUtils.minX) * 0.8);
        WindowUtils.lastY = WindowUtils.minY + (int)(Math.random() * (WindowUtils.maxY - WindowUtils.minY) * 0.8);
        WindowUtils.debug.println(1, "Screen - {0}@{1}", width, height);
        WindowUtils.debug.println(1, "Minimum - {0}@{1}", WindowUtils.minX, WindowUtils.minY);
        WindowUtils.debug.println(1, "Maximum - {0}@{1}", WindowUtils.maxX, WindowUtils.maxY);
    }

    /**
     * Centers window over relativeTo, or over the screen when relativeTo is null or has zero width
     * because it is not yet laid out.
     */
    public static void center(final Window window, final Window relativeTo) {
        final Rectangle rectangle = (relativeTo == null || relativeTo.getBounds().width == 0) ? new Rectangle(0, 0, window.getToolkit().getScreenSize().width, window.getToolkit().getScreenSize().height) : relativeTo.getBounds();
        WindowUtils.debug.println(3, "Rectangle: {0}", rectangle);
        final int x = rectangle.x;
        final int y = rectangle.y;
        final Point point = new Point(x + rectangle.width / 2, y + rectangle.height / 2);
        final Dimension size = window.getSize();
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Clamps so the window's right and bottom edges stay on screen and its top-left never goes
        // negative; e.g. a 400-wide window centred at x 1200 on a 1280 screen gets left =
        // min(1000, 880) = 880.
        final int left = Math.min(point.x - size.width / 2, screenSize.width - size.width);
        final int top = Math.min(point.y - size.height / 2, screenSize.height - size.height);
        window.setLocation(Math.max(0, left), Math.max(0, top));
    }

    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    public static Window getAncestorWindow(final Container container) {
        // Starts at the parent, so a Window passed in is never returned itself; the result is null
        // when no ancestor is a Window.
        for (Container parent = container.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof Window) {
                return (Window)parent;
            }
        }
        return null;
    }

    public static void place(final Window window) {
        final int nextX = WindowUtils.lastX + stepX;
        final int nextY = WindowUtils.lastY + stepY;
        final int width = window.getWidth();
        final int height = window.getHeight();
        WindowUtils.debug.println(1, "Window size - {0}@{1}", width, height);
        int x = nextX;
        // A window that would pass the right edge of the area wraps back to minX, e.g. lastX 900
        // with width 300 on the 1280x1024 screen: 945 + 300 > 1024 gives x = 50.
        if (x + width > WindowUtils.maxX) {
            x = WindowUtils.minX;
        }
        int y = nextY;
        if (y + height > WindowUtils.maxY) {
            y = WindowUtils.minY;
        }
        // A window too wide to fit even at minX goes to x = 5, e.g. width 1000 since 50 + 1000 >
        // 1024; the same rule holds for height below.
        if (WindowUtils.minX + width > WindowUtils.maxX) {
            x = 5;
        }
        if (WindowUtils.minY + height > WindowUtils.maxY) {
            y = 5;
        }
        WindowUtils.debug.println(1, "Placing window at: {0}@{1}", x, y);
        window.setLocation(x, y);
        WindowUtils.lastX = x;
        WindowUtils.lastY = y;
    }

    /**
     * Puts window 5 pixels to the left of other, or 5 pixels to its right when the left edge
     * would go negative.
     */
    public static void placeNextTo(final Window window, final Window other) {
        final int width = window.getWidth();
        final int otherWidth = other.getWidth();
        int x = other.getX() - width - 5;
        // Tops are aligned; only x changes.
        final int y = other.getY();
        if (x < 0) {
            x = other.getX() + 5 + otherWidth;
        }
        WindowUtils.debug.println(1, "Placing window at: {0}@{1}", x, y);
        window.setLocation(x, y);
    }

    public static void setFrameIcon(final JFrame frame, final String iconFile) {
        // iconFile is a file path, read by ImageIcon's file-name constructor.
        frame.setIconImage(new ImageIcon(iconFile).getImage());
    }

    public static void setLookAndFeel() {
        try {
            final Resources resources = Resources.getResources();
            String systemLookAndFeelClassName = resources.getProperty("kvem.lookandfeel");
            // A configured look and feel also gets frames and dialogs drawn with look-and-feel
            // decorations; without one, the platform's system look and feel is used.
            if (systemLookAndFeelClassName != null) {
                JFrame.setDefaultLookAndFeelDecorated(true);
                JDialog.setDefaultLookAndFeelDecorated(true);
            }
            else {
                systemLookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
            }
            WindowUtils.debug.println(3, "Attempting to set L&F: {0}", systemLookAndFeelClassName);
            final String themeClassName = Resources.getResources().getProperty("kvem.theme");
            if (themeClassName != null) {
                try {
                    // kvem.theme names a DefaultMetalTheme subclass built with no arguments
                    // through its first public constructor; any failure is logged and the current
                    // theme is kept.
                    final DefaultMetalTheme theme = (DefaultMetalTheme)Class.forName(themeClassName).getConstructors()[0].newInstance(new Object[0]);
                    WindowUtils.debug.println(3, "Attempting to set theme: {0}", themeClassName);
                    MetalLookAndFeel.setCurrentTheme(theme);
                }
                catch (Exception ex) {
                    WindowUtils.debug.exception(1, ex);
                    Debug.warning(ex.toString());
                }
            }
            final String textAreaFontName = Resources.getResources().getProperty("font.JTextArea");
            final String osName = System.getProperty("os.name").toLowerCase();
            final String javaVersion = System.getProperty("java.specification.version");
            // On Windows XP or 2003 under Java 1.5 with no configured font, text areas get the
            // "System" font at 12 points.
            if ((osName.indexOf("xp") != -1 || osName.indexOf("2003") != -1) && javaVersion.startsWith("1.5") && textAreaFontName == null) {
                UIManager.put("TextArea.font", new Font("System", Font.PLAIN, DEFAULT_FONT_SIZE));
            }
            else if (textAreaFontName != null) {
                int fontSize = DEFAULT_FONT_SIZE;
                try {
                    // An absent or non-numeric font.size.JTextArea makes parseInt throw
                    // NumberFormatException, leaving the size at 12.
                    fontSize = Integer.parseInt(Resources.getResources().getProperty("font.size.JTextArea"));
                }
                catch (NumberFormatException ex2) {}
                UIManager.put("TextArea.font", new Font(textAreaFontName, Font.PLAIN, fontSize));
            }
            UIManager.setLookAndFeel(systemLookAndFeelClassName);
        }
        catch (Exception ex3) {
            // Any failure, such as an unknown look-and-feel class, is only logged, and the current
            // look and feel stays.
            WindowUtils.debug.exception(1, ex3);
        }
    }
}
