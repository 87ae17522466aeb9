/*
 * Loads the extension module classes named by KtoolbarProperties through a given class loader and
 * turns them into ExtensionModule instances. The constructor keeps only the classes that load.
 * createModules then calls each class's public constructor that takes an ExtensionModuleManager,
 * through createModule. It removes from moduleClasses any class that fails, so later calls to
 * getModuleClasses and createModules see the shorter list.
 */
package com.sun.kvem.extension;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ProfileEnvironment;
import com.sun.kvem.toolbar.KtoolbarProperties;
import com.sun.kvem.util.ArrayUtils;
import com.sun.kvem.util.PathUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ModuleFinder {

    private static final Debug debug = Debug.create(ModuleFinder.class);

    /**
     * Read once, when the class is first initialised, and shared by every ModuleFinder.
     */
    private static final String[] moduleClassNames
            = KtoolbarProperties.getInstance().getModuleClassNames();

    private static final Class[] constructorSignature 
            = { ExtensionModuleManager.class };

    private DefaultExtensionManager defaultMgr = new DefaultExtensionManager();
    private Class[] moduleClasses;

    public ModuleFinder(ClassLoader cl) {
        List list = new ArrayList();
        for (int i = 0; i < moduleClassNames.length; i++) {
            try {
                Class c = cl.loadClass(moduleClassNames[i]);
                list.add(c);
            } catch (Throwable t) {
                debug.exception(1, t);
                debug.println(1, "Cannot load module '"+moduleClassNames[i]+"'");
            }
        }
        moduleClasses = (Class[]) ArrayUtils.create(list, Class.class);
    }

    /**
     * Each call builds a new class loader from the default kvem class path and a new finder.
     */
    public static ModuleFinder loadModuleFinder() {
        String classPath = ProfileEnvironment.getDefaultKvemClassPath();
        String[] paths = PathUtils.parsePathElements(classPath);
        ClassLoader cl = PathUtils.createClassLoader(paths);
        return new ModuleFinder(cl);
    }

    /**
     * Returns null instead of throwing when the class has no such public constructor or cannot be
     * instantiated; each case logs a warning.
     */
    public ExtensionModule createModule(ExtensionModuleManager manager, Class c) {
        ExtensionModule m;
        Object[] params = { manager };
        try {
            Constructor cons = c.getConstructor(constructorSignature);
            m = (ExtensionModule) cons.newInstance(params);
        } catch (NoSuchMethodException nsme) {
            String msg = "Module '"+c.getName()+"' "
                + "is not valid. It does not have a constructor taking "
                + "an ExtensionModuleManager parameter.";
            Debug.warning(msg);
            m = null;
        } catch (InstantiationException ie) {
            String msg = "Cannot instantiate module '"+c.getName()+"'";
            Debug.warning(msg);
            m = null;
        } catch (IllegalAccessException iae) {
            String msg = "Cannot access module constructor for '"+c.getName()+"'";
            Debug.warning(msg);
            m = null;
        } catch (Exception e) {
            Debug.warning("Error creating module '"+c.getName()+"'");
            debug.exception(1, e);
            m = null;
        }
        return m;
    }

    public ExtensionModule[] createModules(ExtensionModuleManager manager) {
        List list = new ArrayList();
        Class[] classes = getModuleClasses();
        for (int i = 0; i < classes.length; i++) {
            Class c = classes[i];
            ExtensionModule m = createModule(manager, c);
            if (m != null) {
                list.add(m);
            } else {
                // drop classes that cannot be turned into modules
                moduleClasses = (Class[]) ArrayUtils.remove(moduleClasses, c);
            }
        }
        return (ExtensionModule[])ArrayUtils.create(list, ExtensionModule.class);
    }

    public ExtensionModuleManager getDefaultManager() {
        return defaultMgr;
    }

    public Class[] getModuleClasses() {
        return moduleClasses.clone();
    }

}
