/*
 * Maps a file extension to a MIME type using MIME.properties. The file is read once, on the first
 * call, through a class loader over ToolkitDirs.LIB. The method is synchronized, so only one
 * thread can do this load.
 */
package com.sun.kvem.util;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MIMETypeHelper {
    
    static Class class$com$sun$kvem$util$MIMETypeHelper;
    private static Properties mimeProperties;
    private static final Debug debug;


    static {
        // Debug.create gets this class's Class object, looked up once by name and cached in the
        // static field.
        debug = Debug.create(
                class$com$sun$kvem$util$MIMETypeHelper == null ? (class$com$sun$kvem$util$MIMETypeHelper = class$("com.sun.kvem.util.MIMETypeHelper")) :
                class$com$sun$kvem$util$MIMETypeHelper);
    }
    static Class class$(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    /**************************************************************************
     * Return MIME type by its extension
     *
     * @param ext - the MIME extension (without dot)
     * @return - MIME type, or empty string, if not found.
     *************************************************************************/
    public synchronized static String getMIMEType(String ext) {
        try {
            // The table is set before loading, so if the load fails it stays empty and no later
            // call tries again.
            if (mimeProperties == null) {
                mimeProperties = new Properties();
                ClassLoader loader = PathUtils.createClassLoader(
                        new String[] {ToolkitDirs.LIB});
                InputStream in = loader.getResourceAsStream("MIME.properties");
                if (in == null) {
                    throw new IOException("MIME.properties");
                }
                mimeProperties.load(in);
            }
        } catch (IOException e) {
            debug.exception(1, e);
            Debug.warning("MIME resource file not found");
        }
        // An extension with no entry, or any lookup after a failed load, returns "".
        return mimeProperties.getProperty(ext, "");
    }
}
