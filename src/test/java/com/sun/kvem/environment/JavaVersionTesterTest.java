/*
 * Runs JavaVersionTester.main with the path of a fresh temporary file and compares the exact text
 * it leaves there, deleting the file whatever the outcome.
 */
package com.sun.kvem.environment;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class JavaVersionTesterTest {

    @Test
    public void passesThisJavaIntoTheIniFile() throws Exception {
        File ini = File.createTempFile("jdk", ".ini");
        try {
            JavaVersionTester.main(new String[] { ini.getPath() });
            // The expected text has no trailing newline, so any extra line written after the
            // version entry fails the comparison.
            assertEquals("[JDK]\nversion=0", new String(Files.readAllBytes(ini.toPath()), "UTF-8"));
        } finally {
            ini.delete();
        }
    }
}
