/*
 * Resolves every entry of a path array into one caller-owned StringBuffer, passing each entry in
 * order to a single PathProcessor that does the resolving and joining.
 */
package com.sun.kvem.environment;

import java.util.Properties;

class PathArrayProcessor {
    private final Properties properties;
    private final StringBuffer pathList;
    private final ProfileEnvironment environment;
    PathArrayProcessor(ProfileEnvironment environment, StringBuffer pathList, Properties props) {
        this.environment = environment;
        this.pathList = pathList;
        this.properties = props;
    }

    void add(String[] paths) {
        PathProcessor pp = new PathProcessor(environment, properties, pathList);
        for (int i = 0; i < paths.length; i++) {
            pp.add(paths[i]);
        }
    }
}
