/*
 * Shows a Swing window that lists each emulator's devices and the extension utilities available
 * for each device, and runs the utility the user selects. The standalone main builds a profile
 * configuration from the saved preferences file, checks the keep-alive arguments, applies any
 * -Xexclude options and then calls edit. createUI builds the window, runs initPrefClasses, and
 * then builds the utility panel from deviceEmulators and devicePrefs. The button panel is built
 * after that, because it adds a selection listener to the utility panel. A double-click in the
 * panel, the Launch button or the Enter key all end in launch.
 */
package com.sun.kvem.preferences;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.KeepAliveConnection;
import com.sun.kvem.environment.ProfileConfiguration;
import com.sun.kvem.environment.ProfileEnvironment;
import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.extension.ExtensionModule;
import com.sun.kvem.extension.modules.Utility;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.UIAction;
import com.sun.kvem.util.Utils;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Utilities extends AbstractConfiguration {
    /** For debugging */
    static Class utilitiesClass;
    /**
     * utilitiesClass is declared first and is still null here, so classForName runs once and its
     * result is cached in that field for the logger.
     */
    private final static Debug debug = Debug.create(utilitiesClass == null ? (utilitiesClass = classForName("com.sun.kvem.preferences.Utilities")) : utilitiesClass);

    /**
     * Assigned only in createUI; getButtonPanel and launch both read it, so they need createUI to
     * have run first.
     */
    private UtilityManagerPanel utilityManagerPanel;


    /** Creates a new instance of Utilities */
    public Utilities(JFrame parentFrame, ProfileConfiguration env, String [] devices) {
        super(parentFrame, env, devices);
    }

    /** Return the Class object for the specified class */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Turns the checked exception into an unchecked error, keeping the cause, so the
            // static initializer above can call this without a try block.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(ex);
            throw error;
        }
    }

    /**
     * Builds the two maps the panel needs. It inverts the device-to-emulator map into an
     * emulator-to-device list, so entries A→E1, B→E1 and C→E2 become E1→[A, B] and E2→[C]. It then
     * collects each device's utilities from its extension modules.
     */
    private UtilityManagerPanel createUtilityManagerPanel() {
        /** A map from each emulator to the list
         *  of devices it runs on */
        final Map deviceEmulators = new HashMap();

        /** Map from each device to the list of custom utilities for
         *  that device */
        final Map deviceUtils = new HashMap();

        // The local deviceEmulators hides the field, so the source map is named explicitly through
        // this.
        for (Iterator i = this.deviceEmulators.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();

            String device = (String) entry.getKey();
            String emulator = (String) entry.getValue();

            Vector vec = (Vector) deviceEmulators.get(emulator);

            if (vec == null) {
                vec = new Vector();
                deviceEmulators.put(emulator, vec);
            }

            vec.add(device);
        }

        // Utilities are flattened across all of a device's modules, in module order. Modules
        // returning null are skipped, and a device with no utilities still gets an entry holding
        // an empty array.
        for (Iterator iter = this.devicePrefs.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            String device = (String) entry.getKey();

            ExtensionPreferences extensionPrefs =
                (ExtensionPreferences) entry.getValue();
            ExtensionModule[] modules = extensionPrefs.getModules();

            Vector vec = new Vector();

            for (int j = 0; j < modules.length; j++) {
                Utility[] utils = modules[j].getUtilities();

                if (utils != null) {
                    for (int k = 0; k < utils.length; k++) {
                        vec.add(utils[k]);
                    }
                }
            }

            deviceUtils.put(device, (Utility[]) vec.toArray(new Utility[vec.size()]));
        }

        return new UtilityManagerPanel(deviceEmulators, deviceUtils,
				       1);
    }


    public static void main(String[] args) throws IOException {
        // The static flags are set before construction so that createUI applies the look-and-feel.
        Utilities.standalone = true;
        Utilities.exitAtEnd = true;
        ProfileEnvironment environment = new ProfileEnvironment();
        final ProfileConfiguration env = (ProfileConfiguration)(environment.createConfiguration());
        final String[] devices = env.getDeviceList();

        PropertiesFile pf = new PropertiesFile(AbstractConfiguration.preferencesLocation);

        // Saved preference values are applied to the configuration after the device list has
        // already been read.
        env.setFromProperties(pf.getPropertiesList());

        // Invalid keep-alive arguments end the process with status 1 before any window is created.
        if(!Utils.validateKeepAliveArgs("utils", args)) {
            System.exit(1);
        }

        KeepAliveConnection kac = new KeepAliveConnection();
        String argv[] = kac.processArgv(args);
        kac.setCallback(KeepAliveConnection.CALLBACK_EXIT);
        kac.run();

        // The loop below parses the array returned by processArgv, not the raw args.
        debug.println(1, "Running Utilities, argv = {0}", argv);

        Utilities utilities = new Utilities(null, env, devices);

        for(int i = 0; i < argv.length; i++) {
            final String arg = argv[i];
            debug.println(2, "Parsing {0}", arg);

            // Only -Xexclude options are handled, and anything else is ignored. The value is split
            // at its first colon, so "-Xexclude:D1:net" hides "net" for device "D1", while
            // "-Xexclude:net" passes a null device to hide it for all devices.
            if(arg.startsWith("-Xexclude:")) {
                String component = arg.substring("-Xexclude:".length());
                int index = component.indexOf(":");

                if(index == -1) {
                    utilities.setVisibleComponents(null,component,false);
                } else {
                    String device = component.substring(0,index);
                    component = component.substring(index+1);
                    utilities.setVisibleComponents(device,component,false);
                }
            }
        }

        utilities.edit();
    }

    /**
     * Also called from the standalone frame's window-closing handler; it just delegates.
     */
    public void cancel() {
        super.cancel();
    }

    protected void createUI() {
        // This changes a global UIManager default, so every tabbed pane created later in this VM
        // gets these insets.
        UIManager.put("TabbedPane.tabInsets", new Insets(2,1,2,1));

    /*
     * Create a window with a title.
     */
        if(parentFrame != null) {
            // With a parent, the window is a modal dialog. Without one, it is a top-level frame
            // whose close box goes through cancel.
            window = new JDialog(parentFrame, true);
            ((JDialog)window).setTitle(getDisplayName());

        } else {
            window = new JFrame(getDisplayName());
            setWindowIcon();
            window.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    cancel();
                }
            });
        }
	AccessibleContext ctx = window.getAccessibleContext();
	ctx.setAccessibleName(getAccessibleName());
	ctx.setAccessibleDescription(getAccessibleDescription());

        // Only the standalone main sets exitAtEnd, so only that path changes the look-and-feel.
        if(exitAtEnd) {
            WindowUtils.setLookAndFeel();
        }

        // This runs before the panel is built from deviceEmulators and devicePrefs.
        initPrefClasses(devices);

        Container c = ((RootPaneContainer)window).getContentPane();
        utilityManagerPanel = createUtilityManagerPanel();
        utilityManagerPanel.addLayoutTableDoubleClickListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    // Single clicks only change the selection; a second click on the same row
                    // launches it.
                    if (evt.getClickCount() == 2) {  // double-click
                        launch();
                    }
                }
            }
        );

        c.add(BorderLayout.CENTER, utilityManagerPanel);

        // This must follow the panel's creation, because getButtonPanel registers a listener on
        // utilityManagerPanel.
        c.add(BorderLayout.SOUTH, getButtonPanel());

        window.pack();
        // The fixed 300 by 500 size overrides whatever pack computed.
        window.setSize(300, 500);

        WindowUtils.center(window, parentFrame);

        if(window instanceof JFrame) {
            ((JFrame)window).setResizable(false);
        } else {
            ((JDialog)window).setResizable(false);
        }
    }

    protected String getAccessibleDescription() {
	return "A window for invoking emulator utilities";
    }

    protected String getAccessibleName() {
	return "Emulator utilities window";
    }

    protected JPanel getButtonPanel() {
        // The launch action uses Enter as its accelerator and takes its mnemonic from the first
        // character of the resource string.
        final Action launch =
		new UIAction(
		    ToolkitResources.getString("LAUNCH"), null,
		    ToolkitResources.getString("LAUNCH_TOOLTIP"),
		    ToolkitResources.getString(
			"LAUNCH_SHORTCUT").charAt(0),
		    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), false) {
                    public void actionPerformed(ActionEvent evt) {
                        launch();
                    }
                };
        Action closeAction =
		new UIAction(
		    ToolkitResources.getString("CLOSE"), null,
		    ToolkitResources.getString("CLOSE_UTILITIES_TOOLTIP"),
		    ToolkitResources.getString("CLOSE_SHORTCUT").charAt(0),
		    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		    true) {
                    public void actionPerformed(ActionEvent evt) {
                        close();
                    }
                };
        JButton closeButton = new JButton();
        closeButton.setAction(closeAction);

        JButton launchButton = new JButton();
        launchButton.setAction(launch);

        // Enables Launch only while a utility is selected. Nothing here sets its state before the
        // first selection event.
        utilityManagerPanel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                boolean enabled =
                    (utilityManagerPanel.getSelectedUtility() != null);
                launch.setEnabled(enabled);
            }
        });

        JPanel buttonPanel = new JPanel();
        JSeparator sep = new JSeparator();
        buttonPanel.setLayout(new BorderLayout(0, 11));
        buttonPanel.setBorder(new EmptyBorder(0, 12, 12, 12));
        buttonPanel.add(sep, BorderLayout.NORTH);

        JPanel button2Panel = new JPanel(new FlowLayout(FlowLayout.RIGHT,
                                                        0, 0));
        button2Panel.add(launchButton);
        // Gives a 6-pixel gap between the buttons. The close button has not been laid out yet, so
        // the height read here is 0.
        button2Panel.add(Box.createRigidArea(new Dimension(6,
            closeButton.getHeight())));
        button2Panel.add(closeButton);

        buttonPanel.add(button2Panel, BorderLayout.EAST);

        /* Register the actions with the intput and action maps */
        ActionMap actionMap = buttonPanel.getActionMap();
        actionMap.put("launch", launch);
        actionMap.put("close", closeAction);

        // WHEN_IN_FOCUSED_WINDOW makes Enter and Escape work wherever focus sits in the window.
        // The keystrokes are read back from the actions' own accelerator values, so the key
        // bindings and the accelerators stay in step.
        InputMap inputMap = buttonPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put((KeyStroke)launch.getValue(Action.ACCELERATOR_KEY),
            "launch");
        inputMap.put((KeyStroke)closeAction.getValue(Action.ACCELERATOR_KEY),
            "close");


        return buttonPanel;
    }

    public String getDisplayName() {
        return ToolkitResources.getString("UTILITIES_TITLE");
    }

    protected JPanel getPanel(PreferencesUI pui) {
        return pui.getUtilPanel();
    }

    protected String getTopLabel() {
        return ToolkitResources.getString("EMULATORS");
    }

    public void launch() {
        // A double-click with nothing selected returns null here, and then nothing is launched.
        Utility utility = utilityManagerPanel.getSelectedUtility();
        if (utility == null) {
            return;
        }
        debug.println(3, "Launching utillity {0}", utility.getMethod());
        // The utility does its own work; this window only logs its method name and calls it.
        utility.call();
    }

    public void ok() {
        super.ok();
    }
}
