/*
 * Modal dialog built on a JOptionPane that asks the user to pick an option, choose an item from a
 * combo box, or type text (masked if asked), and keeps the answer in a field that getInputValue
 * reads after the dialog hides. Each constructor builds the pane's message array and buttons and
 * makes the pane the content. It then installs a window listener that turns the close box into a
 * CLOSED_OPTION value, and a property listener that records the answer and hides the dialog.
 * Because the dialog is modal, a caller's setVisible(true) returns only once a listener calls
 * setVisible(false), after which getInputValue holds the result.
 */
package com.sun.kvem.security;

import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SmartInputDialog extends JDialog {

    /**
     * Answer read by getInputValue; stays null until a listener sets it, and the combo and text
     * constructors set it back to null on Cancel or close.
     */
    private String input = null;
    private JOptionPane optionPane;

    /**
     * Builds a plain choice dialog whose buttons are the caller's options, the first being the
     * default; optionsArray needs at least two String entries, since the listener casts and
     * compares both the first and the second.
     */
    public SmartInputDialog(Frame parent, String title,
            String msg, Object[] optionsArray) {

        super(parent, true);
        setTitle(title);

        Object[] array = { msg };

        optionPane = new JOptionPane(array,
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                null,
                optionsArray,
                optionsArray[0]);
        setContentPane(optionPane);
        WindowUtils.center(this, parent);

        // The window's own close does nothing, so closing goes through the pane instead: the
        // listener below sets an Integer CLOSED_OPTION value, which matches no String option and
        // so lands in the property listener's else branch.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                optionPane.setValue(new Integer(
                        JOptionPane.CLOSED_OPTION));
            }
        });

        // Register an event handler that stores the chosen option.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();

                // Reacts only to value changes of this pane while it is shown; other properties,
                // and events after the dialog is hidden, are ignored.
                if (isVisible()
                        && (e.getSource() == optionPane)
                        && (prop.equals(JOptionPane.VALUE_PROPERTY)
                        || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {

                    Object value = optionPane.getValue();

                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        //ignore reset
                        return;
                    }

                    // Reset the JOptionPane's value.
                    // If you don't do this, then if the user
                    // presses the same button next time, no
                    // property change event will be fired.
                    optionPane.setValue(
                            JOptionPane.UNINITIALIZED_VALUE);

                    // A button press makes the pane's value the option object itself, so equals
                    // against the Strings identifies it; for options {"Yes", "No"}, pressing No
                    // stores "No".
                    if (value.equals((String)optionsArray[0])
                            || value.equals((String)optionsArray[1])) {
                        input = (String)value;

                        //we're done; dismiss the dialog
                        setVisible(false);
                    } else { // user closed dialog
                        // Closing the window stores the four-character String "null", not a null
                        // reference, so callers of this constructor must compare text.
                        input = "null";
                        setVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Builds a selection dialog with the label above a combo box of the choices, and OK and Cancel
     * buttons taken from ToolkitResources.
     */
    public SmartInputDialog(Frame parent, String title, String label, String[] choices) {

        super(parent, true);
        setTitle(title);

        JComboBox cmbbx = new JComboBox(choices);

        Object array[] = { label, cmbbx };

        Object options[] = { ToolkitResources.getString("OK"), ToolkitResources.getString("CANCEL") };

        optionPane = new JOptionPane(array,
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                null,
                options,
                options[0]);
        setContentPane(optionPane);
        WindowUtils.center(this, parent);

        // As in the first constructor, closing the window becomes a CLOSED_OPTION value, which the
        // listener handles like Cancel.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                optionPane.setValue(new Integer(
                        JOptionPane.CLOSED_OPTION));
            }
        });

        // Register an event handler that takes the selected item when OK is chosen.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();

                if (isVisible()
                        && (e.getSource() == optionPane)
                        && (prop.equals(JOptionPane.VALUE_PROPERTY)
                        || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {

                    Object value = optionPane.getValue();

                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        //ignore reset
                        return;
                    }

                    // Reset the JOptionPane's value.
                    // If you don't do this, then if the user
                    // presses the same button next time, no
                    // property change event will be fired.
                    optionPane.setValue(
                            JOptionPane.UNINITIALIZED_VALUE);

                    // OK stores the selected item; if it is blank after trimming, the dialog stays
                    // open with input holding that blank text, so only a non-blank choice, Cancel
                    // or close ends it.
                    if (value.equals((String)options[0])) {
                        input = (String)cmbbx.getSelectedItem();
                        if (!input.trim().equals("")) {
                            setVisible(false);
                        }
                    } else { // user closed dialog or clicked cancel
                        input = null;
                        setVisible(false);
                    }
                }
            }
        });

    }

    /**
     * Text dialog with an empty field and OK and Cancel buttons; flag true masks the typed
     * characters.
     */
    public SmartInputDialog(Frame parent, boolean flag, String title, String prompt) {
        this(parent, flag, title, prompt, null, new Object[]{ToolkitResources.getString("OK"),
                    ToolkitResources.getString("CANCEL")});
    }

    /**
     * Same as the previous constructor, but the field starts with the given text.
     */
    public SmartInputDialog(Frame parent, boolean flag, String title, String prompt, String input) {
        this(parent, flag, title, prompt, input, new Object[]{ToolkitResources.getString("OK"),
                    ToolkitResources.getString("CANCEL")});
    }

    /**
     * flag picks a JPasswordField, which masks input, or a JTextField, both 10 columns wide;
     * optArray supplies the buttons, and its first entry acts as OK and is the default.
     */
    public SmartInputDialog(Frame parent, boolean flag, String title, String prompt, String initialText,
            Object[] optArray) {

        super(parent, true);
        setTitle(title);

        JTextField passwordField;
        if (flag) {
            passwordField = new JPasswordField(initialText, 10);
        } else {
            passwordField = new JTextField(initialText, 10);
        }
        Object array[] = {prompt, passwordField};
        Object options[] = optArray;

        optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                null,
                options,
                options[0]);
        setContentPane(optionPane);
        WindowUtils.center(this, parent);

        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                optionPane.setValue(new Integer(
                        JOptionPane.CLOSED_OPTION));
            }
        });

        // Pressing Enter in the field sets the pane's value to the first option, so it follows the
        // same listener path as clicking that button.
        passwordField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                optionPane.setValue((String)options[0]);
            }
        });

        // Register an event handler that takes the field's text when OK is chosen.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();

                if (isVisible()
                        && (e.getSource() == optionPane)
                        && (prop.equals(JOptionPane.VALUE_PROPERTY)
                        || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {

                    Object value = optionPane.getValue();

                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        //ignore reset
                        return;
                    }

                    // Reset the JOptionPane's value.
                    // If you don't do this, then if the user
                    // presses the same button next time, no
                    // property change event will be fired.
                    optionPane.setValue(
                            JOptionPane.UNINITIALIZED_VALUE);

                    // The first option takes the field text; a blank or all-space entry keeps the
                    // dialog open, while any other button or closing the window clears input to
                    // null.
                    if (value.equals((String)options[0])) {
                        input = passwordField.getText();
                        if (!input.trim().equals("")) {
                            setVisible(false);
                        }
                    } else { // user closed dialog or clicked cancel
                        input = null;
                        setVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Result once the dialog hides: the chosen option text, the selected item, the typed text, or
     * null (the String "null" when the first constructor's dialog is closed).
     */
    public String getInputValue() {
        return input;
    }
}
