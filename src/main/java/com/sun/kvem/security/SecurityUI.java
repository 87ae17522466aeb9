package com.sun.kvem.security;

import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.WindowUtils;

import java.io.File;

import javax.swing.JFrame;

/**
 * Base class for UI interfaces used by jad/jar file signing tools.
 */
public abstract class SecurityUI extends JFrame {
    /**
     * Every caller of getPassword gets this same fixed value.
     */
    protected static final String PASSWORD = "password";

    /**
     * Center the frame and set its icon.
     */
    protected void createUI () {
        // Subclasses that override createUI take over centering and icon setup. SecurityToolbar
        // centers itself but does not call this method, so it sets no icon here.
        WindowUtils.center(this, null);
	// The icon path is the ToolkitDirs.LIB prefix, then "images", then the name from getIconName.
	// No separator is added after LIB.
	String imageDirectory = ToolkitDirs.LIB 
	    + "images" + File.separator;
        WindowUtils.setFrameIcon(this, imageDirectory + getIconName());
    }

    protected String getPassword() {
        return PASSWORD;
    }

    /**
     * Get the name of the icon to display in the taskbar.
     *
     */
    protected abstract String getIconName();

    /**
     * Get the ME keystore view, if there is one.
     *
     */ 
    protected MEKeystoreView getMEKeystoreView() {
	// Returns null by default. Subclasses without an ME view leave this as is, so callers must
	// check for null.
	return null;
    }

    protected SEKeystoreView getSEKeystoreView() {
	return null;
    }

    /**
     * The hooks below do nothing by default. Tools that track commands or tabs override them.
     */
    protected void setActionAfterOpen(){
    }

    // listIsEmpty is true when the key list has become empty.
    void setActionFromListListener(boolean listIsEmpty) {
    }

    /*
     * @param tab 0: SE tab
     *            1: ME tab
     */
    protected void setSelectedTab(int tab) {
    }

    protected void setTitle() {
    }
}
