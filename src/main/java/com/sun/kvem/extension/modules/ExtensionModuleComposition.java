/*
 * Combines several extension modules into one and forwards each operation to them in array order.
 * Property reads and writes go to every sub-module. The utility lists of all sub-modules are
 * merged into one array. The configuration GUI stacks each sub-module's own GUI in a titled box,
 * then forwards commit, set and validate calls only to the sub-GUIs it collected. callUtility runs
 * a public no-argument method of this object, looked up by name through reflection.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.extension.DataNotValidException;
import com.sun.kvem.extension.ExtensionModule;
import com.sun.kvem.extension.ExtensionModuleConfigurationGUI;
import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.util.ToolkitResources;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class ExtensionModuleComposition extends ExtensionModule {

    private static final Debug debug = Debug.create(ExtensionModuleComposition.class);

    /**
     * Sub-modules in the order every forwarding loop below uses. The field is package-private, so
     * other code in this package can read or replace it.
     */
    ExtensionModule[] subModules;

    public ExtensionModuleComposition(
        ExtensionModuleManager manager,
        ExtensionModule[] subModules
    ) throws CloneNotSupportedException {
        super(manager);

        // Keep a private copy of the sub-module array.
        this.subModules = subModules.clone();
    }


    public void callUtility(String method) {
        debug.println(3, "Calling utility method {0}", method);
        try {
            // Looks up a public method with no parameters on the runtime class of this
            // composition, inherited methods included. Any lookup or invocation failure is logged
            // and swallowed, so the caller gets no error.
            Method utilMethod = getClass().getMethod(method);
            utilMethod.invoke(this);
        } catch (Exception ex) {
            debug.println(1, "Cannot call utility method {0}", method);
            debug.exception(3, ex);
        }
    }

    public ExtensionModuleConfigurationGUI getConfigurationGUI() {
        ConfigurationGUI gui = new ConfigurationGUI();

        // Added after the constructor has stacked the sub-module panels, so this label appears
        // below them.
        gui.add(new JLabel(ToolkitResources.getString("CHANGES_TEXT")));

        return gui;
    }

    public void getProperties(Properties props) {
        int i;

        // Sub-modules write into the same Properties object in array order, so if two of them use
        // the same key, the later module's value wins.
        for (i = 0; i < subModules.length; i++)
            subModules[i].getProperties(props);
    }

    public Utility[] getUtilities() {
        ArrayList utils = new ArrayList();
        Utility[] u;
        int i, j;

        for (i = 0; i < subModules.length; i++) {
            u = subModules[i].getUtilities();
            // Null or empty results are skipped. The merged array keeps sub-module order and is
            // empty, not null, when no sub-module offers utilities.
            if (u != null && u.length > 0) {
                for (j = 0; j < u.length; j++)
                    utils.add(u[j]);
            }
        }

        return (Utility[])utils.toArray(new Utility[utils.size()]);
    }

    public void setProperties(Properties props) {
        int i;

        for (i = 0; i < subModules.length; i++)
            subModules[i].setProperties(props);
    }

    /**
        Implements required configuration GUI.
    */
    class ConfigurationGUI extends ExtensionModuleConfigurationGUI {
        /**
         * Starts empty so that toArray at the end allocates an array of exact size, or reuses this
         * one when no sub-module has a GUI.
         */
        private ExtensionModuleConfigurationGUI[] guis = new ExtensionModuleConfigurationGUI[0];
        private final ExtensionModuleComposition owner;


        public ConfigurationGUI() {
            super(ExtensionModuleComposition.this);

            owner = ExtensionModuleComposition.this;

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            // Lay out the sub-module configuration GUIs each in a group box.
            List individualGUIs = new ArrayList();

            for (int i = 0; i < subModules.length; i++) {
                ExtensionModuleConfigurationGUI gui = 
                    subModules[i].getConfigurationGUI();
                // A sub-module that returns no GUI gets no panel and is left out of guis, so
                // commit, set and validate skip it.
                if (gui != null) {
                    individualGUIs.add(gui);
                    subModules[i].getLabel();
                    JPanel sub = new JPanel();
                    sub.setBorder(
                        BorderFactory.createTitledBorder(subModules[i].getLabel())
                    );
                    sub.setLayout(new BoxLayout(sub, BoxLayout.Y_AXIS));
                    sub.add(gui);
                    add(sub);
                }
            }

            guis = (ExtensionModuleConfigurationGUI[])individualGUIs.toArray(guis);

        }


        public void commitProperties() {
            int i;

            for (i = 0; i < guis.length; i++)
                guis[i].commitProperties();
        }


        public void setProperties(Properties p) {
            int i;

            for (i = 0; i < guis.length; i++)
                guis[i].setProperties(p);
        }


        public void validateData() throws DataNotValidException {
            // Stops at the first sub-GUI that throws, so the sub-GUIs after it are not checked.
            for (int i = 0; i < guis.length; i++) {
                guis[i].validateData();
            }
        }
    }
}
