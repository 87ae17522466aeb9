package com.sun.kvem.extension;

/**
 * Provides basic support for extension modules
 * (Methods for adding and removing <code>EmulatorListener</code>s).
 */
public class DefaultExtensionManager implements ExtensionModuleManager {
    private EventMulticaster multicaster = new EventMulticaster();

    /* (non-Javadoc)
     * @see com.sun.kvem.extension.ExtensionModuleManager#addEmulatorListener(com.sun.kvem.extension.EmulatorListener)
     */
    public void addEmulatorListener(EmulatorListener l) {
        multicaster.addEmulatorListener(l);
    }

    /**
     * Calling the returned listener forwards each event to every listener added.
     */
    public EmulatorListener getEventMulticaster() {
        return multicaster;
    }

    /* (non-Javadoc)
     * @see com.sun.kvem.extension.ExtensionModuleManager#removeEmulatorListener(com.sun.kvem.extension.EmulatorListener)
     */
    public void removeEmulatorListener(EmulatorListener l) {
        multicaster.removeEmulatorListener(l);
    }

}
