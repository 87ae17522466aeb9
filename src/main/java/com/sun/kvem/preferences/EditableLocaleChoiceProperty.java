package com.sun.kvem.preferences;

import com.sun.kvem.util.ToolkitResources;

import java.awt.Component;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JComboBox;

/**
 *
 * A user interface property that allows a user edit
 * a list of locale choices.
 *
 */

public class EditableLocaleChoiceProperty extends CaptionedProperty {
    private JComboBox choice;
    private String[] options;


/**
 * @param preferences the key-value mapping for keys and
 * values
 * @param caption a label for the property
 * @param key the key for the paired value in the preference
 * data
 * @param options the choices the user may choose from
 */
    public EditableLocaleChoiceProperty(Properties preferences, String caption,
            String key, String[] options) {
        // Options are only kept here; the combo box is built from them later in createUI.
        super(preferences, caption, key);
        this.options = options;
    }


/**
 * @param preferences the key-value mapping for keys and
 * values
 *@param caption a label for the property
 * @param key the key for the paired value in the preference
 * data
 * @param options the choices the user may choose from
 * @param width the maximum number of characters the field may
 * contain
 */
    public EditableLocaleChoiceProperty(Properties preferences, String caption,
            String key, String[] options, int width) {
        super(preferences, caption, key, width);
        this.options = options;
    }
    
    /**
     * Validates a EcmaScript Locale Tag
     * <p>ABNF:</p>
     * <code>Language-Tag = lang ["-" Region]
     * <br>lang = ISO 639 2-letter lower case code
     * <br>Region = ISO 3166 2-letter upper case code
     * </code>
     * @param s String to check
     * @return true if s is a proper ISO Locale representation
     */
    public static boolean isValidLocale(String s) {
        // A null string counts as valid. Callers such as isValid replace an empty value before
        // calling.
        if (s == null) return true; // we allow for an empty locale
        char c;
        int len = s.length();
        // Accepted shapes: "ll" (length 2), "ll-RR" or "ll_RR" (length 5), and length 7 or more
        // with a separator at index 5. Lengths 3, 4 and 6 fail.
        if (len < 2) return false;
        // check lang first two lower case letters
        c = s.charAt(0);
        if (c < 'a' || c > 'z') return false;
        c = s.charAt(1);
        if (c < 'a' || c > 'z') return false;
        // For example "en" passes here.
        if (len <=2) return true; // langonly -- pass
        // Region code
        if (len < 5 || len == 6) return false; // wrong length
        // should have a "-" or a "_"
        c = s.charAt(2);
        if (c != '-' && c != '_') return false;
        c = s.charAt(3);
        if (c < 'A' || c > 'Z') return false;
        c = s.charAt(4);
        if (c < 'A' || c > 'Z') return false;
        // Only length 5 reaches this point and returns true, for example "en_US".
        if (len <= 6) return true; // region only -- pass
        // Region code finished -- should see variant
        // really should have a "-" or a "_" here, but ....
        c = s.charAt(5);
        // Only the separator at index 5 is checked. Nothing after it is examined, so "en-US_x"
        // passes.
        if (c != '-' && c != '_') return false;

        return true;
    }

    /**
     * Creates a user interface for the property. The UI includes a prompt and a
     * dropdown choice list of preference values. The dropdown is
     * constructed from the values specified to the component.
     */
    public Component createUI() {
        // This field is set only here, so getValue, setValue and setVisible need createUI to have
        // run first.
        choice = new JComboBox(options);
        // Editable, so the user can type a locale that is not in the options list.
        choice.setEditable(true);
        return insertComponent(choice);
    }

    /**
     * Returns a user-friendly error message explaining why the property's value
     * is invalid
     *
     * @return an error message
     */
    public String getErrorMessage() {
        return ToolkitResources.getString(
                "MIA.LOCALE_INVALID_ERROR_MESSAGE");
    }

    /**
     * Returns the value that the has been set or entered.
     *
     * @return a value appropriate for the component's dropdown
     */
    public String getValue() {
        // With an editable box, the selected item may be typed text rather than one of the
        // options.
        return choice.getSelectedItem().toString();
    }

    /**
     * Returns true if the locale is well formed, false otherwise. If
     * the locale is not specified, the default locale is checked
     * instead.
     *
     * @return true if the property is valid
     */
    public boolean isValid() {
        String s = getValue();
        if (s == null || s.length() == 0) {
            Locale l = Locale.getDefault();
            if (l == null) {
                s = "en";
            }
            else {
                // Locale.toString uses "_", for example "en_US", which becomes "en-US" before the
                // check. Both separators are accepted either way.
                s = l.toString().replace('_','-');
            }
        }
        return isValidLocale(s);
    }

    /**
     * Sets the value of the dropdown choice list
     *
     * @param locale a user preference value; null leaves the
     * selection unchanged
     */
    public void setValue(String locale) {
        if (locale != null) {
            choice.setSelectedItem(locale);
        }
    }


    public void setVisible(boolean arg) {
        // first descendant UI elements
        // then parent
        choice.setVisible(arg);
        // The child is shown or hidden before the captioned parent.
        super.setVisible(arg);
    }
}
