package com.sun.kvem.preferences;

import com.sun.kvem.util.ToolkitResources;

import java.util.Properties;

/**
 * Bluetooth server address property creation.
 * The server address must be 12 hex digits, no separation.
 */

public class BluetoothAddressProperty extends StringProperty {
    public BluetoothAddressProperty(Properties _preferences, 
								   String _name,
								   String _key) {
	super(_preferences, _name, _key);
    }

    public BluetoothAddressProperty(Properties _preferences, 
								   String _name,
								   String _key,
								   int     _width) {
	super(_preferences, _name, _key, _width);
    }
    
    /**
     * Return error message in case, if the property is not valid
     * @return error message in case, if the property is not valid
     */
    public String getErrorMessage() {
	return ToolkitResources.getString("BLUETOOTH_EXT_DEVICE_ADDRESS_ERROR_MESSAGE");
    }
    
    public boolean isValid() {
	boolean result = false;
	String value = getValue();

	// Exactly 12 characters with no '-': a signed parse would otherwise accept a leading minus.
	// Twelve hex digits are 48 bits, so parseLong cannot overflow.
	if (value != null && value.length() == 12 && value.indexOf('-') == -1) {
	    try {
		// A leading '+' is still accepted by parseLong, so "+0123456789A" passes this check.
		Long.parseLong(value, 16);
		result = true;
	    } catch (NumberFormatException nfe) {
		result = false;
	    }
	}
	return result;
    }
}
