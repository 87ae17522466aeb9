package com.sun.kvem.preferences;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;

/**
 * A boolean (check box) property.
 */

public class BooleanProperty
    extends EditableProperty
{
    private Vector disableDependentList = new Vector();

    private JCheckBox checkBox;

    /**
     * Create a boolean (yes/no) preference.
     * @param _preferences Reference to the preferences Hashtable
     * @param _name Name of the property, which will be shown in the GUI
     * @param _key Reference to the key, which is used to store the property
     */
    public BooleanProperty(Properties _preferences, String _name, String _key) {
	super(_preferences, _name, _key);
	this.checkBox = new JCheckBox(_name);
	this.checkBox.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Every click re-applies the enabled state of the dependents, so they follow the check
		    // box immediately.
		    updateDisableDependedList();
		}
	    });
    }

    /**
     * Update the status (enabled/disabled) of the dependent components
     */
    private void updateDisableDependedList() {
        Enumeration items = disableDependentList.elements();

        while (items.hasMoreElements()) {
            Object item = items.nextElement();

            // A dependent is enabled only when this box is both enabled and selected, so disabling
            // the parent also disables everything under it.
            if (item instanceof EditableProperty) {
                ((EditableProperty) item).setEnabled(checkBox.isEnabled() && checkBox.isSelected());
            } else if (item instanceof java.awt.Component) {
                ((java.awt.Component) item).setEnabled(checkBox.isEnabled() && checkBox.isSelected());
            }
        }
    }

    public void addActionListener(ActionListener listener) {
	checkBox.addActionListener(listener);
    }

    /**
     * Add a component that depends on enablement and disablement of this
     * Property
     * @param n the preference to add
     */
    public void addDisableDependent(EditableProperty n) {
        disableDependentList.addElement(n);
        // On registration only the selection is checked, not whether this box is enabled; that is
        // applied at the next update.
        n.setEnabled(checkBox.isSelected());
    }

    /**
     * Add a component that depends on enablement and disablement of this
     * Property
     * @param n the preference to add
     */
    public void addDisableDependent(java.awt.Component n) {
        disableDependentList.addElement(n);
        n.setEnabled(checkBox.isSelected());
    }

    /**
     * Creates a UI panel for the Property.
     * @return an boolean selecting panel
     */
    public Component createUI() {
	Box pnlBox = Box.createHorizontalBox();
        pnlBox.add(Box.createRigidArea(new Dimension(5, 0)));
	pnlBox.add(checkBox);
	pnlBox.add(Box.createHorizontalGlue());

        checkBox.setEnabled(isEnabled());
        pnlBox.setEnabled(isEnabled());

	return pnlBox;
    }

    public boolean getBoolean() {
	return checkBox.isSelected();
    }
    
    /**
     * Return the value of the property
     * @return String containing the value of the property
     */
    public String getValue() {
	return String.valueOf(checkBox.isSelected());
    }

    /**
     * Remove the generic ActionListener.
     */
    public void removeActionListener(ActionListener listener) {
	checkBox.removeActionListener(listener);
    }

    /**
     * Disable/enable the property
     * @param enable if true enable the property
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        checkBox.setEnabled(enable);
        updateDisableDependedList();
    }

    /**
     * Updates the value of the property
     */
    public void setValue(String newValue) {
        // Any value other than "true" (ignoring case), including null, clears the box.
        Boolean bool = Boolean.valueOf(newValue);
        checkBox.setSelected(bool.booleanValue());
        updateDisableDependedList();
    }

    public void setVisible(boolean _visible) {
	checkBox.setVisible(_visible);
    }
}
