package com.sun.kvem.environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * A resource bundle that gets its values from
 * the system properties, the per-user "ktools.properties"
 * bundle or the shared "ktools.properties" bundle,
 * in that order of precedence.
 *
 */

public class Resources {

    /**
     * Paths of the shared and per-user ktools.properties files
     * for the current OS.
     */

    private static final String osName = getOSName();
    /**
     * The HOME path is joined with a separator, while USER_HOME is concatenated directly and so is
     * expected to end in one.
     */
    private static final String fileResource = KvemHome.HOME + File.separator + "wtklib" + File.separator + osName + File.separator + "ktools.properties" ;
    private static final String userFileResource = KvemHome.USER_HOME + "wtklib" + File.separator + osName + File.separator + "ktools.properties" ;

    static private final Resources instance = new Resources();

    private final ResourceBundle data;
    private final ResourceBundle userData;

    /**
     * The per-user file is optional and any failure reading it leaves userData null. A missing
     * shared file fails class initialisation.
     */
    private Resources() {
        ResourceBundle userTmp;
        try {
            userTmp = new PropertyResourceBundle(
                new FileInputStream(new File(userFileResource)));
        } catch (Exception ex) {
            userTmp = null;
        }
        this.userData = userTmp;
	try {
	    data = new PropertyResourceBundle(
	        new FileInputStream(new File(fileResource)));
	} catch (IOException ex) {
	    throw new ExceptionInInitializerError(ex);
	}
    }

    private static String getOSName() {
        // This throws NullPointerException if os.name is unset.
        String result = System.getProperty("os.name");

        // If the name sent by the system contains a space,
        // the name of the OS is the part before the first space.
        // Example : "Windows" instead of "Windows NT Server".

        int i = result.indexOf(' ');
        if (i > -1) {
            result = result.substring(0, i);
        }
        return result;
    }

    /**
     * Get the current instance of resources.
     * @return an instance of the resource bundle
     */
    public static Resources getResources() {
        return instance;
    }

    /**
     * Get a boolean from the resources
     * @param key The resource to retrieve
     * @param def The default value to return if the resource does not exists
     * @return The boolean value defined
     */
    public boolean getBoolean( String key, boolean def ) {
        boolean result = def;

        String sVal = getProperty(key);
        if (sVal!=null) {
            try {
                // Boolean.valueOf never throws. Any text other than "true" (any case) gives false
                // rather than the default.
                result = (Boolean.valueOf(sVal)).booleanValue();
            } catch (NumberFormatException ignore) {
                // keep the default value
            }
        }
        return result;
    }

    /**
     * Get a path property from the system that
     * might be a relative pathname.  If it is, it is
     * resolved against KvemHome.  Entries that name an
     * existing directory get a trailing separator appended
     * if they lack one.
     * This routine also handles being given lists of pathnames
     * that are split by the system path separation character.
     */

    public String getPathProperty(String key) {

        String dirname = getProperty(key);

        if (dirname != null) {
            // Empty entries such as "a::b" are dropped by StringTokenizer. A value holding only
            // separators returns an empty string, not null.
            StringTokenizer tok = new StringTokenizer(dirname, File.pathSeparator);
            StringBuffer dirs = new StringBuffer();
            while (tok.hasMoreTokens()) {
                String pathname = tok.nextToken();
                if (!new File(pathname).isAbsolute()) {
                    /* We know that HOME ends in a File.separatorChar */
                    pathname = KvemHome.HOME + pathname;
                }
                if (new File(pathname).isDirectory() && !pathname.endsWith(File.separator)) {
                    pathname = pathname + File.separator;
                }
                dirs.append(pathname);
                dirs.append(File.pathSeparator);
            }
            if (dirs.length() > 0) {
                // Removes the trailing path separator added after the last entry.
                dirs.setLength(dirs.length() - 1);
            }
            dirname = dirs.toString();
        }
        return (dirname);
    }


    public String getPathProperty(String key, String def) {
        String result = getPathProperty(key);
        return (result != null) ? result : def;
    }



    /**
     * Get a resource, preferring the OS-specific variant of the key.
     * @param key The resource to retrieve
     * @return The value for the defined resource, or null if it is not defined
     */
    public String getProperty(String key) {
        // The OS-specific key wins. For example, "foo.Windows" is checked before "foo" when osName
        // is "Windows".
        String result = getPropertyImpl(key + "." + osName);
        if (result == null) {
            result = getPropertyImpl(key);
        }
        return result;
    }

    /**
     * Get a resource, or the given default if it is not defined.
     * @param def The default value to return if the resource does not exists
     * @param key The resource to retrieve
     * @return The value for the defined resource
     */
    public String getProperty(String key, String def) {
        String result = getProperty(key);
        return (result != null) ? result : def;
    }

    public String getPropertyImpl(String key) {
        // Precedence is system property, then the per-user file, then the shared file.
        String sVal = System.getProperty(key);
        if (sVal == null) {
            try {
                // When userData is null, the NullPointerException caught below sends the lookup to
                // the shared bundle.
                sVal = userData.getString(key);
            } catch(Exception ex) {
                try {
                    sVal = data.getString(key);
                } catch (MissingResourceException ignore) {
                    sVal = null;
                }
            }
        }
        return sVal;
    }
}
