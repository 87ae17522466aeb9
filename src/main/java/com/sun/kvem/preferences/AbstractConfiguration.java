package com.sun.kvem.preferences;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.DevicePropertyManager;
import com.sun.kvem.environment.EmulatorAction;
import com.sun.kvem.environment.ProfileConfiguration;
import com.sun.kvem.environment.ProfileEnvironment;
import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.PathUtils;
import com.sun.kvem.util.WindowUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Runs Emulator Preferences dialog
 */
public abstract class AbstractConfiguration implements EmulatorAction {

    public static final String DEFAULT_PREF = "com.sun.kvem.preferences.DefaultPreferences";
    public static final String KVEM_PREF_UI = "preferences.ui";

    private static final String[] TraceComponents = {
	"kvem.trace.gc", "kvem.trace.class", "kvem.trace.exceptions",
	"kvem.trace.calls"
    };
    
    /** 
     * Reference to a preference properties object
     */
    protected PropertiesFile preferences;

    /** 
     * Array of device names
     */
    protected String[] devices;
    
    /**
     * Hashtable containing preference names and their preferences
     */
    protected Hashtable devicePrefs;

    /**
     * Hashtable containing device names and their preference names
     */
    protected Hashtable deviceEmulators;

    /**
     * Hashtable containing UI component names and their components
     */
    protected Hashtable uiNames;
    
    /**
     * Reference to the ProfileConfiguration
     */
    protected ProfileConfiguration configuration;
    
        // The debug stuff
    private static final Debug debug = Debug.create(AbstractConfiguration.class);

    /** The main dialog to hold the preferences */
    protected Window window;

    private JPanel prefPanel;
    private String selectedDevice;
    
    /** When set to true preferences were changed */
    protected boolean preferencesChanged = false;

    // When exitAtEnd is set, closing the dialog exits the VM
    protected static boolean standalone = false;
    protected static boolean exitAtEnd = false;

    protected static final File preferencesLocation =
        new File(ToolkitDirs.LIB, "emulator.properties");

    /** The frame that created the dialog */
    protected JFrame parentFrame;

    /** Creates a new instance of AbstractConfiguration
     */
    public AbstractConfiguration(JFrame _parentFrame, ProfileConfiguration _configuration, String _devices[]) {
        parentFrame = _parentFrame;
        configuration = _configuration;
        devicePrefs = new Hashtable();
        deviceEmulators = new Hashtable();
        uiNames = new Hashtable();

	// A missing or unreadable emulator.properties is not fatal; an empty PropertiesFile is used
	// instead, so the dialog still opens with defaults.
	try {
	    preferences = new PropertiesFile(preferencesLocation);
	} catch (IOException ioe) {
	    preferences = new PropertiesFile();
	}

	// The profile configuration is loaded from the stored preferences here, so edit() can later
	// write the current values back over them.
	configuration.setFromProperties(preferences.getPropertiesList());

        devices = _devices;
    }

     /**
     * Load preferences class using names and path starts with emulator home
     * directory.
     */
    private PreferencesUI loadClass(String className, Properties props) {
	try {
	    ClassLoader parent = makeClassLoader(props);
	    Class prefClass = parent.loadClass(className);

	    debug.println(3, "Loading class : {0} -> {1}", className, prefClass);

	    // A preferences UI class must have a public constructor taking (Properties, Properties):
	    // the shared preferences first, then the device properties.
	    Constructor constructor = prefClass.getConstructor(new Class[]{Properties.class, Properties.class});
	    return (PreferencesUI)constructor.newInstance(new Object[]{preferences.getProperties(), props});
	} catch (Exception ex) {
	    debug.exception(1, ex);
	}

	return null;
    }

    /**
     * Called when user hit 'Cancel' button. Should close dialog. Default
     * implementation just closes window.
     */
    public void cancel() {
        preferencesChanged = false;
        window.setVisible(false);
	// Closing the dialog ends the whole process when it was started with exitAtEnd set.
	if (exitAtEnd)
	    System.exit(0);
    }

    /**
     * Called when user hit 'Close' button. Calls cancel() method.
     */
    public void close() {
        cancel();
    }

    /**
     * Builds the preferences window.
     */
    protected abstract void createUI();

    /**
     * Main method to be called by any external class which want to make some
     * changes in the preferences. The method will block a calling thread until
     * user will hit 'Close' button.
     *
     * @return Returns true if something has been changed and new preferences
     * were accepted
     */
    public boolean edit() {

	// The configuration's current values are merged into the stored list before the UI is built,
	// so the controls start from what the profile is using now.
	Properties props = preferences.getPropertiesList();
	configuration.setIntoProperties(props);
	preferences.setPropertiesList(props);

        createUI();
        // The flag is reset after createUI and before showing the window. It only reaches the
        // caller as true when the window is a modal dialog that blocks in setVisible until closed.
        preferencesChanged = false;
        window.setVisible(true);
        return preferencesChanged;
    }

    /**
     * Return message for the accessibility info
     * @return message for the accessibility info
     */
    protected abstract String getAccessibleDescription();

    /**
     * Return name for the accessibility info
     * @return name for the accessibility info
     */
    protected abstract String getAccessibleName();

    protected String getIconName() {
        return "prefs-win.gif";
    }
    /**
     * Return a top label text
     * @return a top label text
     */
    protected abstract String getTopLabel();

    /**
     * Return the panel showing the given preferences
     * @param pui PreferencesUI for which you're generating tab
     * @return the panel for the PreferencesUI items
     */
    protected abstract JPanel getPanel(PreferencesUI pui);

    /** 
     * Return panel containing control buttons like OK, Cancel etc.
     * @return panel containing control buttons like OK, Cancel etc.
     */
    protected abstract JPanel getButtonPanel();

    /**
     * Loads the preference classes named in the device properties for each of
     * the devices supplied. If a device does not have a preferences class
     * specified the extension preferences will be used. At the end
     * the dimensions that the JPanel that contains all the controls has
     * are computed.
     * @param dnames list of devices
     * @return size of the Panel UI should have to show <code>dnames</code>
     */

    protected Dimension initPrefClasses(String[] dnames) {
        int height = 0;
        int width = 0;
	PreferencesUI extensionPref = null;
	for (int i = 0; i < dnames.length; i++) {
	    Properties p = ProfileEnvironment.getDeviceProperties(dnames[i]);
	    String prefclass = p.getProperty(AbstractConfiguration.KVEM_PREF_UI);
	    PreferencesUI pref = prefclass == null ? null : loadClass(prefclass, p);

	    if (pref == null) {
		if (extensionPref == null) {
		    extensionPref = new ExtensionPreferences(preferences.getProperties());
                    // The returned size is the largest width and the largest height over all
                    // panels, taken separately. Panels of 300x200 and 250x260 give 300x260.
                    Dimension dim = getPanel(extensionPref).getPreferredSize();
                    height = Math.max(height, dim.height);
                    width = Math.max(width, dim.width);
		}
		pref = extensionPref;
	    } else {
                Dimension dim = getPanel(pref).getPreferredSize();
                height = Math.max(height, dim.height);
                width = Math.max(width, dim.width);
	    }

	    debug.println(3, "Adding prefs : {0} -> {1}", pref.getName(), pref);

	    // Entries are keyed by the UI's name, so devices whose UIs report the same name share one
	    // entry, and the later one replaces the earlier.
	    devicePrefs.put(pref.getName(), pref);
	    deviceEmulators.put(dnames[i], pref.getName());
	}
        return new Dimension(width, height);
    }
            
    /**
     * Returns whether or not the configuration window is visible
     */
    public boolean isVisible() {
	return window == null ? false : window.isVisible();
    }

    /**
     * Make new ClassLoader for using specified properties. The class loader
     * will contain only local Jar-files or Class-directory from the Toolkit.
     */
    ClassLoader makeClassLoader(Properties props) {
        String libpath = ToolkitDirs.LIB + "kvem.jar";

	debug.println(2, "Emulator base class path = \n  {0}", libpath);

        // With no kvem.class.path this is null, and the concatenation below then produces the
        // literal text "null" as the first path element.
        String path = props.getProperty(("kvem.class.path"));

	debug.println(2, "Emulator custom class path = \n  {0}", path);

        // The device's custom path comes before kvem.jar, so classes found there are loaded in
        // preference to the toolkit's own.
        path += File.pathSeparator + libpath;

        String[] pathElements = PathUtils.parsePathElements(path);

	URL[] pathURL = new URL[pathElements.length];

	// convert path elements to URLs that the ClassLoader can handle
	for (int i = 0; i < pathURL.length; i++) {
	    pathURL[i] = DevicePropertyManager.getResource(props, pathElements[i]);
	}

	debug.println(1, "Emulator class path is {0}", pathURL);

	// The loader has no explicit parent, so it delegates to the system class loader before
	// searching these URLs.
	return new URLClassLoader(pathURL);
    }

    /**
     * Called when user hit 'OK' button
     */
    public void ok() {
        boolean valid = updateUserChanges();

        if (valid) {
            window.setVisible(false);
            save();

            // The VM exits here only when both flags are set; run() sets standalone but not
            // exitAtEnd.
            if (standalone && exitAtEnd) {
                System.exit(0);
            }
        }
    }

    /** Save changes made */
    protected void save() {
    }

    /**
     * Marks the dialog as standalone and opens it for editing.
     */
    public void run() {
	standalone = true;
	edit();
    }

    /**
     * Sets the visibility of the components with the given names for the
     * given device interface.
     */
    public void setVisibleComponents(String device, String componentNames, boolean visible) {
	// Names are split on commas only, so surrounding spaces stay part of each name, and empty
	// names are skipped by the tokenizer.
	StringTokenizer st = new StringTokenizer(componentNames, ",");
	String[] names = new String[st.countTokens()];

	for (int i = 0; i < names.length; i++) {
	    names[i] = st.nextToken();
	}

	// A null device applies the change to the shared UI components; names not found in uiNames are
	// ignored.
	if (device == null) {
	    for (int i = 0; i < names.length; i++) {
		Component comp = (Component)uiNames.get(names[i]);
		if (comp != null) {
		    comp.setVisible(visible);
		}
	    }
	} else {
	    // The device name is first mapped to its preferences name, which keys devicePrefs. Both
	    // tables fill only when the window is built, so a device not found there is ignored.
	    String prefName = (String)deviceEmulators.get(device);
	    if (prefName != null) {
		((PreferencesUI)devicePrefs.get(prefName)).setVisibleComponents(names, visible);
	    }
	}
    }

    protected void setWindowIcon() {
        String loc = ToolkitDirs.LIB + "images" + File.separator;
        // The cast assumes the window is a JFrame; a JDialog window would throw ClassCastException
        // here.
        WindowUtils.setFrameIcon((JFrame) window, loc + getIconName());
    }

    /**
     * A method for instances to override to perform final sanity checking
     * of what the user has done. If this method return false then the
     * change that the user is trying to make will not be applied and
     * the window is kept open to allow the user to continue to make
     * changes.
     */
    protected boolean updateUserChanges() {
        return true;
    }
}
