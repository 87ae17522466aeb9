/*
 * Edits a preference as a single-line text field whose column count defaults to 20. createUI
 * builds the field and passes it through insertComponent. getValue, setValue, getComponent and
 * requestFocus all use that field, so they need createUI to have run first.
 */
package com.sun.kvem.preferences;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Abstraction of a String preference.
 */

public class StringProperty  extends CaptionedProperty {
    protected static final int DEFAULT_MAX_CHARS = 20;

    protected JTextField text;
    protected int maxChars;

    public StringProperty(Properties props, String name, String caption) {
        this(props, name, caption, DEFAULT_MAX_CHARS);
    }

    public StringProperty(Properties props, String name, String caption,
			  int maxChars) {
        super(props, name, caption);
	    this.maxChars = maxChars;
    }

    public Component createUI() {
	    text = new JTextField(maxChars);
        return insertComponent(text);
    }

    public JComponent getComponent() {
        return text;
    }

    public String getValue() {
        return text.getText();
    }

    public void requestFocus() {
	    text.requestFocus();
	    // Selecting all the text lets typing replace the old value at once.
	    text.selectAll();
    }

    public void setValue(String value) {
        text.setText(value);
    }

    public void setVisible(boolean visible) {
        text.setVisible(visible);
	    super.setVisible(visible);
    }

}
