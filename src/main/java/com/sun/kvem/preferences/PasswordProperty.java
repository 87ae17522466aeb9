package com.sun.kvem.preferences;

import com.sun.kvem.util.ToolkitResources;

import java.awt.Component;
import java.awt.Font;
import java.util.Properties;

import javax.swing.JPasswordField;
import javax.swing.UIManager;

/**
 *
 * A user interface property that represents a property
 * consisting of a password string. This class overrides
 * the <code>createUI </code> method of {@code StringProperty}
 * to construct a password field rather than a text field
 * to represent the property. The validity of the password
 * is performed by the {@code isValid} method.
 *
 */
public class PasswordProperty extends StringProperty {

/**
 * @param preferences the key-value mapping of keys and
 * values
 * @param caption a label for the property
 * @param key the key for the paired value in the preference
 * data
 */
    public PasswordProperty(Properties preferences, String caption,
            String key) {
        // The default width is 20 characters.
        super(preferences, caption, key, 20);
    }

/**
 * @param preferences the key-value mapping for keys and
 * values
 * @param caption a label for the property
 * @param key the key for the paired value in the preference
 * data
 * @param width the maximum number of characters the field may
 * contain (the maximum password length)
 */
    public PasswordProperty(Properties preferences, String caption,
            String key, int width) {
        super(preferences, caption, key, width);
    }

    /**
     * Creates a user interface that represents the property. The property
     * contains a prompt and a text field. The component serves as the text
     * field for the value of the property.
     *
     * @return a component that represents the property
     */
    public Component createUI() {
        // This reuses the text and maxChars fields inherited from StringProperty, so the inherited
        // methods work on the password field.
        text = new JPasswordField(maxChars);
        // A password field may use a different font by default; this matches it to plain text
        // fields when the look and feel defines one.
        Font f = UIManager.getFont("TextField.font");
        if (f != null) text.setFont(f);
        return insertComponent(text);
    }

    /**
     * Returns a user-friendly error message explaining why the property's value
     * is invalid
     *
     * @return an error message
     */
    public String getErrorMessage() {
        return ToolkitResources.getString("PREFERENCES_PASSWORD_INVALID");
    }

    /**
     * Returns the value of the password entered into the field
     *
     * @return the property value
     */
    public String getValue() {
        // This copies the password into an immutable String.
        return new String(((JPasswordField)text).getPassword());
    }

    /**
     * A valid password exists by default if the property is not enabled.
     * Otherwise returns true if the password is specified and false otherwise.
     *
     * @return true if a valid password is specified, false otherwise
     */
    public boolean isValid() {
        boolean result = true;
        // A disabled field always passes, whatever it contains.
        if (getComponent().isEnabled()) {
                String password = getValue();
                result = (password != null && !password.trim().equals(""));
        }
        return result;
    }
}
