/*
 * JButton whose label is looked up with ToolkitResources.getString when it is built and whose
 * action command is the second argument.
 */
package com.sun.kvem.util;

import javax.swing.JButton;

/**
 * A button whose text comes from the toolkit resources.
 */
public class ResourceButton extends JButton {

    /**
     * @param resourceKey the key of the button text
     * @param actionCommand the action command of the button
     */
    public ResourceButton(String resourceKey, String actionCommand) {
        super(ToolkitResources.getString(resourceKey));
        setActionCommand(actionCommand);
    }
}
