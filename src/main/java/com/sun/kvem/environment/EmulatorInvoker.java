/*
 * Loads an emulator class by name, creates it through its no-argument constructor and runs it with
 * properties and arguments, returning its exit code. runEmulator picks one of two paths. In the
 * current VM, the class comes from a new URLClassLoader over the given class path. In a new VM,
 * JVM.run starts a child process whose entry point reaches main here, which loads the emulator
 * from its own class loader and passes the result out through System.exit. The created emulator is
 * kept in emu, so terminateEmulator can act only after a same-VM run on the same instance.
 */
package com.sun.kvem.environment;

import com.sun.kvem.util.StringArrayUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

public class EmulatorInvoker {
    /**
     * Cached Class object for this class, filled on first use by the ternaries below and shared by
     * debug, main and runEmulatorOtherVM.
     */
    static Class emulatorInvokerClass;

    private static final Debug debug = Debug.create(emulatorInvokerClass == null ? (emulatorInvokerClass = EmulatorInvoker
            .classForName("com.sun.kvem.environment.EmulatorInvoker"))
            : emulatorInvokerClass);

    Emulator emu;

    // Loads a class by name, reporting a missing class as NoClassDefFoundError.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Child-VM entry point: args[0] is the emulator class name and the rest are its arguments, as
     * built by runEmulatorOtherVM. The properties are the system properties, which JVM.main loaded
     * from the parent's file. Any failure, including a missing class, exits with status 1.
     */
    static void main(String[] args) throws Exception {
        Properties properties = System.getProperties();
        ClassLoader loader = (emulatorInvokerClass == null ? (emulatorInvokerClass = classForName("com.sun.kvem.environment.EmulatorInvoker"))
                : emulatorInvokerClass).getClassLoader();
        String emulatorClassName = args[0];
        String[] emulatorArgv = StringArrayUtils.subarray(args, 1);

        try {
            EmulatorInvoker invoker = new EmulatorInvoker();
            int exitCode = invoker.runEmulatorImpl(loader, emulatorClassName, emulatorArgv, properties);
            System.exit(exitCode);
        } catch (Exception e) {
            debug.exception(1, e);
            debug.warning("Could not start new emulator process:\n  " + e);
            System.exit(1);
        }

    }

    /**
     * Turns each path entry into a file URL, in order, so earlier entries are searched first; an
     * empty array gives a loader that finds classes only through its parent.
     */
    private ClassLoader makeClassLoader(String[] classPath) throws MalformedURLException {
        URL[] urls = new URL[classPath.length];

        for(int i = 0; i < classPath.length; ++i) {
            urls[i] = (new File(classPath[i])).toURL();
        }

        debug.println(1, "Emulator class path is {0}", urls);
        return new URLClassLoader(urls);
    }

    /**
     * The class must have a public no-argument constructor and be an Emulator, or reflection or
     * the cast throws; the value returned by run becomes the exit code.
     */
    private int runEmulatorImpl(ClassLoader loader, String className, String[] argv, Properties properties) throws Exception {
        Class emulatorClass = loader.loadClass(className);
        Constructor constructor = emulatorClass.getConstructor(new Class[0]);
        this.emu = (Emulator)constructor.newInstance(new Object[0]);
        return this.emu.run(properties, argv);
    }

    /**
     * Relaunches this class through JVM with the class name put in front, so className "Emu" and
     * argv ["-x"] become ["Emu","-x"], which main splits again. The call returns only when the
     * child exits, with the child's exit value.
     */
    private int runEmulatorOtherVM(String[] classPath, String className, String[] argv, Properties properties) throws Exception {
        JVM jvm = new JVM();
        String[] childArgv = StringArrayUtils.prepend(className, argv);
        Process process = jvm.run(classPath, (emulatorInvokerClass == null ? (emulatorInvokerClass = classForName("com.sun.kvem.environment.EmulatorInvoker"))
                : emulatorInvokerClass).getName(), childArgv, properties);

        // Wait for the child VM to finish, ignoring interrupts.
        while(true) {
            try {
                process.waitFor();
                return process.exitValue();
            } catch (InterruptedException e) {
            }
        }
    }

    private int runEmulatorSameVM(String[] classPath, String className, String[] argv, Properties properties) throws Exception {
        ClassLoader loader = this.makeClassLoader(classPath);
        return this.runEmulatorImpl(loader, className, argv, properties);
    }

    /**
     * Logs the choice, class path and argv, then dispatches; both paths return the emulator's exit
     * code, but only the same-VM path records the instance for terminateEmulator.
     */
    public int runEmulator(String[] classPath, String className, String[] argv, Properties properties, boolean inNewVM) throws Exception {
        debug.println(1, inNewVM ? "Run emulator {0} in new VM" : "Run emulator {0} in current VM", className);
        debug.println(1, "Class path = {0}", classPath);
        debug.println(1, "argv = {0}", argv);
        return inNewVM ? this.runEmulatorOtherVM(classPath, className, argv, properties) : this.runEmulatorSameVM(classPath, className, argv, properties);
    }

    /**
     * Does nothing when no emulator was created by this instance, for example after a new-VM run,
     * which never sets emu.
     */
    public void terminateEmulator() {
        if (this.emu != null) {
            try {
                ExternalEmulator external = (ExternalEmulator)this.emu;
                external.terminate();
            } catch (ClassCastException e) {
                // only external emulators can be terminated
            }
        }

    }
}
