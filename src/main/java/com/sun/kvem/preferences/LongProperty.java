package com.sun.kvem.preferences;

import java.util.Properties;

/**
 * A property capable of representing a long integer value that
 * will fall between specified minimum and maximum integer
 * values. The property model may be edited by the user or
 * through individual or combo box selection editing.
 *
 */

public class LongProperty extends StringProperty {
    private long minValue;
    private long maxValue;
    
/**
 * @param preferences the key-value mapping for keys and
 * values
 * @param caption a label for the property
 * @param key the key for the paired value in the preference
 * data
 */
    public LongProperty(Properties preferences, String caption,
            String key) {
        super(preferences, caption, key);
        minValue = -Long.MAX_VALUE;
        maxValue = Long.MIN_VALUE;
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
    public LongProperty(Properties preferences, String caption,
            String key, int width) {
        // These bounds make minValue greater than maxValue, so isValid accepts any text when this
        // constructor is used.
        this(preferences, caption, key, width, -Long.MAX_VALUE,
            Long.MIN_VALUE);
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
    public LongProperty(Properties preferences, String caption,
            String key, int width, long minVal, long maxVal) {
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
        return "Value is not a number between " + minValue + " and " + maxValue;
    }

/**
 * Determines whether the value in the field is a numeric string
 * that represents a long between the specified lowest and highest
 * numeric values specified in the constructor. Return true if the string
 * is a number, false otherwise
 *
 * @return true if the string contains a long value, false otherwise
 */
    public boolean isValid() {
        String value = getValue();
        // Empty input, or bounds with min above max or max equal to Long.MIN_VALUE, skip the range
        // check and count as valid.
        if (value == null || value.trim().equals("")
                || minValue > maxValue || maxValue == Long.MIN_VALUE) {
            // Consider this good, because it's not specified.
            return true;
        }

        try {
            // The text is parsed without trimming, so " 5" fails while "" was accepted above.
            long longVal = Long.parseLong(getValue());
            if (longVal >= minValue && longVal <= maxValue) {
                return true;
            }
        }
        catch (NumberFormatException nfe) {
            return false;
        }
        return false;
     }
}
