/*
 * An Action that keeps its own ActionListener list and forwards each performed event to every
 * registered listener, with the event's source replaced by this action.
 */
package com.sun.kvem.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.event.EventListenerList;

public class ActionImpl extends AbstractAction {
    protected EventListenerList listenerList = new EventListenerList();

    public ActionImpl() {
    }

    public ActionImpl(String name) {
        super(name);
    }

    public ActionImpl(String name, int key, String description) {
        super(name);
        // The key is stored boxed as an Integer under MNEMONIC_KEY, and the description under
        // SHORT_DESCRIPTION as tooltip text.
        putValue(MNEMONIC_KEY, new Integer(key));
        putValue(SHORT_DESCRIPTION, description);
    }

    public ActionImpl(String name, Icon icon) {
        super(name, icon);
    }

    public void actionPerformed(ActionEvent e) {
        fireActionPerformed(e);
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void fireActionPerformed(ActionEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (e != null) {
                ((ActionListener)listeners[i+1]).actionPerformed(
                    new ActionEvent(
                        this, e.getID(), e.getActionCommand()));
            }
        }
    }
}
