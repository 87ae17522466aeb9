/*
 * Checks the validation rules of the preference field editors one value at a time: set the text,
 * then ask whether it is valid. createUI is always called on an editor before any value is set or
 * read. The last case checks that updatePreferences writes to the backing properties only when the
 * value differs from the one loaded.
 */
package com.sun.kvem.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class PropertyEditorsTest {

    static {
        if (System.getProperty("kvem.home") == null) {
            System.setProperty("kvem.home", "toolkit");
        }
    }

    /**
     * Sets the value and then reads validity, so each call judges only the value just given.
     */
    private static boolean valid(StringProperty p, String value) {
        p.setValue(value);
        return p.isValid();
    }

    @Test
    public void numbersAndPortsStayInTheirRange() {
        PortProperty port = new PortProperty(new Properties(), "Port", "http.proxyPort");
        port.createUI();
        // An empty port counts as valid, as does the top of the range, while 0 and text containing
        // letters are refused.
        assertTrue(valid(port, ""));
        assertTrue(valid(port, "65535"));
        assertFalse(valid(port, "0"));
        assertFalse(valid(port, "80a"));
        // The message quotes the last refused value and states the range from 1 to 65535.
        assertEquals("\"80a\" is not a port from 1 to 65535.", port.getErrorMessage());

        // Built with the four-argument constructor, this number editor accepts plain text such as
        // big.
        NumberProperty anyText = new NumberProperty(new Properties(), "Size", "heap.size", 10);
        anyText.createUI();
        assertTrue(valid(anyText, "big"));
    }

    @Test
    public void hostsAreNamesOrFourNumbers() {
        HostProperty host = new HostProperty(new Properties(), "Host", "http.proxyHost");
        host.createUI();
        assertTrue(valid(host, "proxy.example"));
        assertTrue(valid(host, "127.0.0.1"));
        // Three dotted numbers and a name with a space are both refused.
        assertFalse(valid(host, "127.0.1"));
        assertFalse(valid(host, "proxy host"));
    }

    @Test
    public void aUserNameIsNeededOnlyWhileTheFieldIsEnabled() {
        UserProperty user = new UserProperty(new Properties(), "User", "proxy.userName");
        user.createUI();
        assertFalse(valid(user, " "));
        // Disabling the field removes the need for a user name, so the blank value becomes valid.
        user.getComponent().setEnabled(false);
        assertTrue(user.isValid());
    }

    @Test
    public void onlyChangedValuesAreWritten() {
        Properties prefs = new Properties();
        prefs.setProperty("heap.size", "1024");
        NumberProperty heap = new NumberProperty(prefs, "Heap", "heap.size");
        heap.createUI();
        heap.initializeComponent();
        // initializeComponent loads 1024 from the properties, so updatePreferences reports false
        // until the value changes to 2048.
        assertFalse(heap.updatePreferences());
        heap.setValue("2048");
        assertTrue(heap.updatePreferences());
        assertEquals("2048", prefs.getProperty("heap.size"));
    }
}
