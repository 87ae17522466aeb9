/*
 * Checks that PropertiesFile reads ':' and '=' separators, comment lines and backslash
 * continuations, and writes every entry as "key: value". Its saved text loads back to the same
 * Properties. It also checks that ProfileConfiguration carries preferences through
 * setFromProperties and setIntoProperties, filling defaults for blank or absent keys, and that a
 * failing stream's IOException leaves load.
 */
package com.sun.kvem.environment;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

public class EmulatorPropertiesTest {

    static {
        // The static initializer runs when the class loads, so kvem.home is set before any test. A
        // value already given to the JVM is kept.
        if (System.getProperty("kvem.home") == null) {
            System.setProperty("kvem.home", "toolkit");
        }
    }

    @Test
    public void theFileReadsBackAsItWasSaved() throws Exception {
        PropertiesFile in = new PropertiesFile();
        // "a \" ends its line with a backslash, so the next line's leading spaces are dropped and
        // the value reads "a b".
        in.load(new ByteArrayInputStream(("# a comment\n"
            + "kvem.device: GenericPhone\n"
            + "http.proxyHost=proxy:8080\n"
            + "storage.root: a \\\n   b\n").getBytes("UTF-8")));
        assertEquals("GenericPhone", in.getProperty("kvem.device"));
        assertEquals("proxy:8080", in.getProperty("http.proxyHost"));
        assertEquals("a b", in.getProperty("storage.root"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.save(out);
        // The expected text drops the comment, writes each key with ": " and joins the continued
        // value onto one line.
        assertEquals("http.proxyHost: proxy:8080\nkvem.device: GenericPhone\nstorage.root: a b\n",
            out.toString("UTF-8"));
        PropertiesFile back = new PropertiesFile();
        back.load(new ByteArrayInputStream(out.toByteArray()));
        // Comparing the whole Properties shows that the save-and-load round trip neither loses nor
        // adds a key.
        assertEquals(in.getProperties(), back.getProperties());
    }

    @Test
    public void theConfigurationKeepsTheProxyAndHeapSettings() {
        Properties prefs = new Properties();
        prefs.setProperty("http.proxyHost", "proxy");
        // The blank port comes out as "80", and the https host, never given, comes out as "".
        prefs.setProperty("http.proxyPort", "");
        prefs.setProperty("heap.size", "65536");
        prefs.setProperty("kvem.trace.gc", "true");
        ProfileConfiguration config = new ProfileConfiguration();
        config.setFromProperties(prefs);

        Properties out = new Properties();
        config.setIntoProperties(out);
        assertEquals("proxy", out.getProperty("http.proxyHost"));
        assertEquals("80", out.getProperty("http.proxyPort"));
        assertEquals("", out.getProperty("https.proxyHost"));
        assertEquals("65536", out.getProperty("heap.size"));
        assertEquals("true", out.getProperty("kvem.trace.gc"));
        // kvem.trace.class is never set, yet it is written as "false".
        assertEquals("false", out.getProperty("kvem.trace.class"));
    }

    @Test(expected = IOException.class)
    public void aReadErrorReachesTheCaller() throws Exception {
        // Every read throws, so the test passes only if load lets the IOException reach the
        // caller.
        new PropertiesFile().load(new InputStream() {
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
    }
}
