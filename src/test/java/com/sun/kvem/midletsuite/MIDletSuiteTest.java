/*
 * Builds a MIDletSuite from temporary copies of the sample JAD with one line removed, runs its
 * attribute and JAR-size checks, and reads the number from the InvalidJadException message. The
 * tests pin that number for a missing name, a missing size, a missing JAR and a missing JAD, while
 * an absent MIDlet-1 line raises nothing.
 */
package com.sun.kvem.midletsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The suite checks and the reasons their InvalidJadExceptions give. */
public class MIDletSuiteTest {
    static {
        if (System.getProperty("kvem.home") == null) {
            System.setProperty("kvem.home", "toolkit");
        }
    }

    /**
     * The paths are relative, so the tests must run from the directory that holds the toolkit
     * folder.
     */
    private static final File BIN = new File("toolkit/apps/Sample/bin");
    private static final File JAR = new File(BIN, "Sample.jar");

    /** The reason that checking the sample JAD with line from replaced by to gives, -1 for none. */
    private static int reason(String from, String to, File jar) throws Exception {
        // Replacing "" by "" leaves the text unchanged, so that call checks the sample JAD as it
        // is.
        String jad = new String(Files.readAllBytes(new File(BIN, "Sample.jad").toPath()), "UTF-8");
        File file = File.createTempFile("suite", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.replace(from, to).getBytes("UTF-8"));
        try {
            MIDletSuite suite = new MIDletSuite(file.toString(), jar);
            suite.checkAttributes();
            suite.checkJarSize();
            return -1;
        } catch (InvalidJadException e) {
            // The message must be "Reason = " followed only by digits, or parseInt throws and the
            // test errors instead of failing.
            return Integer.parseInt(e.getMessage().substring("Reason = ".length()));
        }
    }

    @Test
    public void reasonsNameTheFault() throws Exception {
        // Removing MIDlet-Name gives 13 and removing MIDlet-Jar-Size gives 21. An unchanged JAD
        // with a JAR that does not exist gives 36.
        assertEquals(13, reason("MIDlet-Name: Sample\n", "", JAR));
        assertEquals(21, reason("MIDlet-Jar-Size: 320\n", "", JAR));
        assertEquals(36, reason("", "", new File(BIN, "Missing.jar")));
        // MIDlet-1 may stand in the manifest alone
        assertEquals(-1, reason("MIDlet-1: Hello, , sample.Hello\n", "", JAR));
    }

    @Test
    public void missingJadIsReasonZero() {
        try {
            // The String-path constructor must throw by itself, since no check is called before
            // fail.
            new MIDletSuite(new File(BIN, "Missing.jad").toString(), JAR);
            fail("a missing JAD was read");
        } catch (InvalidJadException e) {
            assertEquals("Reason = 0", e.getMessage());
        }
    }

    @Test
    public void missingJadIsReasonZeroWithTwoFiles() throws Exception {
        try {
            // With the File constructor, the exception may come from the constructor or from
            // checkAttributes.
            new MIDletSuite(new File(BIN, "Missing.jad"), JAR).checkAttributes();
            fail("a missing JAD was read");
        } catch (InvalidJadException e) {
            assertEquals("Reason = 0", e.getMessage());
        }
    }
}
