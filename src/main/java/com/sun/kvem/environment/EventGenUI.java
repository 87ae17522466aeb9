/*
 * Swing panel that supplies named event data, with parent frame and title.
 */
package com.sun.kvem.environment;

import javax.swing.JFrame;
import javax.swing.JPanel;

public interface EventGenUI {
    void setParent(JFrame parent);

    JPanel getGUI();

    String getTitle();

    String getEventData(String name);
}
