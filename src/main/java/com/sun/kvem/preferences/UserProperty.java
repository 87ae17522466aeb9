/*
 * Edits a text preference that must not be blank while its field is enabled.
 */
package com.sun.kvem.preferences;

import com.sun.kvem.util.ToolkitResources;

import java.util.Properties;

/**
 * Abstraction of a user preference.
 */

public class UserProperty  extends StringProperty {

    public UserProperty (Properties props, String name, String caption) {
        super(props, name, caption, DEFAULT_MAX_CHARS);
    }

    public UserProperty (Properties props, String name,
			 String caption, int maxChars) {
        super(props, name, caption, maxChars);
    }

    public String getErrorMessage() {
	return ToolkitResources.getString("PREFERENCES_USER_INVALID");
    }

    public boolean isValid() {
        boolean result = true;

        // A disabled field always passes, so blank text is accepted when the control is disabled.
        // Whitespace-only input counts as blank.
        if (getComponent().isEnabled()) {
            String value = getValue();
            if (value == null || value.trim().equals("")) {
                result = false;
            }
        }
        return result;
    }
}
