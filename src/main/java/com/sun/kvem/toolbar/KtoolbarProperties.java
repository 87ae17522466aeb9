/*
 * Singleton that reads class name lists from the toolkit resources and splits each into an array.
 */
package com.sun.kvem.toolbar;

import com.sun.kvem.environment.Resources;

import java.util.StringTokenizer;

/**
 * The toolbar settings of ktools.properties: the extension module classes
 * (key "kvem.modules") and the settings tab classes (key "kvem.settings.tabs"),
 * each a list of class names split by commas or spaces.
 */
public class KtoolbarProperties {

    private static final KtoolbarProperties instance = new KtoolbarProperties();

    public static KtoolbarProperties getInstance() {
        return instance;
    }

    private String[] getClassNames(String key) {
        StringTokenizer st = new StringTokenizer(
            Resources.getResources().getProperty(key, ""), ", \t");
        String[] names = new String[st.countTokens()];
        for (int i = 0; i < names.length; i++) {
            names[i] = st.nextToken();
        }
        return names;
    }

    public String[] getModuleClassNames() {
        return getClassNames("kvem.modules");
    }

    public String[] getSettingsTabModuleClassNames() {
        return getClassNames("kvem.settings.tabs");
    }
}
