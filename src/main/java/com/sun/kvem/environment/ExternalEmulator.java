package com.sun.kvem.environment;

/**
 * An emulator that runs outside this VM and can be stopped from here.
 */
public interface ExternalEmulator extends Emulator {

    /**
     * Stops the running emulator.
     */
    public void terminate();
}
