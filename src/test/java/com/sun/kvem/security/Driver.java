/*
 * Lets security tests run a tool's job on its own thread while the test thread plays the user. The
 * test waits for dialogs by title, presses their buttons, picks files in choosers, fires actions
 * and polls until the job's result shows. Creating a Driver saves the bytes of both appdb
 * keystores, and restore writes them back and disposes every window, so it belongs in finally.
 * sampleSuite writes a small JAR and JAD to work on, and verifies checks a signature in a JAD
 * against the certificate stored beside it.
 */
package com.sun.kvem.security;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.Action;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Drives the security tools as a user would: presses their buttons, answers their modal dialogs
 * while the job waits in them, writes a sample suite and checks a signature. Keeps the toolkit
 * home's keystores as they were.
 */
class Driver {
    static {
        // Static initialisers run in textual order, so this block sets the home before APPDB reads
        // it.
        if (System.getProperty("kvem.home") == null) {
            System.setProperty("kvem.home", "toolkit");
        }
    }

    static final File APPDB = new File(System.getProperty("kvem.home"), "appdb");
    private static final String[] KEYSTORES = {"keystore.sks", "_main.ks"};
    /**
     * Holds the keystore contents in KEYSTORES order, so restore can pair each one with its file
     * by index.
     */
    private final List<byte[]> saved = new ArrayList<byte[]>();

    Driver() throws Exception {
        for (String name : KEYSTORES) {
            saved.add(Files.readAllBytes(new File(APPDB, name).toPath()));
        }
    }

    /** Puts the keystores back and closes the windows the job left. */
    void restore() throws Exception {
        for (int i = 0; i < KEYSTORES.length; i++) {
            // Overwrites whatever the job left in each keystore with the bytes saved when the
            // Driver was built.
            Files.write(new File(APPDB, KEYSTORES[i]).toPath(), saved.get(i));
        }
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * The job runs off the test thread, so a modal dialog it opens blocks only the job while the
     * test answers it.
     */
    static Thread start(Runnable job) {
        Thread t = new Thread(job);
        t.start();
        return t;
    }

    /** The showing dialog with this title, waited for. */
    static JDialog await(String title) throws InterruptedException {
        // Up to 600 polls at 50 ms, about thirty seconds. Only showing JDialog windows are
        // considered.
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog " + title);
    }

    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Collects every match in depth-first order, including matches nested inside earlier ones.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** Clicks the button with this text, later on the event thread, as a user would. */
    static void press(Container c, String text) {
        for (final AbstractButton b : all(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                // Queued rather than waited for, since the click may open a modal dialog that
                // holds the event-thread call; the test thread stays free to answer that dialog.
                // Only the first button with this text is pressed.
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    static void answer(String title, String button) throws InterruptedException {
        press(await(title), button);
    }

    static void choose(String title, final File file) throws InterruptedException {
        // Takes the first file chooser in the dialog, then selects and approves the file on the
        // event thread as a user would.
        final JFileChooser fc = all(await(title), JFileChooser.class).get(0);
        SwingUtilities.invokeLater(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    static void fire(final Action action) {
        // Calls the action directly with an empty command string, bypassing any button that would
        // normally trigger it.
        SwingUtilities.invokeLater(() -> action.actionPerformed(
                new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "")));
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Checks once more after the loop so that a result reached during the last sleep still
        // passes. Otherwise it fails after about thirty seconds.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("Job did not finish");
        }
    }

    /**
     * Longer than seventy characters, so a descriptor line holding it exercises the reader's
     * handling of continuation lines.
     */
    static final String LONG_VALUE = "A long description that runs well past the seventy characters"
            + " after which the descriptor reader looks for continuation lines";

    /** s.jar and s.jad in dir; the JAD holds a long line and a stale signature. */
    static File sampleSuite(File dir) throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        mf.getMainAttributes().putValue("MIDlet-Name", "S");
        // The JAR holds only its manifest, and closing the stream writes it out.
        new JarOutputStream(new FileOutputStream(new File(dir, "s.jar")), mf).close();
        File jad = new File(dir, "s.jad");
        // The MIDlet-Certificate-1-2 and MIDlet-Jar-RSA-SHA1 entries hold the text stale, so
        // verifies can only succeed once a tool has replaced them.
        Files.write(jad.toPath(), ("MIDlet-Name: S\nMIDlet-Description: " + LONG_VALUE
                + "\nMIDlet-Jar-URL: s.jar\nMIDlet-Certificate-1-2: stale\n"
                + "MIDlet-Jar-RSA-SHA1: stale\nMIDlet-Version: 1.0\n").getBytes("UTF-8"));
        return jad;
    }

    /** The certificate named by certKey in the file verifies the signature sigKey of data. */
    static boolean verifies(File signed, String certKey, String sigKey, byte[] data)
            throws Exception {
        com.sun.kvem.environment.PropertiesFile p =
                new com.sun.kvem.environment.PropertiesFile(signed);
        // The stored value is decoded from Base64 and parsed as an X.509 certificate.
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getDecoder().decode(p.getProperty(certKey))));
        // Verifies SHA1withRSA over exactly the bytes the caller passes, against the
        // Base64-decoded value stored under sigKey.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(cert);
        sig.update(data);
        return sig.verify(Base64.getDecoder().decode(p.getProperty(sigKey)));
    }
}
