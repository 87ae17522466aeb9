/*
 * Drives the Preferences window over a replaced emulator.properties. Valid values followed by OK
 * must be saved, and the files of the chosen policy must be copied over the active ones. An
 * invalid port must bring up an error dialog and leave both the window and the file as they were.
 * A device exclusion applied before the window is built must not throw. Each case restores the
 * file and closes all windows in finally.
 */
package com.sun.kvem.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.kvem.environment.ProfileConfiguration;
import com.sun.kvem.environment.ProfileEnvironment;
import com.sun.kvem.security.Policy;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PreferencesTest {

    /**
     * Builds the window from a fresh configuration every time, shows it on the event thread and
     * waits for it by title.
     */
    private static Window open() throws Exception {
        ProfileConfiguration config =
            (ProfileConfiguration) new ProfileEnvironment().createConfiguration();
        Preferences prefs = new Preferences(null, config, config.getDeviceList());
        Screen.onEdt(prefs::edit);
        return Screen.window("Preferences");
    }

    private static byte[] appdb(String name) throws Exception {
        // Reads from the appdb folder of the toolkit home that Screen resolved.
        return Files.readAllBytes(new File(Screen.HOME, "appdb/" + name).toPath());
    }

    @Test
    public void okWritesTheSettingsAndSwitchesThePolicy() throws Exception {
        Screen screen = new Screen("kvem.device: GenericPhone\n");
        try {
            Window w = open();
            Screen.onEdt(() -> {
                ((JTextField) Screen.labelled(w, "Heap size (bytes)")).setText("65536");
                ((JComboBox) Screen.labelled(w, "Security policy")).setSelectedItem("JTWI");
                Screen.button(w, "OK").doClick();
            });
            // OK with valid values closes the window.
            assertFalse(w.isVisible());
            String prefs = Screen.prefs();
            assertTrue(prefs, prefs.contains("heap.size: 65536\n"));
            assertTrue(prefs, prefs.contains("security.policy: JTWI\n"));
            // After the switch, the active policy and function group files must match, byte for
            // byte, the copies kept with the JTWI suffix.
            assertArrayEquals(appdb("_policy.txt.JTWI"), appdb("_policy.txt"));
            assertArrayEquals(appdb("_function_groups.txt.JTWI"), appdb("_function_groups.txt"));
        } finally {
            // Forces the MSA policy again so the switch made by OK does not carry over into other
            // tests.
            Policy.forcePolicy(Policy.POLICY_MSA);
            screen.restore();
        }
    }

    @Test
    public void anInvalidValueIsRefusedWithItsMessage() throws Exception {
        Screen screen = new Screen("kvem.device: GenericPhone\nhttp.proxyPort: 8080\n");
        try {
            Window w = open();
            Screen.onEdt(() -> ((JTextField) Screen.labelled(w, "HTTP proxy port")).setText("http"));
            // Uses invokeLater instead of invokeAndWait, because the modal error dialog would hold
            // the event-thread call open and this thread could not look for the dialog.
            SwingUtilities.invokeLater(() -> Screen.button(w, "OK").doClick());
            Window error = Screen.window(ToolkitResources.getString("ERROR"));
            JOptionPane pane = Screen.find(error,
                JOptionPane.class, p -> true);
            assertEquals(ToolkitResources.format("PREFERENCES_PORT_INVALID", "http"), pane.getMessage());
            Screen.onEdt(() -> Screen.button(error, "OK").doClick());
            // The window stays open and the file keeps port 8080, which shows that nothing was
            // saved.
            assertTrue(w.isVisible());
            assertTrue(Screen.prefs().contains("http.proxyPort: 8080\n"));
        } finally {
            screen.restore();
        }
    }

    @Test
    public void aDeviceExclusionGivenAtTheStartDoesNotStopIt() throws Exception {
        Screen screen = new Screen("kvem.device: GenericPhone\n");
        try {
            // There is no assertion: the test passes if building the Preferences and excluding
            // heap.size for GenericPhone raise no exception.
            ProfileConfiguration config =
                (ProfileConfiguration) new ProfileEnvironment().createConfiguration();
            // as Preferences.main passes -Xexclude:GenericPhone:heap.size, before the window is built
            new Preferences(null, config, config.getDeviceList())
                .setVisibleComponents("GenericPhone", "heap.size", false);
        } finally {
            screen.restore();
        }
    }
}
