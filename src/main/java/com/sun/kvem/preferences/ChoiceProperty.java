/*
 * Edits a property by picking one of a set of strings in a combo box shown under a caption. The
 * combo box exists only after createUI, so reading or setting the value and adding listeners
 * depend on that call.
 */
package com.sun.kvem.preferences;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JComboBox;

/**
 * A property chosen from a list of options.
 */

public class ChoiceProperty
    extends CaptionedProperty {
    /**
     * Used each time createUI builds a new combo box; updateItems does not change this array.
     */
    private String[] options;
    private JComboBox choice;
    
    public ChoiceProperty(Properties _preferences, String _name, String _key, String[] _options) {
	super(_preferences, _name, _key);
        options = _options;
    }

    public ChoiceProperty(Properties _preferences, String _name, String _key, String[] _options, int _orientation) {
	super(_preferences, _name, _key, _orientation);
        options = _options;
    }

    /**
     * Before createUI the listener is dropped without notice, so register it afterwards.
     */
    public void addItemListener(ItemListener listener) {
        if (choice != null) {
            choice.addItemListener(listener);
        }
    }

    /**
     * Creates a UI panel for the Property.
     */
    public Component createUI() {
        choice = new JComboBox(options);
        return insertComponent(choice);
    }
    
    /**
     * Requires createUI to have run; the selected option is returned as its string.
     */
    public String getValue() {
        return choice.getSelectedItem().toString();
    }

    public void setValue(String value) {
        if (value != null) {
            // A value not among the options leaves the selection unchanged, since the combo box is
            // not editable.
            choice.setSelectedItem(value);
        }
    }

    public void setVisible(boolean _visible) {
        choice.setVisible(_visible);
        super.setVisible(_visible);
    }

    /**
     * Replaces the shown entries in place; a null array or a call before createUI does nothing.
     */
    public void updateItems(String[] _options) {
        if (choice != null && _options != null) {
            choice.removeAllItems();
            for (int i = 0; i < _options.length; i++) {
                choice.addItem(_options[i]);
            }
        }
    }

}
