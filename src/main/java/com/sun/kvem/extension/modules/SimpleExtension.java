package com.sun.kvem.extension.modules;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.extension.DataNotValidException;
import com.sun.kvem.extension.ExtensionModule;
import com.sun.kvem.extension.ExtensionModuleConfigurationGUI;
import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.EditableProperty;

import java.awt.BorderLayout;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 *  Base class for extension modules whose settings are edited through
 *  <code>EditableProperty</code> objects created by the subclass, and
 *  which can offer utilities that are invoked by the name of a public
 *  method of the subclass.
 *
 *  <p>Subclasses provide the property editors through
 *  <code>createPropertyEditors</code> and lay them out in
 *  <code>createGUI</code>. Utilities are registered with the
 *  <code>addUtility()</code> methods.
 */

public abstract class SimpleExtension extends ExtensionModule {
    /**
     * Base class state: utilities in registration order and a fixed editor array built once by the
     * subclass.
     */
    private static final Debug debug = Debug.create(SimpleExtension.class);

    private final ArrayList utilityList = new ArrayList();

    private final EditableProperty[] propertyEditors;

    
    /**
     *  Current values of the properties edited by this module.
     */
    protected final Properties properties = new Properties();
    
    public SimpleExtension(ExtensionModuleManager manager) {
        super(manager);

        // createPropertyEditors runs from this constructor, before subclass fields are
        // initialized, so overrides must not depend on subclass instance state; a null result is
        // treated as no editors.
        EditableProperty[] epsCreated = createPropertyEditors(properties);
        propertyEditors = (epsCreated == null ? new EditableProperty[0] : epsCreated);
    }

    
    /**
     *  Adds a utility that calls the named public method of this class.
     * 
     *      @param  name  the display name of the utility
     *      @param  methodName  the name of the specific public method of the class
     * 
     */
    protected void addUtility(String name, String methodName) {
        // The method name is resolved by reflection only when the utility is called, so a
        // misspelled name fails silently at call time.
        utilityList.add(new SimpleUtility(this, name, methodName));
    }

    
    /**
     *  Adds a utility that calls the named public method of this class.
     * 
     *      @param  name  the display name of the utility
     *      @param  methodName  the name of the specific public method of the class
     *      @param  mnemonic  the mnemonic of the utility
     * 
     */
    protected void addUtility(String name, String methodName, String mnemonic) {
        utilityList.add(new SimpleUtility(this, name, methodName, mnemonic));
    }

    
    /**
     *  Adds a utility that calls the named public method of this class.
     * 
     *      @param  name  the display name of the utility
     *      @param  icon  the icon shown for this utility
     *      @param  methodName  the name of the specific public method of the class
     * 
     */
    protected void addUtility(String name, Icon icon, String methodName) {
        utilityList.add(new SimpleUtility(this, name, icon, methodName));
    }

    
    /**
     *  Adds a utility that calls the named public method of this class.
     * 
     *      @param  name  the display name of the utility
     *      @param  icon  the icon shown for this utility
     *      @param  methodName  the name of the specific public method of the class
     *      @param  mnemonic  the mnemonic of the utility
     * 
     */
    protected void addUtility(
        String name, 
        Icon icon, 
        String methodName,
        String mnemonic
    ) {
        utilityList.add(
            new SimpleUtility(
                this, 
                name, 
                icon, 
                methodName, 
                mnemonic,
                null
            )
        );
    }


    public void callUtility(String method) {
        debug.println(3, "Calling utility method {0}", method);
        try {
            // Only public no-argument methods can be utilities; failures are logged and swallowed
            // rather than thrown.
            Method utilMethod = getClass().getMethod(method);
            utilMethod.invoke(this);
        } catch (Exception ex) {
            debug.println(1, "Cannot call utility method {0}", method);
            debug.exception(3, ex);
        }
    }


    /**
        Passes GUI for configuration to subclasses. Each of the
        <code>EditableProperty</code> objects
        is passed in with the <code>gui</code> so that the subclass
        can provide the necessary entry displays for the user.
    */
    protected abstract void createGUI(Container gui, EditableProperty[] props);

    protected abstract EditableProperty[] createPropertyEditors(
        Properties properties
    );

    protected String getBorderTitle() {
        return getLabel();
    }

    public ExtensionModuleConfigurationGUI getConfigurationGUI() {
        ConfigurationGUI gui = new ConfigurationGUI();

        createGUI(gui, propertyEditors);

        // Returning null when createGUI added no components tells callers such as
        // ExtensionModuleComposition to omit this module's panel entirely.
        return (gui.getComponentCount() == 0 ? null : gui);
    }

    /**
     *  Loads an image icon from the directory
     *  <code>ToolkitDirs.LIB + "/images/"</code>.
     *  
     *      @param  fileName  the name of the icon to be loaded in from the directory 
     *          <code>ToolkitDirs.LIB + "/images/"</code>
     *          
     */
    protected Icon getIcon(String fileName) {
        String path = ToolkitDirs.LIB + "/images/";
        
        return new ImageIcon(path + fileName);
    }


    /**
     * Writes only the keys of this module's editors; a key never set is written as an empty
     * string, not omitted.
     */
    public void getProperties(Properties props) {
        int i;
        String key;
        
        for (i = 0; i < propertyEditors.length; i++) {
            key = propertyEditors[i].getKey();
            props.setProperty(key, properties.getProperty(key, ""));
        }
    }


    /**
     * Returns null, not an empty array, when no utility was registered.
     */
    public Utility[] getUtilities() {
        Utility[] utils = null;
        if (utilityList.size() > 0) {
            utils = new Utility[utilityList.size()];
            Iterator utilIt = utilityList.iterator(); 
            int i = 0;
            while (utilIt.hasNext())
                utils[i++] = (SimpleUtility)utilIt.next();
        }

        return utils;
    }

    /**
     * A key missing from props is stored as an empty string, overwriting any earlier value.
     */
    public void setProperties(Properties props) {
        int i;
        String key, prop;
        
        for (i = 0; i < propertyEditors.length; i++) {
            key = propertyEditors[i].getKey();
            prop = props.getProperty(key, "");
            
            debug.println(3, "{0}: = {1}", key, prop);
            
            properties.setProperty(key, prop);
        }
    }

    /**
     *  Hook for subclasses to check the edited values together. It is
     *  called after every editor has passed its own check, and does
     *  nothing by default.
     * 
     *      @param  eps  the property editors of this module
     * 
     *      @exception  DataNotValidException  if the values are not valid
     *          
     */
    protected void validate(EditableProperty[] eps) throws DataNotValidException {
        // just a stub
    }

    
    /**
     *  This class is the <code>ExtensionModuleConfigurationGUI object</code>
     *  associated with the use of an 
     *  <code>EditableProperty objects[]</code> array.
     *
     */
    class ConfigurationGUI extends ExtensionModuleConfigurationGUI {
        private final SimpleExtension owner;

        public ConfigurationGUI() {
            super(SimpleExtension.this);

            owner = SimpleExtension.this;

            setLayout(new BorderLayout());
        }

        /**
         * Pushes each editor's current value into preferences; values are not validated here, so
         * validateData is expected to run first.
         */
        public void commitProperties() {
            int i;
            
            for (i = 0; i < owner.propertyEditors.length; i++) {
                owner.propertyEditors[i].updatePreferences();
            }
        }

        public void setProperties(Properties props) {
            int i;
            String prop, key;
            
            for (i = 0; i < owner.propertyEditors.length; i++) {
                key = owner.propertyEditors[i].getKey();
                prop = props.getProperty(key, "");
                owner.propertyEditors[i].setValue(prop);
            }
        }

        /**
         * Per-editor checks come first and the first failing editor's component and message are
         * reported; the module-level validate hook only runs if all pass.
         */
        public void validateData() throws DataNotValidException {
            for (int i = 0; i < owner.propertyEditors.length; i++) {
                if (!owner.propertyEditors[i].isValid()) {
                    JComponent comp = owner.propertyEditors[i].getComponent();
                    String msg = owner.propertyEditors[i].getErrorMessage();
                    throw new DataNotValidException(comp, msg);
                }
            }

            owner.validate(owner.propertyEditors);
        }
    }


}
