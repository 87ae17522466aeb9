package com.sun.kvem.extension;

/**
 * An interface that provides services (Default planed: add
 * <code>EmulatorListener</code>s and remove
 * <code>EmulatorListener</code>s) to modules.
 */
public interface ExtensionModuleManager extends EmulatorEventGenerator {

    /**
     * Adds an emulator event listener.
     * @param listener The listener to be added 
     */
    public void addEmulatorListener(EmulatorListener listener);

    /* (non-Javadoc)
     * @see com.sun.kvem.extension.EmulatorEventGenerator#removeEmulatorListener(com.sun.kvem.extension.EmulatorListener)
     */
    public void removeEmulatorListener(EmulatorListener listener);

}
