package com.sun.kvem.extension.modules;

import java.awt.Dialog;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * Each panel needs to implement this interface in order to appear in the
 * Settings dialog.
 */
public interface SettingsTabPanel {
    /**
     * Contract for a panel shown as one tab of the Settings dialog; name, icon, content, then
     * load, save and change-tracking hooks.
     */
    String getTabName();
    String getTabIconName();
    JPanel getPanel();
    void initialize(Dialog dialog, Properties props);
    void saveChanges();
    boolean hasChanged();
}
