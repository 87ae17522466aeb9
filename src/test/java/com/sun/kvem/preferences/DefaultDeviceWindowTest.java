/*
 * Opens the Default Device dialog on the event thread, presses OK and reads the preferences text
 * back through Screen. The chosen device must be written while an existing heap.size line is kept.
 * With the preferences file deleted, OK alone must still write GenericPhone. Each test restores
 * Screen in finally, so a failed assertion still puts things back.
 */
package com.sun.kvem.preferences;

import static org.junit.Assert.assertTrue;

import com.sun.kvem.environment.ProfileConfiguration;
import com.sun.kvem.environment.ProfileEnvironment;

import java.awt.Window;

import javax.swing.JComboBox;

import org.junit.Test;

public class DefaultDeviceWindowTest {

    @Test
    public void okWritesTheChosenDevice() throws Exception {
        // The preferences start as the single line "heap.size: 4096", which must survive the save.
        Screen screen = new Screen("heap.size: 4096\n");
        try {
            ProfileConfiguration config =
                (ProfileConfiguration) new ProfileEnvironment().createConfiguration();
            DefaultDeviceWindow dialog =
                new DefaultDeviceWindow(null, config, config.getDeviceList());
            // edit runs on the event thread, and the window is then found by its title.
            Screen.onEdt(dialog::edit);
            Window w = Screen.window("Default Device");
            Screen.onEdt(() -> {
                // The predicate accepts any combo box, so the first JComboBox found is the one
                // set.
                Screen.find(w, JComboBox.class, c -> true).setSelectedItem("GenericPhone");
                Screen.button(w, "OK").doClick();
            });
            String prefs = Screen.prefs();
            assertTrue(prefs, prefs.contains("kvem.device: GenericPhone\n"));
            assertTrue(prefs, prefs.contains("heap.size: 4096\n"));
        } finally {
            screen.restore();
        }
    }

    @Test
    public void okWritesTheDeviceWhenThereWereNoPreferences() throws Exception {
        Screen screen = new Screen("");
        try {
            // With the file gone, no device is chosen, so GenericPhone must be the dialog's
            // starting selection.
            Screen.PREFS.delete();
            ProfileConfiguration config =
                (ProfileConfiguration) new ProfileEnvironment().createConfiguration();
            DefaultDeviceWindow dialog =
                new DefaultDeviceWindow(null, config, config.getDeviceList());
            Screen.onEdt(dialog::edit);
            Window w = Screen.window("Default Device");
            Screen.onEdt(() -> Screen.button(w, "OK").doClick());
            assertTrue(Screen.prefs(), Screen.prefs().contains("kvem.device: GenericPhone\n"));
        } finally {
            screen.restore();
        }
    }
}
