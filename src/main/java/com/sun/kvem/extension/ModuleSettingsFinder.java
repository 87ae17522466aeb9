/*
 * Loads the settings-tab module classes named by KtoolbarProperties through a class loader built
 * from the default kvem class path, keeping only the classes that load. loadModuleFinder creates
 * one shared instance on first use and returns it afterwards. getModuleSettingsClasses hands out
 * copies of the loaded classes.
 */
package com.sun.kvem.extension;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ProfileEnvironment;
import com.sun.kvem.toolbar.KtoolbarProperties;
import com.sun.kvem.util.ArrayUtils;
import com.sun.kvem.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class ModuleSettingsFinder {

    private static final Debug debug = Debug.create(ModuleSettingsFinder.class);

    private static final String[] moduleSettingsClassNames
            = KtoolbarProperties.getInstance().getSettingsTabModuleClassNames();
    /**
     * Cached instance; it stays null until the first loadModuleFinder call.
     */
    private static ModuleSettingsFinder moduleSettingsFinder = null;

    private Class[] moduleSettingsClasses;

    public ModuleSettingsFinder(ClassLoader cl) {
        List list = new ArrayList();
        for (int i = 0; i < moduleSettingsClassNames.length; i++) {
            try {
                Class c = cl.loadClass(moduleSettingsClassNames[i]);
                list.add(c);
            } catch (Throwable t) {
                debug.exception(1, t);
                debug.println(1, "Cannot load module '"+moduleSettingsClassNames[i]+"'");
            }
        }
        moduleSettingsClasses = (Class[]) ArrayUtils.create(list, Class.class);
    }

    public static ModuleSettingsFinder loadModuleFinder() {
        // created once and reused afterwards
        if(moduleSettingsFinder == null) {
	        String classPath = ProfileEnvironment.getDefaultKvemClassPath();
	        String[] paths = PathUtils.parsePathElements(classPath);
	        ClassLoader cl = PathUtils.createClassLoader(paths);
	        moduleSettingsFinder = new ModuleSettingsFinder(cl);
        }
        return moduleSettingsFinder;
    }

    public Class[] getModuleSettingsClasses() throws CloneNotSupportedException {
        // A copy, so callers cannot alter the cached finder's array.
        return moduleSettingsClasses.clone();
    }

}
