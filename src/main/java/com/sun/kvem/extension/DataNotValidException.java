/*
 * Exception that carries the Swing component whose value failed validation along with the message,
 * so a handler can point the user at that field.
 */
package com.sun.kvem.extension;

import javax.swing.JComponent;

/**
 * Thrown when a configuration panel holds a value that is not valid.
 */
public class DataNotValidException extends Exception {

    private final JComponent component;

    /**
     * @param component the component holding the value, or null
     * @param message the message shown to the user
     */
    public DataNotValidException(JComponent component, String message) {
        super(message);
        // May be null, so callers of getComponent must check before using it.
        this.component = component;
    }

    /**
     * Returns the component holding the value that is not valid.
     */
    public JComponent getComponent() {
        return component;
    }
}
