package com.sun.kvem.preferences;

import com.sun.kvem.util.ActionReflector;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Property representing the preference of a file pathname. The filename
 * string may be chosen using a file dialog or may be edited in a text field
 */

public class FileProperty extends CaptionedProperty {
    private Container container;
    private JTextField text;
    private JButton button;
    /**
     * The chooser is supplied by the caller and may be shared with other properties. Its current
     * selection is overwritten on every browse.
     */
    private final JFileChooser chooser;
    
    private static final int FIELD_WIDTH = 20;
	
    public FileProperty(Properties preferences, String caption,
            String key, JFileChooser fileDialog) {
        super(preferences, caption, key);
        chooser = fileDialog;

    }
 
    /**
     * Called by the file browse button when it is pushed.
     * Shows the file browse dialog and sets the text value
     * to the new, user-selected value.
     */
    public void browse() {
	// The dialog opens at the current text. An empty field gives a relative empty path.
	chooser.setSelectedFile(new File(text.getText()));
        // A null approve text lets the chooser keep its default button label. Cancelling leaves
        // the field unchanged.
        if (chooser.showDialog(container, null) == JFileChooser.APPROVE_OPTION) {
            text.setText(chooser.getSelectedFile().toString());
        }
    }


    /**
     * Constructs a user interface that represents the preference user interface
     * that contains a text field and a dialog button. The dialog button is
     * used for browsing to files.
     *
     * @return the component that represents the user interface
     */
    public Component createUI() {
        container = Box.createHorizontalBox();
        text = new JTextField(FIELD_WIDTH);
     
        container.add(text);

        button = new JButton(ToolkitResources.getString("BROWSE"));
        button.setActionCommand("browse");
        // ActionReflector is given this object and the "browse" command; renaming browse() would
        // need the command string changed to match.
        button.addActionListener(new ActionReflector(this));
        container.add(button);

        // container is kept so setVisible and the dialog parent can use it later. This method must
        // run first.
        return insertComponent(container);
    }

    public JComponent getComponent() {
	return text;
    }
	
    /**
     * Returns the value in the file text field. The value is prospectively
     * a valid file system pathname
     *
     * @return the value of the file
     */
    public String getValue() {
        return text.getText();
    }
	
	/**
	 * Shifts the focus to the text field and selects the field's value
	 * to allow faster text entry
	 */
	public void requestFocus() {
		text.requestFocus();		
		text.selectAll();
	}

    /**
     * Sets the text field's value to the string specified.
     *
     * @param arg the value of the property
     */
    public void setValue(String arg) {
        // A null value from a missing preference key is passed straight to the text field.
        text.setText(arg);
    }
    
    public void setVisible(boolean arg) {
    	// first descendant UI elements
    	// then parent
        container.setVisible(arg);
        // The box is toggled before the captioned parent.
        super.setVisible(arg);
    }
    
}
