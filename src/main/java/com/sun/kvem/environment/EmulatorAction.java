package com.sun.kvem.environment;

/**
 * A window that edits an emulator configuration.
 */
public interface EmulatorAction {

    /**
     * Returns the name shown for this action.
     */
    public String getDisplayName();

    /**
     * Opens the window.
     */
    public void run();
}
