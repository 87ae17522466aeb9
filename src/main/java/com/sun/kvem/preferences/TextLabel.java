/*
 * Shows fixed text in a preferences layout. It holds no property, returns null as its value,
 * ignores setValue and reports no update, while setVisible still shows or hides the label.
 */
package com.sun.kvem.preferences;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * TextLabel
 *
 */

public class TextLabel extends EditableProperty {
    private JLabel label;

    public TextLabel(String text) {
        super(null, null, null);
        label = new JLabel(text);
    }

    public Component createUI() {
        return label;
    }

    public String getValue() {
    	return null;
    }

    public void initializeComponent() {}

    public void setValue(String value) {}

    public void setVisible(boolean visible) {
        label.setVisible(visible);
    }

    public boolean updatePreferences() {
        return false;
    }
}
