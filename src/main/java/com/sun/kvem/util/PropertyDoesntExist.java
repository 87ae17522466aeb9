/*
 * Checked exception whose message is just the name of the missing property.
 */
package com.sun.kvem.util;

/**
 * Thrown when a property that is asked for is not set.
 */
public class PropertyDoesntExist extends Exception {

    /**
     * @param name the name of the property
     */
    public PropertyDoesntExist(String name) {
        super(name);
    }
}
