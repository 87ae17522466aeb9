/*
 * Declares how listeners subscribe to and unsubscribe from a source of emulator events.
 */
package com.sun.kvem.extension;

/**
 * A source of <code>EmulatorEvent</code>s.
 */
public interface EmulatorEventGenerator {

    public void addEmulatorListener(EmulatorListener listener);

    public void removeEmulatorListener(EmulatorListener listener);
}
