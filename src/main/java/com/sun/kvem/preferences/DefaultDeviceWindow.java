package com.sun.kvem.preferences;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.EmulatorAction;
import com.sun.kvem.environment.ProfileConfiguration;
import com.sun.kvem.environment.ProfileEnvironment;
import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.ActionReflector;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.accessibility.AccessibleContext;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * Dialog for selecting the default device
 *
 */
public class DefaultDeviceWindow implements EmulatorAction {

    public static final String DEFAULT_PREF = "com.sun.kvem.preferences.ExtensionPreferences";
    public static final String KVEM_PREF_UI = "preferences.ui";
    
    /** 
     * Reference to a preference properties object
     */
    private PropertiesFile preferences;

    /** 
     * Array of device names
     */
    private String[] devices;

    /**
     * Reference to the ProfileConfiguration
     */
    private ProfileConfiguration configuration;
    
    // The debug stuff
    private static final Debug debug = Debug.create(DefaultDeviceWindow.class);

    /** The main dialog to hold the preferences */
    private Window window;

    /** When set to true preferences were changed */
    private boolean preferencesChanged = false;

    // Start with the last selected device from last session
    private String defaultDevice;
    private JComboBox deviceChoice;
    
    private static boolean standalone = false;
    private static boolean exitAtEnd = false;

    private static final File preferencesLocation =
        new File(ToolkitDirs.LIB, "emulator.properties");

    /** The frame that created the dialog */
    protected JFrame parentFrame;

    /** Creates a new instance of DefaultDeviceWindow
     */
    public DefaultDeviceWindow(JFrame _parentFrame, ProfileConfiguration _configuration, String _devices[]) {
        parentFrame = _parentFrame;
        configuration = _configuration;

	try {
	    preferences = new PropertiesFile(preferencesLocation);
	    // If reading fails, an empty list is used instead, so edit() still opens the window with
	    // the configuration's values.
	    configuration.setFromProperties(preferences.getPropertiesList());
	} catch (IOException ioe) {
	    debug.exception(1, ioe);
	    preferences = new PropertiesFile();
	}

        devices = _devices;
    }

    /**
     * Builds the device selection window.
     */
    private void createUI() {
        if (parentFrame != null) {
            // With a parent the window is a modal dialog, so edit() blocks until it closes.
            // Standalone it is a frame whose close box acts as Cancel.
            window = new JDialog(parentFrame, true);
            ((JDialog)window).setTitle(ToolkitResources.getString("DEFAULT_DEVICE"));
        } else {
            window = new JFrame(ToolkitResources.getString("DEFAULT_DEVICE"));
            ((JFrame)window).setResizable(false);
            window.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    cancel();
                }
            });
            String libDir = ToolkitDirs.LIB + "images" + File.separator;
            WindowUtils.setFrameIcon((JFrame)window, libDir + "defdev.gif");
        }
        AccessibleContext context = window.getAccessibleContext();
        context.setAccessibleName("Default Device selection");
        context.setAccessibleDescription("Select the default device to be used when no other device is specified");
        if (exitAtEnd) {
            WindowUtils.setLookAndFeel();
        }
        
        try {
            // defaultDevice holds the value stored on disk at open time. ok() compares against it
            // to decide whether anything changed; a read failure leaves the earlier value in
            // place.
            defaultDevice = new PropertiesFile(preferencesLocation).getPropertiesList().getProperty("kvem.device");
        } catch (IOException ioe) {
        }

        deviceChoice = new JComboBox(devices);
        // This local shadows the field; the initial selection comes from the in-memory
        // preferences, not the file.
        String defaultDevice = preferences.getProperty("kvem.device");
        deviceChoice.setSelectedItem(defaultDevice);

        Box box = Box.createVerticalBox();
        box.add(Box.createVerticalStrut(10));
        Box infoBox = Box.createHorizontalBox();
        infoBox.add(Box.createHorizontalStrut(30));
        infoBox.add(Box.createGlue());
        JLabel label = new JLabel(ToolkitResources.getString("DEFAULT_DEVICE") + ": ");
        infoBox.add(label);
        label.setLabelFor(deviceChoice);
        infoBox.add(deviceChoice);
        infoBox.add(Box.createHorizontalStrut(30));

        box.add(infoBox);
        box.add(Box.createVerticalStrut(10));
        ((RootPaneContainer)window).getContentPane().add(BorderLayout.NORTH, box);
        
        // Create and populate the button panel.
        JButton okButton = new JButton(ToolkitResources.getString("OK"));
        okButton.setToolTipText(ToolkitResources.getString("OK_HELP"));
        // Each mnemonic is the first character of its resource string, so an empty string would
        // throw here.
        okButton.setMnemonic(ToolkitResources.getString("OK_SHORTCUT").charAt(0));
        okButton.setActionCommand("ok");

        JButton cancelButton = new JButton(ToolkitResources.getString("CANCEL"));
        cancelButton.setToolTipText(ToolkitResources.getString("CANCEL_HELP"));
        cancelButton.setMnemonic(ToolkitResources.getString("CANCEL_SHORTCUT").charAt(0));
        cancelButton.setActionCommand("cancel");

        JPanel buttonPanel = new JPanel();
        FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
        buttonPanel.setLayout(flowLayout);
        // Add buttons
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        ((RootPaneContainer)window).getContentPane().add(BorderLayout.SOUTH, buttonPanel);

        // The ActionReflector dispatches each button's action command ("ok" or "cancel") to the
        // method of the same name on this object.
        ActionReflector listener = new ActionReflector(this);
        okButton.addActionListener(listener);
        cancelButton.addActionListener(listener);

        window.pack();
        WindowUtils.center(window, parentFrame);
    }

    /**
     * Main method to start the default device selection from command line.
     */
    public static void main(String[] args) throws IOException {
        standalone = true;
        exitAtEnd = true;
        ProfileConfiguration configuration
            = (ProfileConfiguration)(new ProfileEnvironment()).createConfiguration();
        String[] _devices = configuration.getDeviceList();

	configuration.setFromProperties((new PropertiesFile(preferencesLocation)).getPropertiesList());

        (new DefaultDeviceWindow(null, configuration, _devices)).edit();
    }

    /** Save changes made */
    private void save() {
        try {
            // The old file is deleted before being rewritten, so a write failure can leave no
            // preferences file at all.
            preferencesLocation.delete();
            OutputStream out = new FileOutputStream(preferencesLocation);
            try {
		preferences.save(out);
		debug.println(3, "DefaultDeviceWindow saved ...");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println("Failed to write to the file " + e.getMessage());
        }
    }

    /**
     * Called when user hit 'Cancel' button. Should close dialog. Default
     * implementation just closes window.
     */
    public void cancel() {
        preferencesChanged = false;
        window.setVisible(false);
	if (exitAtEnd)
	    System.exit(0);
    }

    /**
     * Main method to be called by any external class which want to make some
     * changes in the preferences. The method will block a calling thread until
     * user will hit 'Close' button.
     *
     * @return Returns true if something has been changed and new preferences
     * were accepted
     */
    public boolean edit() {

	Properties props = preferences.getPropertiesList();
	configuration.setIntoProperties(props);
	preferences.setPropertiesList(props);

        createUI();
        preferencesChanged = false;
        window.setVisible(true);
        return preferencesChanged;
    }

    public String getDisplayName() {
        return ToolkitResources.getString("SELECT_DEVICE");
    }    
    /**
     * Called when user hit 'OK' button
     */
    public void ok() {
        preferencesChanged = false;
        String selected = (String)deviceChoice.getSelectedItem();
        // A null selection, or one equal to the device read at open time, leaves the flag false,
        // but the file is still saved.
        if (selected != null && !selected.equals(defaultDevice)) {
            preferences.setProperty("kvem.device", selected);
            preferencesChanged = true;
        }
	if (debug.level(4)) {
	    Properties props = preferences.getPropertiesList();
	    for (Enumeration en = props.keys(); en.hasMoreElements();) {
		Object k = en.nextElement();
		debug.println(4, "" + k + " - " + props.get(k));
	    }
	}
        // The edited preferences are pushed back into the configuration so the running profile
        // uses the new default at once.
        configuration.setFromProperties(preferences.getPropertiesList());
        window.setVisible(false);

        save();

        // The process exits only when started through main(); run() sets standalone alone, so it
        // keeps running.
        if (standalone && exitAtEnd) {
            System.exit(0);
        }
    }

    /**
     * Marks the window as standalone and opens it for editing.
     */
    public void run() {
	standalone = true;
	edit();
    }

}
