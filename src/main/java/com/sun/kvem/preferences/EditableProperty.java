package com.sun.kvem.preferences;

import java.awt.Component;
import java.awt.Container;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Base class for editable properties
 * 
 */
 
public abstract class EditableProperty {

	private String key;
    private Properties preferences;
    private boolean enabled = true;
    protected String name;

    /**
     * Constructs an system preference item.
     *
     * @param preferences key-value mapping that holds this item's prefernece 
     * data
     * @param key used to map the preference value into the preference data
     */
    public EditableProperty(Properties preferences, String name, String key) {
        
        // The preferences map is shared, not copied, so updatePreferences writes straight into the
        // caller's map.
        this.preferences = preferences;
        this.key = key;
        this.name = name;
    }
    
    /**
     * This calls the subclass's createUI. The returned component is added as is.
     */
    public void createComponent(Container container) {
        container.add(createUI());
    }

    /** 
     * Extenders must implement this method to build the user interface
     * that represents their property. 
     *
     * @return the component that represents the user interface
     */
    public abstract Component createUI();
    
    /**
     * Some implementations may provide a single JComponent that can
     * be used for asserting validity through listener callbacks
     * @return null on the base class
     */
    public JComponent getComponent() {
        return null;
    }
    

    /**
     * Returns an appropriate user message regarding the invalidity
     * of this property. This message should be added to the error
     * message list for this enclosing configuration panel.
     */
    public String getErrorMessage() {
        return "";
    }
    

    /**
     * Returns the value for this particular property. 
     */
    public abstract String getValue();

    /**
     * Initializes the property's user interface from the
     * preferences data associated with the data created with
     * this instance. The property must already be associated
     * with preferences data of an existing key-value mapping.
     */
    public void initializeComponent() {
        // A missing key passes null to setValue. Subclasses decide what null means; some leave the
        // UI unchanged.
        setValue(preferences.getProperty(key));
    }    

    /**
     * Determines if the component's value and preference data value are different.
     * Returns true if they are different and false otherwise. This method may
     * be used to save time committing the user-entered value to preference data
     */
    public boolean isDirty() {
        // Dirty means the UI value differs from the stored one. Equal strings or both null count
        // as clean. Stored null with an empty UI string counts as dirty.
        String prefValue = preferences.getProperty(key);
        String value = getValue();
                
        return !((prefValue != null && prefValue.equals(value)) ||
           ( (prefValue == null) && (value == null)));
    }

    /**
     * Returns true if the user interface element for this item is active. An
	 * active component is one that is enabled.
     * 
     * @return true if the component is enabled, false otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }
	
    /**
     * Perform any value checks that may be required for
     * this property. Base class returns true.
     */
    public boolean isValid() {
        return true;
    }


	/** 
	 * Shifts focus to the user interface of the component representing the
	 * preference value. This method does nothing by default.
	 */ 
	public void requestFocus() {}

    /**
     * Enables or disables the user interface component representing the
     * preference value in the user interface
     *
     * @param b the new enabled state of the value
     */
    public void setEnabled(boolean b) {
        this.enabled = b;
    }
	
	/**
	 * Enables or disables all user interface components contained in specified
	 * component
	 *
	 * @param b the new enabled state of all components
	 * @param component the container of other user interface components
	 */
    protected void setEnabled(boolean b, Component component) {
        // This recurses through the whole component tree, so nested children also get the new
        // state, not just the top component.
        component.setEnabled(b);
        if (component instanceof Container) {
            Component[] components = 
                ((Container)component).getComponents();

            for (int i = 0; i < components.length; i++) {
                setEnabled(b, components[i]);
            }
        } 
    }
	
	/**
	 * Sets the value specified by the user interface component that represents
	 * the preference data 
	 * 
	 * @param value a new value
	 */
	public abstract void setValue(String value);
	

    /**
     * Convenience method for handling visible state of UI elements.
     * @param arg {@code true} if the component is visible, {@code false}
     * otherwise
     */
	public abstract void setVisible(boolean arg);


	/**
	 * Updates the item's value if the component value is dirty
	 *
     * @return {@code true} if the value is updated, {@code false} otherwise
	 */ 
    public boolean updatePreferences() {
        // Only a dirty value is written, so an unchanged value never adds a key to the
        // preferences.
        boolean updated = isDirty();
        
        if (updated) {
            // Properties.setProperty cannot store null, so a subclass whose getValue returns null
            // must keep isDirty false.
            preferences.setProperty(key, getValue());
        }
		
        return updated;
    }
    
    /** 
     * Retrieve the Properties object associated with this property
     * @return the Properties object reference
     */
    public Properties getPreferences() {
	return preferences;
    }
    
    public String getKey() {
        return key;
    }
}
