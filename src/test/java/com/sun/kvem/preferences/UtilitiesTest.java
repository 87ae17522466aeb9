/*
 * Opens the Utilities window and checks that its table lists exactly the two expected utilities in
 * order. It then checks that launching the first one opens the certificate manager on _main.ks,
 * and that Devices... shows a list holding only GenericPhone. The table is polled for, up to about
 * five seconds, since it may not be there yet when the window shows.
 */
package com.sun.kvem.preferences;

import static org.junit.Assert.assertEquals;

import com.sun.kvem.environment.ProfileConfiguration;
import com.sun.kvem.environment.ProfileEnvironment;
import com.sun.kvem.extension.modules.Utility;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void listsLaunchesAndShowsTheDevices() throws Exception {
        Screen screen = new Screen("kvem.device: GenericPhone\n");
        try {
            ProfileConfiguration config =
                (ProfileConfiguration) new ProfileEnvironment().createConfiguration();
            Utilities utilities = new Utilities(null, config, config.getDeviceList());
            Screen.onEdt(utilities::edit);
            Window w = Screen.window("Utilities");
            JTable table = null;
            for (int i = 0; i < 100 && table == null; i++) {
                Thread.sleep(50);
                table = Screen.find(w, JTable.class, t -> true);
            }
            List<String> labels = new ArrayList<String>();
            for (int r = 0; r < table.getRowCount(); r++) {
                // Column 0 holds Utility objects, so the test compares their labels.
                labels.add(((Utility) table.getValueAt(r, 0)).getLabel());
            }
            assertEquals(Arrays.asList("Manage Certificates", "Sign MIDlet"), labels);

            // Copied to a variable that is never reassigned so the lambda below can capture it.
            JTable t = table;
            Screen.onEdt(() -> {
                // Selects row 0, Manage Certificates, so that Launch has that row to act on.
                t.changeSelection(0, 0, false, false);
                Screen.button(w, "Launch").doClick();
            });
            // Waiting for this title is the whole check that the launch worked.
            Screen.window("Certificate Manager [_main.ks]");

            // invokeLater keeps this thread free to wait for the devices window even if the click
            // does not return until that window closes.
            SwingUtilities.invokeLater(() -> Screen.button(w, "Devices...").doClick());
            Window devices = Screen.window("Default Emulator");
            JList list = Screen.find(devices, JList.class, l -> true);
            assertEquals(1, list.getModel().getSize());
            assertEquals("GenericPhone", list.getModel().getElementAt(0));
            Screen.onEdt(() -> Screen.button(devices, "Close").doClick());
        } finally {
            screen.restore();
        }
    }
}
