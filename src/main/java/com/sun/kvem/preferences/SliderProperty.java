/*
 * Edits an integer preference with a JSlider followed by a label. A change listener rebuilds the
 * label on every move by formatting labelText, the property key, with the current value as
 * argument {0}, and mirrors the value in the tooltip. getValue and setValue convert between the
 * slider's int and the stored string.
 */
package com.sun.kvem.preferences;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Abstraction of a slider property.
 */

public class SliderProperty extends EditableProperty {

    private JSlider slider;
    private JLabel label;
    private String labelText;

    public SliderProperty(Properties props, String key, String caption) {
	super(props, key, caption);
	slider = new JSlider();

	labelText = key;
	label = new JLabel(labelText, SwingConstants.LEFT);
	FontMetrics metrics = label.getFontMetrics(label.getFont());
	// The preferred width reserves the key text plus two extra characters.
	label.setPreferredSize(new Dimension( metrics.stringWidth(labelText + "00"),
					      metrics.getHeight()));

	label.setLabelFor(slider);
	slider.addChangeListener(
	    new ChangeListener() {
		    // A single argument array is reused for every event instead of being allocated each
		    // time.
		    private Object[] valArray = new Object[1];
		    public void stateChanged(ChangeEvent evt) {
			String value = getValue();
			valArray[0] = value;
			// Example: a key of "Volume {0}" at slider value 40 shows "Volume 40"; a key with no
			// {0} is shown unchanged.
			label.setText(MessageFormat.format(labelText, valArray));
			slider.setToolTipText(value);
		    }
	    });
    }

    public Component createUI() {
	Box sliderBox = Box.createHorizontalBox();
	sliderBox.add(Box.createRigidArea(new Dimension(5, 0)));
	sliderBox.add(slider);
	sliderBox.add(Box.createHorizontalStrut(10));
	sliderBox.add(label);
	sliderBox.add(Box.createHorizontalGlue());
	return sliderBox;
    }

    public JComponent getComponent() {
	return slider;
    }

    public String getValue() {
	return String.valueOf(slider.getValue());
    }

    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	slider.setEnabled(enabled);
	label.setEnabled(enabled);
    }

    public void setValue(String value) {
        try {
            // The default JSlider range is 0 to 100, and its model clamps values outside it. A
            // null or non-numeric value falls back to 0.
            slider.setValue(Integer.parseInt(value));
	    slider.setToolTipText(value);
        } catch (NumberFormatException nfe) {
            slider.setValue(0);
        }
    }

    public void setVisible(boolean visible) {
	slider.setVisible(visible);
    }
}
