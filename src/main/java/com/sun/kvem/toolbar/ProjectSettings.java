/*
 * Singleton whose API and full class paths are both ApiSettings.getAPIs(), which rereads
 * api.properties on every call.
 */
package com.sun.kvem.toolbar;

/**
 * The class paths a project builds and runs with. A project has no
 * classes of its own here, so both paths are the toolkit's APIs.
 */
public class ProjectSettings {

    private static final ProjectSettings instance = new ProjectSettings();

    public static ProjectSettings getInstance() {
        return instance;
    }

    public String getAPIClasspath() {
        return ApiSettings.getInstance().getAPIs();
    }

    public String getFullClasspath() {
        // The same string as the API path; nothing is appended.
        return getAPIClasspath();
    }
}
