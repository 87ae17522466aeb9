package com.sun.kvem.environment;

import java.io.File;

/**
 * Builds on the resources in Resources to form directory paths with
 * locations relative to the KVEM home directory.
 * Resource values naming existing directories get a trailing
 * separator added by Resources.getPathProperty.
 *
 */
public class ToolkitDirs {

    /*
     * Keys used to look up information in system properties first,
     * then resource bundle.
     */

    private static final String API_DIR      = "kvem.api.dir";
    private static final String APPDB_DIR    = "kvem.appdb.dir";
    private static final String APPS_DIR     = "kvem.apps.dir";
    private static final String BIN_DIR      = "kvem.bin.dir";
    private static final String DEVICES_DIR  = "kvem.devices.dir";
    private static final String LIB_DIR      = "kvem.lib.dir";
    private static final String SESSION_DIR  = "kvem.session.dir";

    /*
     * Values used to resolve the above
     */
    private static final Resources resources = Resources.getResources();

    /*
     * In multi-user mode the application database defaults to
     * a directory under the user's home dir.
     */
    private static final boolean multiUser = resources.getBoolean("multi.user", false);

    public static final String HOME = KvemHome.HOME;
    public static final String USER_HOME = KvemHome.USER_HOME;

    /**
     * The multi.user resource moves only the APPDB default under the user's home.
     */
    private final static String CUR_HOME = multiUser? USER_HOME : HOME;

    /**
     * Each value is a resource override, passed through getPathProperty, or else a default under
     * HOME. A relative override is resolved against HOME.
     */
    public static final String LIB = resources.getPathProperty(LIB_DIR, HOME + "wtklib" + File.separator);

    // Directory for executables

    public static final String BIN = resources.getPathProperty(BIN_DIR, HOME + "bin" + File.separator);

    public static final String API = resources.getPathProperty(API_DIR, HOME + "lib" + File.separator);
    public static final String APPS = resources.getPathProperty(APPS_DIR, HOME + "apps" + File.separator);
    public static final String APPDB = resources.getPathProperty(APPDB_DIR, CUR_HOME + "appdb" + File.separator);
    /**
     * The DEVICES default is built on LIB, which must be initialised first, so the order of these
     * fields matters.
     */
    public static final String DEVICES = resources.getPathProperty(DEVICES_DIR, LIB + "devices" + File.separator);

    // other directories
    public static final String SESSION = resources.getPathProperty(SESSION_DIR, HOME + "sessions" + File.separator);

}
