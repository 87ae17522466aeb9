package com.sun.kvem.preferences;

import com.sun.kvem.util.ToolkitResources;

import java.util.Properties;

/**
 * Property class which permits only simple phone numbers such as
 * those used for SMS and Common PushRegistry.
 *
 */

public class SimplePhoneNumberProperty extends StringProperty {
    public SimplePhoneNumberProperty(Properties props, String name,
				  String caption, int maxChars) {
	super(props, name, caption, maxChars);
    }

    public SimplePhoneNumberProperty(Properties props, String name,
				  String caption) {
	super(props, name, caption);
    }

    public String getErrorMessage() {
	return ToolkitResources.format("WMA_EXT_PHONE_NUMBER_ERROR_MESSAGE",
				       getValue());
    }

    /**
     * Is this field a valid phone number.
     *
     * @return <b>true</b> if the field is a valid phone number
     */
    public boolean isValid() {
	// Empty or blank input counts as valid, since the field is optional.
	String value = getValue();

	if (value == null || value.trim().equals("")) {
	    return true;
	}

	// One leading plus sign is allowed. The digits must then fit in a signed long, and a further
	// minus sign is rejected as negative.
	if (value.charAt(0) == '+') {
	    value = value.substring(1);
	}

	try {
	    if (Long.parseLong(value) < 0) {
		return false;
	    }
	} catch (NumberFormatException nfe) {
	    return false;
	}

	return true;
    }
}
