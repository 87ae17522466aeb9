/*
 * Resolves one path against a property set and appends the resulting file path to a StringBuffer
 * owned by the caller, so several calls build one joined path list.
 */
package com.sun.kvem.environment;

import java.io.File;
import java.util.Properties;

class PathProcessor {
    private final Properties properties;
    private final StringBuffer pathList;
    private final ProfileEnvironment environment;

    PathProcessor(ProfileEnvironment environment, Properties properties,
                  StringBuffer pathList) {
        this.environment = environment;
        this.properties = properties;
        this.pathList = pathList;
    }

    void add(String path) {
        String fullPath =
          DevicePropertyManager.getResourceFile(properties, path).toString();
        // A separator goes only between entries, so an empty buffer gets none first; adding a then
        // b yields a:b on Unix.
        if (pathList.length() > 0) pathList.append(File.pathSeparator);
        pathList.append(fullPath);
        ProfileEnvironment.getDebug().println(2, "    {0}", fullPath);
    }
}
