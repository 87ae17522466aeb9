/*
 * Fills vertical space in a preferences layout. It stores no property, creates a fixed-height
 * strut, and returns false from updatePreferences, so it reports no update.
 */
package com.sun.kvem.preferences;

import java.awt.Component;

import javax.swing.Box;

/**
 * Spacer class.
 *
 */

public class Spacer extends EditableProperty {
    private int height;

    public Spacer(int ht) {
        super(null, null, null);
        height = ht;
    }

    public Component createUI() {
        return Box.createVerticalStrut(height);
    }

    public String getValue() {
    	return null;
    }

    public void initializeComponent() {}

    public void setValue(String value) {}

    public void setVisible(boolean visible) {}

    public boolean updatePreferences() {
        return false;
    }
}
