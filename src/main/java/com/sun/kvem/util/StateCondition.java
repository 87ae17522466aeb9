package com.sun.kvem.util;

import java.awt.Component;

import javax.swing.event.DocumentEvent;

/**
 * Decides whether a component is enabled after a document change (see StateController).
 */
public interface StateCondition {

    /**
     * @return true if the component is to be enabled
     */
    boolean enable(Component comp, DocumentEvent evt);
}
