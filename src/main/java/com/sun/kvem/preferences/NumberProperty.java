package com.sun.kvem.preferences;

import com.sun.kvem.util.ToolkitResources;

import java.util.Properties;

/**
 * A property capable of representing a integer value that
 * will fall between specified minimum and maximum integer
 * values. The property model may be edited by the user or
 * through individual or combo box selection editing.
 *
 */

public class NumberProperty extends StringProperty {
    private int minValue;
    private int maxValue;

/**
 * @param preferences the key-value mapping for keys and
 * values
 * @param caption a label for the property
 * @param key the key for the paired value in the preference
 * data
 */
    public NumberProperty(Properties preferences, String caption,
            String key) {
        super(preferences, caption, key);
        minValue = -Integer.MAX_VALUE;
        maxValue = Integer.MIN_VALUE;
    }


/**
 * @param preferences the key-value mapping for keys and
 * values
 * @param caption a label for the property
 * @param key the key for the paired value in the preference
 * data
 * @param width the maximum number of characters the field may
 * contain
 */
    public NumberProperty(Properties preferences, String caption,
            String key, int width) {
        // These bounds make minValue greater than maxValue, so isValid accepts any text when this
        // constructor is used.
        this(preferences, caption, key, width, -Integer.MAX_VALUE,
            Integer.MIN_VALUE);
    }

/**
 * @param preferences the key-value mapping for keys and
 * values
 * @param caption a label for the property
 * @param key the key for the paired value in the preference
 * data
 * @param width the maximum number of characters the field may
 * contain
 * @param minVal the lowest possible number for the property
 * @param maxVal the highest possible number for the property
 */
    public NumberProperty(Properties preferences, String caption,
            String key, int width, int minVal, int maxVal) {
        super(preferences, caption, key, width);
        minValue = minVal;
        maxValue = maxVal;
    }

    /**
     * Returns a user-friendly error message explaining why the property's value
     * is invalid
     *
     * @return an error message
     */
    public String getErrorMessage() {
        return ToolkitResources.format("NUMBER_PROPERTY_ERROR_MSG",
                new String[] {getValue(),
                String.valueOf(minValue), String.valueOf(maxValue)});
    }


/**
 * Determines whether the value in the field is a numeric string
 * that represents an integer between the specified lowest and highest
 * numeric values specified in the constructor. Return true if the string
 * is a number, false otherwise
 *
 * @return true if the string contains an integer value, false otherwise
 */
    public boolean isValid() {
        String value = getValue();
        // Empty input, or bounds with min above max or max equal to Integer.MIN_VALUE, skip the
        // range check and count as valid.
        if (value == null || value.trim().equals("")
                || minValue > maxValue || maxValue == Integer.MIN_VALUE) {
            // Consider this good, because it's not specified.
            return true;
        }

        try {
            // The text is parsed without trimming, and values outside the int range throw and
            // return false.
            int intVal = Integer.parseInt(getValue());
            if (intVal >= minValue && intVal <= maxValue) {
                return true;
            }
        }
        catch (NumberFormatException nfe) {
            return false;
        }
        return false;
     }
}
