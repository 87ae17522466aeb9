package com.sun.kvem.extension;

import com.sun.kvem.extension.modules.Utility;

import java.util.Properties;

/**
 * Base class for extension modules.
 */
public abstract class ExtensionModule {
    private final ExtensionModuleManager manager;

    /** 
     * Constructs an <code>ExtensionModule</code>.
     * 
     * @param mgr		the manager of the extension
     */
    public ExtensionModule(ExtensionModuleManager mgr) {
        // The manager is fixed for the module's lifetime and given to subclasses through
        // getManager.
        this.manager = mgr;
    }

    /**
     * Used by an extension to call a registered utility.  
     * 
     * @param name name of utility to call
     */
    public abstract void callUtility(String name);

    /**
     * Returns a configuration panel for the extension. 
     * 
     * @return a <code>JPanel</code> that configures the extension.
     */
    public abstract ExtensionModuleConfigurationGUI getConfigurationGUI();

    /**
     * Returns a description of the extension.
     * @return String - The extension description
     */
    public abstract String getDescription();

    /**
     * Returns the extension's label.
     * 
     * @return a label identifying the extension module.
     */
    public abstract String getLabel();

    /**
     * Returns the extension's manager.
     * 
     * @return the <code>ExtensionModuleManager</code> for the extension.
     */
    protected ExtensionModuleManager getManager() {
        return manager;
    }

    /**
     * Returns the extension's mnemonic.
     * 
     * @return the extension's mnemonic
     */
    public abstract int getMnemonic();

    /**
     * Returns the extension's name.
     *  
     * @return name of the extension
     */
    public abstract String getName();

    /**
     * Returns the properties for the extension.
     * 
     * @param p	the <code>Properties</code> object
     */
    public abstract void getProperties(Properties p);

    /**
     * Returns a list of tools added by extension
     * @return An array of utilities (<code>Utility[]</code>), possibly empty
     */
    public abstract Utility[] getUtilities();

    /**
     * Sets the properties of an extension.
     * 
     * @param p properties of extension
     */
    public abstract void setProperties(Properties p);

}
