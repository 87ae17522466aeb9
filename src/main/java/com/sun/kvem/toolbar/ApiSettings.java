/*
 * Singleton that builds the toolkit's API class path from the key names in api.properties under
 * ToolkitDirs.API, falling back to midpapi.zip in that folder.
 */
package com.sun.kvem.toolbar;

import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.environment.ToolkitDirs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The APIs the toolkit offers: the archives that lib/api.properties names,
 * or lib/midpapi.zip when it names none.
 */
public class ApiSettings {

    private static final ApiSettings instance = new ApiSettings();

    public static ApiSettings getInstance() {
        return instance;
    }

    /**
     * Returns the class path of the APIs.
     */
    public String getAPIs() {
        StringBuffer path = new StringBuffer();
        try {
            // ToolkitDirs.API is joined to the file name with no separator added, here and for
            // each entry below.
            PropertiesFile apis = new PropertiesFile(new File(ToolkitDirs.API + "api.properties"));
            Object[] names = apis.getProperties().keySet().toArray();
            // Sorting fixes the order, e.g. keys b.zip and a.jar give API+a.jar, then the path
            // separator, then API+b.jar.
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                if (path.length() > 0) {
                    path.append(File.pathSeparator);
                }
                path.append(ToolkitDirs.API + names[i]);
            }
        } catch (IOException e) {
            // no api.properties: the default archive below
        }
        // An api.properties with no keys also yields the default, just as a read failure does.
        return path.length() > 0 ? path.toString() : ToolkitDirs.API + "midpapi.zip";
    }
}
