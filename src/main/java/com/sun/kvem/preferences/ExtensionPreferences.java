package com.sun.kvem.preferences;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.extension.DataNotValidException;
import com.sun.kvem.extension.ExtensionModule;
import com.sun.kvem.extension.ExtensionModuleConfigurationGUI;
import com.sun.kvem.extension.ModuleFinder;
import com.sun.kvem.util.ArrayUtils;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A list of emulator extensions, displayed in the preferences dialog.
 * Every item in the list is an extension or an emulator. The list is
 * created with the {@code createModules()} method of the respective
 * ModuleFinder.
 *
 */
public class ExtensionPreferences implements PreferencesUI {

    static Class extensionPreferencesClass;    
    
    private Properties preferences;
    
    private String name = "Default Emulator";

    private JPanel preferencesPanel = new JPanel();
    
    private JLabel label = new JLabel();
    
    private Hashtable treeNodes;
    
    private DefaultMutableTreeNode root;
	
    private final ExtensionModule[] modules;    

    /**
     * Constructs a new extension configuration instance using the property file
     * as preferences data
     *
     * @param preferences property map where emulator parameters may be
     * found
     */
    public ExtensionPreferences(Properties preferences) {
		
        //create the owner nodes and the hashtable
	treeNodes = new Hashtable();
        // The tree nodes and the root must exist before PrefsPanel is built below, because its
        // constructor fills them.
        root = new DefaultMutableTreeNode(name);

        this.preferences = preferences;

        ModuleFinder finder = ModuleFinder.loadModuleFinder();
	
        // Modules are created before the panels, because PrefsPanel sizes and fills its GUIs from
        // this array.
        modules = finder.createModules(finder.getDefaultManager());
		
	for (int i = 0; i < modules.length; i++) {
            // Every module shares the same preferences map, which updatePrefs later reads back
            // from each module.
            modules[i].setProperties(this.preferences);
        }
       
        // PrefsPanel is built here, after modules and treeNodes exist, and before the tree that
        // displays its nodes.
        prefsPanel = new PrefsPanel();
        utilsPanel = new UtilsPanel();
        
        // create the panel
        preferencesPanel.setLayout(new BorderLayout());
        tree = new JTree(root);
        tree.setVisibleRowCount(18);
        tree.setRootVisible(true);
        tree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        tree.setShowsRootHandles(false);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.addTreeSelectionListener(new PreferenceSelectionListener());
        //obtain default renderer
        DefaultTreeCellRenderer dtcr = new DefaultTreeCellRenderer();
        //it is necessary to be able to remove the leaf icons
        dtcr.setLeafIcon(null);
        //set new renderer
        tree.setCellRenderer(dtcr);
        
        // treeNodes maps every module label to the root node, so the root path is used directly
        // and the root is selected first.
        TreeNode[] tn = root.getPath();
        
        TreePath path = new TreePath(tn);
        tree.setSelectionPath(path);

        JLabel treeLabel = 
            new JLabel(ToolkitResources.getString("PREFERENCES_CATEGORY"));
        
        treeLabel.setLabelFor(tree);
        tree.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // add tree panel to keep the border same as a panel
        treePanel.setLayout(new BorderLayout(6, 6));
        treePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 0));
        treePanel.add(treeLabel, BorderLayout.NORTH);
        treePanel.add(new JScrollPane(tree), BorderLayout.CENTER);

        label.setFont(label.getFont().deriveFont(Font.PLAIN, 20f));
        label.setForeground(Color.white);
        label.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));

        JPanel header = new JPanel();

        header.setBackground(UIManager.getDefaults().
            getColor("Tree.selectionBackground"));
       
        header.setLayout(new BorderLayout());
        header.add(label, BorderLayout.WEST);

        JPanel emulatorPanel = new JPanel();

        emulatorPanel.setLayout(new BorderLayout(12, 12));
        emulatorPanel.setBorder(BorderFactory.createEmptyBorder(12, 11, 12, 12));
        emulatorPanel.add(header, BorderLayout.NORTH);        
        emulatorPanel.add(prefsPanel, BorderLayout.CENTER);
        
        preferencesPanel.add(treePanel, BorderLayout.WEST);
        preferencesPanel.add(emulatorPanel, BorderLayout.CENTER);
        
        preferencesPanel.setBorder(BorderFactory.createRaisedBevelBorder());
                
        // GUI index i is paired with modules[i]. Modules without a GUI are skipped when guis is
        // built, so the labels line up only when every module has one.
        for (int i = 0; i < prefsPanel.guis.length; i++) {
            prefsPanel.add(prefsPanel.guis[i], modules[i].getLabel());
            
        }
        
    }    

    /**
     * Returns the panel that contains the extension modules and emulator
     * configuration settings
     *
     * @return a panel containing prefernece settings
     */
    public JPanel getConfigPanel() {
        for (int i = 0; i < prefsPanel.guis.length; i++) {
            // Each open reloads the GUIs from the current preferences, so uncommitted edits from
            // an earlier session are discarded.
            prefsPanel.guis[i].setProperties(preferences);
        }
        return preferencesPanel;
    }


    /**
     * Returns the list of extension modules
     * 
     */
    public ExtensionModule[] getModules() {
        return modules;
    }


    /**
     * Returns the name shown at the root of the navigation tree.
     * 
     */
    public String getName() {
        return name;
    }

    private JTree tree;

    /**
     * Shows the preference pane for the node selected in the navigation tree
     */
    private class PreferenceSelectionListener implements TreeSelectionListener{

        private int selectedNode = 0;

        public void valueChanged(TreeSelectionEvent e) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                           tree.getLastSelectedPathComponent();
                                         
            if (node != null) {
                // find the selected node
                int j = root.getIndex(node);
                
                String s = (String)node.getUserObject();
                prefsPanel.showPane(j, s);
                preferencesPanel.repaint();
                
            }
        }        
    }

    private JPanel treePanel = new JPanel();
    private final UtilsPanel utilsPanel;

    /**
     * Returns the panel that contains the navigation controls. This may be
     * used in conjunction {@code getConfigPanel}.
     * @return the navigation panel
     */
    public JPanel getNavigationPanel() {
        return treePanel;
    }

    /**
     * The Layout of the panel that contains utilities for this extension
     * @return the utility panel, always returns instance of UtilsPanel
     */
    public JPanel getUtilPanel() {
        return utilsPanel;
    }

    /**
     * Display panel for configurations
     */
    private class PrefsPanel extends JPanel {
        private JPanel defaultPanel = new JPanel();
        private ExtensionModuleConfigurationGUI[] guis;
        
        public PrefsPanel() {
            //setting a default panel, for example with list of available devices.
            new DefaultPanelCreator().run();
            //backing up emulator supported devices configurations
            ArrayList deviceConfigurationGUIs =  new ArrayList();
            
            // This array is replaced below by one holding only the modules that have a GUI.
            guis = new ExtensionModuleConfigurationGUI[modules.length];
            
            //adding nodes to tree
            for (int i = 0; i < modules.length; i++) {
                ExtensionModuleConfigurationGUI cpanel = 
                    modules[i].getConfigurationGUI();
                if (cpanel != null) {
                    modules[i].getLabel();
                    modules[i].getMnemonic();
                    
                    deviceConfigurationGUIs.add(cpanel);
                    // Every label maps to the root node, not to its own child node.
                    treeNodes.put(modules[i].getLabel(), root);                    
                    // The child's position under the root matches its index in
                    // deviceConfigurationGUIs, which the selection listener relies on.
                    root.add(new DefaultMutableTreeNode(modules[i].getLabel(), false));                    
                }
            }
            setLayout(new CardLayout()); 
            // The class object is loaded lazily and cached in a static field for later calls.
            guis = (ExtensionModuleConfigurationGUI[])ArrayUtils.create(
                deviceConfigurationGUIs, extensionModuleConfigurationGUIClass == null ?
                (extensionModuleConfigurationGUIClass = loadClass("com.sun.kvem.extension.ExtensionModuleConfigurationGUI")) :
                extensionModuleConfigurationGUIClass);
        }
        
        /**
         * This class creates a JPanel that contains default panel.
         * This method should be called by constructor.
         * This panel will be displayed when the root node is selected
         * from the navigation tree panel.
         */
        private class DefaultPanelCreator {
            /**
             * This is called directly by the constructor, on the constructor's thread, and
             * fills defaultPanel before the rest of the constructor runs.
             */
            public void run() {
                File path = new File(ToolkitDirs.DEVICES);
                if (path != null) {     
                    //looking for names of available devices
                    String[] devices = path.list();
                    defaultPanel.setLayout(new GridLayout(2,2));
                    for (int i = 0; i < devices.length; i++) {
                        // looking for icons of devices
                        String name = devices[i];
                        File file = new File(path,name);
                        if (file.isDirectory()) {
                            // A device directory named X contributes a label only if it contains
                            // "XIcon.png".
                            File iconFile = new File(file, name + "Icon.png");
                            if (iconFile.exists()) {
                                try {
                                    ImageIcon icon = new ImageIcon(
                                        iconFile.toURL());
                                    JLabel comp = new JLabel(icon);
                                    comp.setText(name);
                                    comp.setHorizontalTextPosition(JLabel.CENTER);
                                    comp.setVerticalTextPosition(JLabel.BOTTOM);
                                    defaultPanel.add(comp);
                                } catch (Exception ex) {
                                    // URL exception, skip the icon
                                }    
                            }
                        }
                    }    
                }         
                defaultPanel.setBorder(BorderFactory.createTitledBorder(
                    ToolkitResources.getString("PREFERENCES_SUPPORTED_DEVICES")));
               
            }                
        }

        /**
         * All cards are removed first, so the CardLayout only ever holds the one pane being shown.
         */
        public void showPane(int selected, String name) {
            // name is the name of the menu
            removeAll();
            label.setText(name);
            
            if (selected < 0) {
                //add the default panel
                add(defaultPanel, name);
            } else {      
                add(guis[selected], name);
            }
	    ((CardLayout)getLayout()).show(this, name);
        }
    }
    

    private final PrefsPanel prefsPanel;

    private class UtilsPanel extends JPanel {
        
        /**
         * Creates a UtilsPanel
         *
         */
        public UtilsPanel() {}
    }

/**
 * Asserts the user data and returns true if it all is valid.
 * Returns true if all property components successfully
 * pass their internal tests. If false is returned the property that has
 * failed the test will attempt to shift focus to itself,
 * to allow the user to correct data.
 *
 * @return true if user values are valid, false otherwise
 */
    public boolean isDataValid() {
        
        for (int i = 0; i < prefsPanel.guis.length; i++) {
            try {
                prefsPanel.guis[i].validateData();       
            } catch (DataNotValidException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(),
                    ToolkitResources.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                prefsPanel.guis[i].setVisible(true);
                // Row 0 is the root, so module GUI i sits at row i + 1. Selecting it fires the
                // listener, which shows that pane.
                tree.setSelectionRow(i + 1);
                e.getComponent().requestFocus();
                // Checking stops at the first invalid GUI; the rest are not checked.
                return false;
            }
        }
        return true;
    }

    /**
     * Utility method intended for transferring data from the user interface
     * into the held preferences data.
     *
     * @return a TRUE value if updates (if any) were made, false otherwise
     */
    public boolean updatePrefs() {
        debug.println(1,"Updating preferences");
        for (int i = 0; i < prefsPanel.guis.length; i++) {
            // GUIs commit to their modules first, then each module writes into the shared
            // preferences.
            prefsPanel.guis[i].commitProperties();
        }
        for (int i = 0; i < modules.length; i++) {
            modules[i].getProperties(preferences);
        }
        debug.println(3,"Preferences are {0}", preferences);
        return true;
    }


/**
 * Sets the array of components to the visible state specified.
 * @param arg the array of components the set the visible state of
 * @param state the visible state
 */
    public void setVisibleComponents(String arg[], boolean state) {
    }

    /* Debugging support -- see the Debug class */
    static {
                // debug is a blank final and must be assigned in this block. The class object is
                // resolved by name.
                if (extensionPreferencesClass == null) {
                    extensionPreferencesClass = loadClass("com.sun.kvem.preferences.ExtensionPreferences");
                }
                debug = Debug.create(extensionPreferencesClass);
     }
    
    private static final Debug debug;

    static Class extensionModuleConfigurationGUIClass;

    static Class loadClass(String s) {
                try {
                        return Class.forName(s);
                } catch (ClassNotFoundException ex) {
                        // A missing class becomes a NoClassDefFoundError, with the lookup failure
                        // kept as its cause.
                        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
                }
    }
    
}
