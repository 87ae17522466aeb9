/*
 * Describes a numeric preference that accepts port numbers. It passes a five-character field width
 * and the range 1 to 65535 to NumberProperty, and reports a localized error naming the rejected
 * value.
 */
package com.sun.kvem.preferences;

import com.sun.kvem.util.ToolkitResources;

import java.util.Properties;

/**
 * Internet port preference.
 */

public class PortProperty extends NumberProperty {
    private final static int CHARS_WIDTH = 5;
    private final static int MIN_VALUE = 1;
    private final static int MAX_VALUE = 65535;

    public PortProperty(Properties props, String name, String caption) {
	super(props, name, caption, CHARS_WIDTH, MIN_VALUE, MAX_VALUE);
    }

    public String getErrorMessage() {
	return ToolkitResources.format("PREFERENCES_PORT_INVALID",
				       getValue());
    }
}
