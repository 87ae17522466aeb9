/*
 * Lets Preferences treat each emulator's settings page alike: it fetches its panels, checks
 * isDataValid, and then applies updatePrefs, whose result says whether anything changed.
 */
package com.sun.kvem.preferences;

import javax.swing.JPanel;

/**
 *
 * Interface for preferences UIs.
 *
 */

public interface PreferencesUI {

    public JPanel getConfigPanel();

    public JPanel getNavigationPanel();

    public JPanel getUtilPanel();

    public String getName();

    public boolean updatePrefs();

    public void setVisibleComponents(String[] groupName, boolean show);

    public boolean isDataValid();

}
