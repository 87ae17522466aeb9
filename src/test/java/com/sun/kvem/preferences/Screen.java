/*
 * Lets the settings tests put their own emulator.properties in place and find, fill and press the
 * Swing components of the windows they open. A test creates a Screen first, which saves the file's
 * bytes and writes its text over it, and calls restore in finally to put the bytes back and
 * dispose every window. Lookups search the component tree depth first, and windows are polled for
 * by title, so callers wait without fixed delays.
 */
package com.sun.kvem.preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Finds and presses what the settings windows show, and keeps the toolkit
 * home's emulator.properties as it was.
 */
class Screen {
    static {
        // Static initialisers run in textual order, so this block sets the home before HOME below
        // reads it.
        if (System.getProperty("kvem.home") == null) {
            System.setProperty("kvem.home", "toolkit");
        }
    }

    static final File HOME = new File(System.getProperty("kvem.home"));
    static final File PREFS = new File(HOME, "wtklib/emulator.properties");

    private final byte[] saved;

    /** Keeps emulator.properties and writes the given text in its place. */
    Screen(String prefs) throws Exception {
        // The bytes are saved before anything is written, so restore can put back exactly what the
        // toolkit home held.
        saved = Files.readAllBytes(PREFS.toPath());
        Files.write(PREFS.toPath(), prefs.getBytes("UTF-8"));
    }

    /** Puts emulator.properties back and closes every window. */
    void restore() throws Exception {
        Files.write(PREFS.toPath(), saved);
        // Disposing on the event thread and waiting for it to finish keeps one test's windows out
        // of the next test's title searches.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    static String prefs() throws Exception {
        return new String(Files.readAllBytes(PREFS.toPath()), "UTF-8");
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The showing window with this title, waited for. */
    static Window window(String title) throws InterruptedException {
        // Polls up to 200 times at 50 ms intervals, about ten seconds, before failing with an
        // AssertionError.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && title.equals(title(w))) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No window " + title);
    }

    private static String title(Window w) {
        // Windows that are neither frames nor dialogs get a null title and never match.
        return w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
            : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
    }

    /** The first component of this type inside c that passes the test, or null. */
    static <T> T find(Container c, Class<T> type, Predicate<T> test) {
        // Tests each child before descending into it, so the first match in depth-first order
        // wins. The container passed in is never tested itself.
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && test.test(type.cast(k))) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T found = find((Container) k, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AbstractButton button(Container c, String text) {
        return find(c, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The component a caption labels. */
    static Component labelled(Container c, String caption) {
        // A colon is appended to the caption, so Heap size (bytes) finds the label reading Heap
        // size (bytes): and returns the component that label is set for.
        return find(c, JLabel.class, l -> (caption + ":").equals(l.getText())).getLabelFor();
    }
}
