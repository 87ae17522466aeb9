/*
 * Declares a named, serializable set of emulator settings that renders itself as command line
 * options, reports its changes to registered property listeners, and lists the actions that edit
 * it.
 */
package com.sun.kvem.environment;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * The settings an emulator runs with, and the actions that edit them.
 */
public interface EmulatorConfiguration extends Serializable {

    public String getName();

    /**
     * Returns the settings as emulator command line options.
     */
    public String getConfigurationString();

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Returns the windows that edit this configuration.
     */
    public EmulatorAction[] getEmulatorActions();
}
