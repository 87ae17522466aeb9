package com.sun.kvem.environment;

import java.io.File;

/**
 * Obtains the home directory of the system.
 */
class KvemHome {

    /** Where KVEM resides. */
    public static final String HOME;

    /** The "j2mewtk" directory inside the user's home directory. */
    public static final String USER_HOME;


    static {
        // A missing property ends the VM with status 1 while the class is being initialized.
        String systemHome = System.getProperty("kvem.home");

        if (systemHome == null) {
            System.err.println("You must define the system property \"kvem.home\"");
            System.exit(1);
        }

        System.getProperties().setProperty("kvem.home", fixPath(systemHome));

        String systemUserHome = System.getProperty("user.home");

        if (systemUserHome != null) {
            systemUserHome = fixPath(systemUserHome);
        }

        System.getProperties().setProperty("user.home", systemUserHome);


        HOME = System.getProperty("kvem.home");
        // Relies on fixPath's trailing separator, e.g. "/home/u/" gives "/home/u/j2mewtk/".
        USER_HOME = System.getProperty("user.home") + "j2mewtk" + File.separator;
    }

    private static String canonicalPath(String path) {
        String result = path.replace('\\', File.separatorChar);
        result = result.replace('/', File.separatorChar);


        String pattern = File.separator + "..";

        // Each collapsed ".." restarts the scan from the beginning, so nested "a/b/../.." segments
        // are all resolved.
        for (int i = -1; (i = result.indexOf(pattern, i + 1)) != -1;) {
            String start = result.substring(0, i);
            String end = result.substring(i + pattern.length());


            // ".." followed by a separator goes one directory up
            if (end.trim().equals("") || end.charAt(0) != File.separatorChar) {

                // ".." at the end or as part of a longer name: kept
                start += pattern;
            } else {
                start = start.substring(0, Math.max(start.lastIndexOf(File.separator), 0));
                // start back from the start of the buffer
                i = -1;
            }

            result = start + end;
        }


        pattern = File.separator + ".";

        int i = 0;

        // "/a/./b" becomes "/a/b", while "/a/.hidden" is kept. The index is not advanced after a
        // removal, so consecutive "/./" segments are all removed.
        while ((i = result.indexOf(pattern, i)) != -1) {
            int j = i + pattern.length();

            // a "." that ends the path or is followed by a separator is removed
            if (j == result.length() || result.charAt(j) == File.separatorChar) {
                String start = result.substring(0, i);
                String end = result.substring(i + pattern.length());
                result = start + end;
            } else {
                i = j;
            }
        }

        return result;
    }



    private static String fixPath(String path) {
        File file = new File(path);

        if (!file.isAbsolute()) {
            path = file.getAbsolutePath();
        }

        path = canonicalPath(path);

        // Callers concatenate names directly onto the result, so it always ends in a separator.
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        return path;
    }



}
