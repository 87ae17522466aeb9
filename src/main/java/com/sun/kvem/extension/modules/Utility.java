package com.sun.kvem.extension.modules;

import javax.swing.Icon;

/**
    Represents a utility that an extension module offers to be called.
*/
public interface Utility {
    /**
        Activates utility.
    */
    void call();


    /**
     * Returns the icon for the utility, or null when none was given; renderers then show a
     * default.
     */
    Icon getIcon();

    /**
        Returns screen label for utility.
    */
    String getLabel();

    /**
        Returns method for call.
    */
    String getMethod();

    /**
        Returns mnemonic for this item or null if none exists.
    */
    String getMnemonic();

    /**
        Returns the renderer used to display this utility.
    */
    UtilityRenderer getRenderer();
}
