package com.sun.kvem.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PathUtils {
    
    static Class class$java$net$URL;
    
    static Class class$(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    /**************************************************************************
     * Create class loader for provided class path.
     *
     * @param paths - the classpath.
     * @return - the classloader. Cannot be (and will not be) null.
     *************************************************************************/
    public static ClassLoader createClassLoader(String[] paths) {
        
        // Paths that cannot be turned into a URL are reported on stderr and skipped, so the loader
        // may cover fewer entries than given.
        List urls = new ArrayList();
        for (int i=0; i<paths.length; i++) {
            File file = new File(paths[i]);
            try {
                urls.add(file.toURL());
            } catch (MalformedURLException e) {
                System.err.println("Cannot convert " + file + " to a URL");
            }
        }

        // create URL[] array from collection
        URL[] urlsArray = (URL[]) ArrayUtils.create(urls,
                    class$java$net$URL == null ? (class$java$net$URL =
                        class$("java.net.URL")) : class$java$net$URL);
                        
        // This constructor uses the system class loader as parent, so classes on the normal
        // classpath are found first.
        return new URLClassLoader(urlsArray);
    }

    /**************************************************************************
     * Splits the str into segments that represent path elements.
     *
     * @param string - may be null or empty, too.
     * @return - the segments of str. Cannot be (and will not be) null.
     *************************************************************************/
    public static String[] parsePathElements(String string) {
        if (string == null) {
            return new String[0];
        }

        // The platform path separator is used, ';' on Windows and ':' elsewhere. Empty entries
        // such as "a::b" are dropped, so "a::b" gives {"a","b"}.
        StringTokenizer st =
                new StringTokenizer(string, File.pathSeparator);
        int length = st.countTokens();
        String[] parts = new String[length];
        for (int i = 0; i < length; i += 1) {
            parts[i] = st.nextToken();
        }
        return parts;
    }

}
