/*
 * Presents a preference as a group of mutually exclusive radio buttons, one per label, whose
 * action command holds the stored value. The constructor builds the buttons inside a ButtonGroup.
 * createUI stacks them in one column under a border titled with the property name. getValue and
 * setValue translate between the selected button and its value string.
 */
package com.sun.kvem.preferences;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Abstraction of a radio property.
 */

public class RadioProperty extends EditableProperty {
    private JPanel radioPanel;
    private ButtonGroup buttonGroup;

    public RadioProperty(Properties props, String name, String caption,
                         String[] labels, String[] values) {
        super(props, name, caption);
        buttonGroup = new ButtonGroup();

        // Labels and values are paired by index, so values needs at least as many entries as
        // labels.
        for (int i = 0; i < labels.length; i++) {
            JRadioButton button = new JRadioButton();
            button.setActionCommand(values[i]);
            button.setText(labels[i]);
            buttonGroup.add(button);
        }
    }

    public Component createUI() {

        Dimension sep = new Dimension(10, 0);

        radioPanel = new JPanel();
        radioPanel.setLayout(new GridLayout(0, 1));
        radioPanel.setBorder(BorderFactory.createTitledBorder(this.name));
        Enumeration buttons = buttonGroup.getElements();
        while (buttons.hasMoreElements()) {
            JRadioButton button = (JRadioButton)buttons.nextElement();
            radioPanel.add(button);
        }
        return radioPanel;
    }

    public String getValue() {
        // The value is the action command of the selected button, taken from values[i] in the
        // constructor.
        return buttonGroup.getSelection().getActionCommand();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // radioPanel exists only after createUI, so enabling relies on the UI having been built.
        setEnabled(enabled, radioPanel);
    }

    public void setValue(String value) {
        // ButtonGroup ignores setSelected with false, so a value that matches no command leaves
        // the previous button selected. A null value changes nothing.
        if (value != null) {
            Enumeration buttons = buttonGroup.getElements();
            while (buttons.hasMoreElements()) {
                JRadioButton button = (JRadioButton)buttons.nextElement();
                if (button.getActionCommand().equals(value)) {
                    buttonGroup.setSelected(button.getModel(), true);
                } else {
                    buttonGroup.setSelected(button.getModel(), false);
                }
            }
        }
    }

    public void setVisible(boolean visible) {
       radioPanel.setVisible(visible);
    }
}
