/*
 * Gives every EmulatorListener callback an empty body, so a listener can extend this class and
 * override only the events it cares about.
 */
package com.sun.kvem.extension;

/**
 * Each of the six methods ignores its event and returns at once, so a subclass silently drops any
 * event type it does not override.
 */
public class EmulatorAdapter implements EmulatorListener {

    /* (non-Javadoc)
     * @see com.sun.kvem.extension.EmulatorListener#executionEnded(com.sun.kvem.extension.EmulatorEvent)
     */
    public void executionEnded(EmulatorEvent e) {
    }

    /* (non-Javadoc)
     * @see com.sun.kvem.extension.EmulatorListener#executionStarted(com.sun.kvem.extension.EmulatorEvent)
     */
    public void executionStarted(EmulatorEvent e) {
    }

    /* (non-Javadoc)
     * @see com.sun.kvem.extension.EmulatorListener#midletEnded(com.sun.kvem.extension.EmulatorEvent)
     */
    public void midletEnded(EmulatorEvent e) {
    }

    /* (non-Javadoc)
     * @see com.sun.kvem.extension.EmulatorListener#midletStarted(com.sun.kvem.extension.EmulatorEvent)
     */
    public void midletStarted(EmulatorEvent e) {
    }

    /* (non-Javadoc)
     * @see com.sun.kvem.extension.EmulatorListener#sessionEnded(com.sun.kvem.extension.EmulatorEvent)
     */
    public void sessionEnded(EmulatorEvent e) {
    }

    /* (non-Javadoc)
     * @see com.sun.kvem.extension.EmulatorListener#sessionStarted(com.sun.kvem.extension.EmulatorEvent)
     */
    public void sessionStarted(EmulatorEvent e) {
    }

}
