/*
 * Builds and runs the emulator preferences window. main loads a profile configuration and the
 * saved preference properties, starts a keep-alive connection, applies -Xexclude options, then
 * calls edit. createUI builds a modal dialog when a parent frame is given, and otherwise a
 * standalone frame that cancels when closed. It shows the panel of the current device's emulator
 * and adds a combo box to switch panels when more than one emulator has preferences.
 * updateUserChanges validates and applies every emulator UI, then pushes the properties into the
 * configuration and the security policy; save writes them back to the preferences file.
 */
package com.sun.kvem.preferences;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.KeepAliveConnection;
import com.sun.kvem.environment.ProfileConfiguration;
import com.sun.kvem.environment.ProfileEnvironment;
import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.security.Policy;
import com.sun.kvem.util.ActionReflector;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.Utils;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.accessibility.AccessibleContext;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * Main class to bring up the preferences dialog.
 *
 */

public class Preferences extends AbstractConfiguration {
    private static final Debug debug = Debug.create(Preferences.class);

    private JPanel prefUIPanel;

    public static void main(String[] args) throws IOException {
        // exitAtEnd also makes createUI install the toolkit look and feel.
        standalone = true;
        exitAtEnd = true;
        ProfileConfiguration config = (ProfileConfiguration)new ProfileEnvironment().createConfiguration();
        String devices[] = config.getDeviceList();
        // Saved preferences are applied over the configuration before the window is built, so the
        // UI starts from the stored values.
        config.setFromProperties(new PropertiesFile(preferencesLocation).getPropertiesList());


        // Bad keep-alive arguments end the process with status 1 before any window exists.
        if (!Utils.validateKeepAliveArgs("prefs", args)) {
            System.exit(1);
        }

        KeepAliveConnection keepalive = new KeepAliveConnection();
        // The array returned by processArgv replaces args, so only the returned entries are
        // scanned for exclusions below.
        args = keepalive.processArgv(args);
        keepalive.setCallback(KeepAliveConnection.CALLBACK_EXIT);
        keepalive.run();

        debug.println(1, "Running Preferences, argv = {0}", args);

        Preferences prefs = new Preferences(null, config, devices);
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            debug.println(2, "Parsing {0}", arg);
            String eArg = "-Xexclude:";
            // Example: -Xexclude:net:proxy calls setVisibleComponents("net", "proxy", false),
            // while -Xexclude:proxy passes a null group. Arguments without this prefix are
            // ignored.
            if (arg.startsWith(eArg)) {
                arg = arg.substring(eArg.length());
                int pos = arg.indexOf(":");
                if (pos == -1) {
                    prefs.setVisibleComponents(null, arg, false);
                } else {
                    String group = arg.substring(0, pos);
                    arg = arg.substring(pos + 1);
                    prefs.setVisibleComponents(group, arg, false);
                }
            }
        }
        // edit runs only after every exclusion has been recorded, so the built UI already reflects
        // them.
        prefs.edit();
    }

    public Preferences(JFrame parentFrame, ProfileConfiguration config,
                       String[] devices) {
        super(parentFrame, config, devices);
    }

    private void setSecurityPolicy() {
        // The policy URL comes from the saved preferences; when the key is absent, the current
        // policy is left as it was.
        String policyURL = preferences.getPropertiesList().getProperty("security.policy");
        if (policyURL != null) {
            Policy.forcePolicy(policyURL);
        }
    }

    protected void createUI() {
        // With a parent frame the window is a modal dialog, and closing it is left to the dialog's
        // default handling. Without one it is a top-level frame whose close button acts as Cancel.
        if (parentFrame != null) {
            window = new JDialog(parentFrame, true);
            ((JDialog)window).setTitle(getDisplayName());
        } else {
            window = new JFrame(getDisplayName());
            setWindowIcon();
            window.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent evt) {
                    cancel();
                }
            });
        }

        AccessibleContext acc = window.getAccessibleContext();
        acc.setAccessibleName(getAccessibleName());
        acc.setAccessibleDescription(getAccessibleDescription());

        if (exitAtEnd) {
            WindowUtils.setLookAndFeel();
        }

        // The returned device size is compared with the panel's preferred size after packing, so
        // the window can be enlarged to fit it.
        Dimension devDim = initPrefClasses(devices);
        final String currentDevice =
            preferences.getProperty("kvem.device");
        final Container contentPane =
            ((RootPaneContainer)window).getContentPane();
        // The current kvem.device is mapped to its emulator, and that emulator's PreferencesUI
        // supplies the panel shown first.
        String currentEmulator =
            (String)deviceEmulators.get(currentDevice);
        PreferencesUI prefUI =
            (PreferencesUI)devicePrefs.get(currentEmulator);
        prefUIPanel = getPanel(prefUI);

        // The selector appears only when more than one emulator has preferences. Its items follow
        // the enumeration order of the devicePrefs keys.
        if (devicePrefs.size() > 1) {
            // create and add the combo box for selecting the device
            int numObjs = devicePrefs.size();
            String[] items = new String[numObjs];
            Enumeration keys = devicePrefs.keys();
            for (int i = 0; i < numObjs; i++) {
                items[i] = (String)keys.nextElement();
            }

            final JComboBox devList = new JComboBox(items);
            final JLabel line = new JLabel(getTopLabel());
            JPanel devListBar = new JPanel(new BorderLayout());
            line.setLabelFor(devList);
            devList.setSelectedItem(currentEmulator);
            devListBar.add(line, BorderLayout.NORTH);
            devListBar.add(devList, BorderLayout.CENTER);
            // The selector bar goes at the top of the first UI's navigation panel; if that UI has
            // no navigation panel, the combo box is built but never shown.
            JPanel navPanel = prefUI.getNavigationPanel();
            if (navPanel != null) {
                navPanel.add(devListBar, BorderLayout.NORTH);
            }
            devList.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // prefUIPanel is a field so the listener can remove whichever panel is
                        // currently in CENTER before adding the newly selected one and
                        // revalidating.
                        contentPane.remove(prefUIPanel);
                        String emulator = (String)devList.getSelectedItem();
                        prefUIPanel =
                            getPanel((PreferencesUI)devicePrefs.get(emulator));
                        contentPane.add(BorderLayout.CENTER, prefUIPanel);
                        contentPane.validate();
                        contentPane.repaint();
                    }
                }
            );
        }
        contentPane.add(BorderLayout.CENTER, prefUIPanel);
        contentPane.add(BorderLayout.SOUTH, getButtonPanel());

        window.pack();
        // Example: packed window 500x400, panel preferred size 300x250, device size 350x240 give
        // extra width 50 and extra height 0, so the window becomes 550x400. It can only grow,
        // never shrink.
        Dimension prefDim = getPanel(prefUI).getPreferredSize();
        int extraWidth = Math.max(0, devDim.width - prefDim.width);
        int extraHeight = Math.max(0, devDim.height - prefDim.height);
        Dimension size = window.getSize();
        int maxWidth = size.width + extraWidth;
        int maxHeight = size.height + extraHeight;
        window.setSize(maxWidth, maxHeight);
        WindowUtils.center(window, parentFrame);
        // setResizable is declared separately on JFrame and JDialog, so the cast follows whichever
        // class was created above.
        if (window instanceof JFrame) {
            ((JFrame)window).setResizable(false);
        } else {
            ((JDialog)window).setResizable(false);
        }
    }

    protected String getAccessibleDescription() {
        return "A window for editing emulator preferences";
    }

    protected String getAccessibleName() {
        return "Emulator preferences window";
    }

    protected JPanel getButtonPanel() {
        JButton ok = new JButton(ToolkitResources.getString("OK"));
        ok.setToolTipText(ToolkitResources.getString("OK_HELP"));
        // The mnemonic is the first character of the localized shortcut string.
        ok.setMnemonic(ToolkitResources.getString("OK_SHORTCUT").charAt(0));
        JButton cancel = new JButton(ToolkitResources.getString("CANCEL"));
        cancel.setToolTipText(ToolkitResources.getString("CANCEL_HELP"));
        cancel.setMnemonic(
            ToolkitResources.getString("CANCEL_SHORTCUT").charAt(0));
        // Both buttons share one ActionReflector built on this object, and it receives these
        // command strings with each click.
        ok.setActionCommand("ok");
        cancel.setActionCommand("cancel");

        JPanel bp = new JPanel();
        bp.setLayout(new FlowLayout(FlowLayout.RIGHT));
        bp.add(ok);
        bp.add(cancel);

        ActionReflector reflector = new ActionReflector(this);
        ok.addActionListener(reflector);
        cancel.addActionListener(reflector);
        return bp;
    }

    public String getDisplayName() {
        return ToolkitResources.getString("PREFERENCES_TITLE");
    }

    protected JPanel getPanel(PreferencesUI prefUI) {
        return prefUI.getConfigPanel();
    }

    protected String getTopLabel() {
        return ToolkitResources.getString("PREFERENCES_FOR");
    }

    protected void save() {
        try {
            // The old file is deleted, then rewritten. The stream is closed in finally even when
            // saving throws, and an IOException is only printed, so callers get no signal of
            // failure.
            preferencesLocation.delete();
            OutputStream out = new FileOutputStream(preferencesLocation);
            try {
                preferences.save(out);
            } finally {
                out.close();
		debug.println(3, "Preferences saved ...");
            }
        } catch (IOException ioe) {
            System.out.println("Failed to write to the file " +
                               ioe.getMessage());
        }
    }

    /**
     * Update the user choices.
     *
     */
    public boolean updateUserChanges() {
        // Returns false as soon as any UI reports invalid data. By then, UIs enumerated earlier
        // have already had updatePrefs called, but preferencesChanged, the configuration and the
        // policy are left untouched.
        boolean rc = false;
        Enumeration keys = devicePrefs.keys();
        boolean dataChanged = false;

        while (keys.hasMoreElements()) {
            String currentKey = (String)keys.nextElement();
            PreferencesUI prefUI = (PreferencesUI)devicePrefs.get(currentKey);
            if (prefUI.isDataValid()) {
                // The non-short-circuit |= still calls updatePrefs on every valid UI, and a single
                // change marks the whole set as changed.
                dataChanged |= prefUI.updatePrefs();
            } else {
                return rc;
            }
        }

        preferencesChanged = dataChanged;

        // At debug level 4, every preference key and value is dumped.
        if (debug.level(4)) {
            Properties props = preferences.getPropertiesList();
            Enumeration e = props.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                debug.println(4, key + " - " + props.get(key));
            }
        }

        // The configuration and security policy are refreshed only after all UIs pass validation.
        configuration.setFromProperties(preferences.getPropertiesList());
        setSecurityPolicy();
        rc = true;
        return rc;
    }

}
