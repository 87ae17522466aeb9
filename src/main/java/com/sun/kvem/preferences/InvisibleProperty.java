package com.sun.kvem.preferences;

import java.awt.Component;
import java.util.Properties;

/**
 * A property class that has no user interface and no name, but serves as
 * a way to keep track of non-visual preference properties.
 * This class obsoletes all of the EditableProperty Class methods;
 * therefore they should not be called, but are never invoked
 * by the current implementation of PreferenceComponent framework.
 */

public class InvisibleProperty extends EditableProperty {


    /**
     * @param  preferences the key-value mapping for keys and values
     * @param  key the key for a value in the preference data
     */
    public InvisibleProperty(Properties preferences, String key) {
        // The null name means there is no caption or display name.
        super(preferences, null, key);
    }


    /**
     * no-op for this class
     * @return null
     */
    public Component createUI() {
        return null;
    }

    /**
     * There is no user interface holding a value
     * @return null
     */
    public String getValue() {
        return null;
    }

    /**
     * always false. used to determine whether to update the
     * property container
     * @return false
     */
    public boolean isDirty() {
        // Always clean, so updatePreferences never writes this key and the stored value is kept
        // unchanged.
        return false;
    }

    public void setValue(String value) {
        // No display, so nothing to set.
    }

    public void setVisible(boolean arg) {
        // No display, so nothing to show or hide.
    }
}
