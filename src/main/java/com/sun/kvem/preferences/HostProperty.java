package com.sun.kvem.preferences;

import com.sun.kvem.util.InetUtils;
import com.sun.kvem.util.ToolkitResources;

import java.util.Properties;

/**
 * A user interface property that allows a user to specify
 * a host name.
 *
 */

public class HostProperty extends StringProperty {

/**
 * @param preferences the key-value mapping for keys and
 * values
 * @param caption a label for the property
 * @param key the key for the paired value in the preference
 * data
 */
    public HostProperty(Properties preferences, String caption,
            String key) {
        super(preferences, caption, key);
    }

    /**
     * Returns a user-friendly error message explaining why the property's value
     * is invalid
     *
     * @return an error message
     */
    public String getErrorMessage() {
        // The message includes the rejected host name as the user typed it.
        return ToolkitResources.format("PREFERENCES_HOST_INVALID", getValue());
    }

    /**
     * Returns true if the host name is well formed, false otherwise. A
     * properly formed host name complies with the RFC 1123 specification.
     * If the host name property string is not specified, it is considered
     * valid
     *
     * @return true if the property is valid
     */
    public boolean isValid() {
        // The value is trimmed before checking, so a field of only spaces counts as valid.
        String hostName = getValue().trim();
        return (hostName.length() == 0 || InetUtils.isValidHostName(hostName));
    }
}
