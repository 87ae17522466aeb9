package com.sun.kvem.util;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * <P> A DefaultCellEditor which commits its edit upon loss of focus</P>
 */

public class AutoAcceptCellEditor extends DefaultCellEditor {

    private Component currentComponent; // Component to which we're attached

    FocusListener focusListener = new FocusAdapter() {
                public void focusLost(FocusEvent fe) {
                    // Commits the current value when focus leaves, rather than dropping the edit.
                    stopCellEditing();
                }
            };

    public AutoAcceptCellEditor(JTextField textField) {
        super(textField);
    }

    /**
     * Returns the component used for editing.  If necessary, add
     * a listener as a side effect to the superclass's method.
     */
    public Component getComponent() {
        // The editor component can change between calls, so the focus listener is moved to follow
        // it.
        Component c = super.getComponent();

        if (c != currentComponent) {
            // Detach from old component and attach to new
            if (currentComponent != null) {
                // Detaching first keeps an old component from committing edits through this
                // editor.
                currentComponent.removeFocusListener(focusListener);
            }

            if (c != null) {
                c.addFocusListener(focusListener);
            }

            currentComponent = c;
        }

        return c;
    }
}
