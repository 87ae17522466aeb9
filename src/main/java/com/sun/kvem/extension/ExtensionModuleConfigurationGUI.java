package com.sun.kvem.extension;

import java.util.Properties;

import javax.swing.JPanel;

/**
 * Base class for configuration panel for ExtensionModule
 */
public abstract class ExtensionModuleConfigurationGUI extends JPanel {
    private final ExtensionModule module;

    /** 
     * Constructs an <code>ExtensionModuleConfigurationGUI</code>.
     * 
     * @param module takes an input parameter <code>ExtensionModule</code>.
     */
    protected ExtensionModuleConfigurationGUI(ExtensionModule module) {
        this.module = module;
    }

    /**
     * Commits the extension's properties.
     */
    public abstract void commitProperties();

    /**
     * Returns the extension's module.
     * 
     * @return the <code>ExtensionModule</code> associated with the panel.
     */
    protected ExtensionModule getModule() {
        return module;
    }

    /**
     * Sets the properties of the extension.
     * @param props The proposed properties
     */
    public abstract void setProperties(Properties props);

    /**
     * Checks that the data is valid.
     * @throws DataNotValidException Throws this exception if the data is invalid
     */
    public abstract void validateData() throws DataNotValidException;

}
