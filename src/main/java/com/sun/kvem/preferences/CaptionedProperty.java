/*
 * Lays out an editor component beside or above a caption label built from the property name,
 * inside one Box whose direction follows the chosen orientation. Subclasses build their control
 * and pass it to insertComponent, which returns the Box to place in the dialog. Enabling and
 * visibility then act on that Box.
 */
package com.sun.kvem.preferences;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The base class for editable properties shown with a caption label.
 */

public abstract class CaptionedProperty
    extends EditableProperty
    implements SwingConstants
{
    /**
     * Holds the caption and the editor; it is created in the constructor and refilled on every
     * insertComponent call.
     */
    private Box box;
    int orientation;
    

    /**
     * Defaults to a caption on the left, in a horizontal box.
     */
    public CaptionedProperty(Properties _preferences, String _name, String _key) {
	super(_preferences, _name, _key);
        box = Box.createHorizontalBox();
        orientation = SwingConstants.LEFT;
    }

    public CaptionedProperty(Properties _preferences, String _name, String _key, int _orientation) {
	super(_preferences, _name, _key);
        // LEFT and RIGHT put caption and editor side by side, while TOP and BOTTOM stack them
        // vertically; any other value, such as CENTER, throws.
        switch (_orientation) {
          case SwingConstants.LEFT:
          case SwingConstants.RIGHT:
            box = Box.createHorizontalBox();
            break;
          case SwingConstants.TOP:
          case SwingConstants.BOTTOM:
            box = Box.createVerticalBox();
            break;
          default:
            throw new IllegalArgumentException("Wrong Orientation");
        }
        orientation = _orientation;
    }

    protected Component insertComponent(Component component) {
        // Clearing first lets a subclass call this again without the old caption or editor staying
        // in the box.
        box.removeAll();
        // A leading caption gets a colon, so name "Port" with LEFT shows "Port:" before the field,
        // while with RIGHT it shows "Port" after it; a null name gives the bare component.
        if (orientation == SwingConstants.LEFT || orientation == SwingConstants.TOP) {
            if (name != null) {
                JLabel label = new JLabel(name + ":");
                box.add(label);
                box.add(Box.createRigidArea(new Dimension(4, 0)));
                label.setLabelFor(component);
            }
            box.add(component);
          
        } else {
            box.add(component);
            if (name != null) {
                box.add(Box.createRigidArea(new Dimension(4, 0)));
                JLabel label = new JLabel(name);
                box.add(label);
                label.setLabelFor(component);
            }

        }
	box.add(Box.createHorizontalGlue());

        // Applies the current enabled state to the freshly built box, so a property disabled
        // before its UI existed still shows as disabled.
        setEnabled(isEnabled(), box);
        return box;
    }
    
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        setEnabled(enable, box);
    }

    public void setVisible(boolean _visible) {
        box.setVisible(_visible);
    }

}
