/*
 * Sends each emulator event to every added listener, in the order the listeners were added. Each
 * dispatch works on a snapshot array of the list, so adding or removing a listener during delivery
 * affects only later events.
 */
package com.sun.kvem.extension;

import java.util.Vector;

/**
 * Forwards each event it receives to every listener added to it.
 */
public class EventMulticaster implements EmulatorListener {

    /**
     * Adding the same listener twice makes it hear each event twice, and one remove drops only one
     * of the copies.
     */
    private final Vector listeners = new Vector();

    public void addEmulatorListener(EmulatorListener listener) {
        listeners.add(listener);
    }

    public void removeEmulatorListener(EmulatorListener listener) {
        listeners.remove(listener);
    }

    private EmulatorListener[] getListeners() {
        // Copying to an array lets a listener unsubscribe itself from inside its own callback
        // without disturbing the loop that is calling it.
        return (EmulatorListener[]) listeners.toArray(new EmulatorListener[0]);
    }

    public void executionEnded(EmulatorEvent ee) {
        EmulatorListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].executionEnded(ee);
        }
    }

    public void executionStarted(EmulatorEvent ee) {
        EmulatorListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].executionStarted(ee);
        }
    }

    public void midletEnded(EmulatorEvent ee) {
        EmulatorListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].midletEnded(ee);
        }
    }

    public void midletStarted(EmulatorEvent ee) {
        EmulatorListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].midletStarted(ee);
        }
    }

    public void sessionEnded(EmulatorEvent ee) {
        EmulatorListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].sessionEnded(ee);
        }
    }

    public void sessionStarted(EmulatorEvent ee) {
        EmulatorListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].sessionStarted(ee);
        }
    }
}
