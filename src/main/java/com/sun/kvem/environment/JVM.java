/*
 * Runs a Java main class in a child VM and also serves as that child's entry point. run saves the
 * current system properties, followed by the given ones, to a temporary file. It then starts the
 * java binary under java.home with this class as main, passing the file and the target class. main
 * in the child loads the file back into System properties, deletes it and calls the target's main
 * reflectively.
 */
package com.sun.kvem.environment;

import com.sun.kvem.util.StringArrayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public class JVM {
    static Class stringArrayClass;
    static Class jvmClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * args[0] is the properties file, args[1] the main class and the rest are its arguments. A
     * file that cannot be read is reported on stderr, and the run continues with the current
     * system properties.
     */
    public static void main(String[] args) {
        File propertiesFile = new File(args[0]);
        String mainClassName = args[1];
        String[] mainArgv = StringArrayUtils.subarray(args, 2);

        Properties systemProperties;
        try {
            systemProperties = System.getProperties();
            FileInputStream in = new FileInputStream(propertiesFile);
            systemProperties.load(in);
            in.close();
        } catch (IOException e) {
            System.err.println("Cannot read system properties from " + propertiesFile);
        }

        Debug debug = Debug.create(jvmClass == null ? (jvmClass = classForName("com.sun.kvem.environment.JVM")) : jvmClass);
        debug.println(1, "Running new VM: {0}", mainArgv);
        // The file is deleted after loading, whether or not loading succeeded.
        propertiesFile.delete();

        try {
            Class mainClass = Class.forName(mainClassName);
            // main must be declared by the class itself and take String[]; an inherited main is
            // not found by getDeclaredMethod.
            Method mainMethod = mainClass.getDeclaredMethod("main", new Class[]{stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass});
            mainMethod.invoke((Object) null, new Object[]{mainArgv});
            // Exits with 0 as soon as main returns, even if other threads are still running.
            System.exit(0);
        } catch (ClassNotFoundException e) {
            debug.exception(1, e);
            throw new NoClassDefFoundError(e.getMessage());
        } catch (NoSuchMethodException e) {
            debug.exception(1, e);
            throw new NoSuchMethodError(e.getMessage());
        } catch (IllegalAccessException e) {
            debug.exception(1, e);
            throw new IllegalAccessError(e.getMessage());
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the target main are printed and give exit code 1, while lookup
            // failures above are rethrown as the matching linkage errors.
            e.getTargetException().printStackTrace(System.err);
            System.exit(1);
        }

    }

    // Starts a child VM that loads the given properties and runs the given main class.
    public Process run(String[] classPath, String className, String[] argv, Properties properties) throws IOException {
        Debug debug = Debug.create(jvmClass == null ? (jvmClass = classForName("com.sun.kvem.environment.JVM")) : jvmClass);
        File propertiesFile = File.createTempFile("J2MEWTK", ".properties");
        FileOutputStream out = new FileOutputStream(propertiesFile);
        // System properties are written first and the given ones second, so when the file is
        // loaded the given values win for keys present in both.
        System.getProperties().store(out, "");
        properties.store(out, "");
        out.close();
        String javaHome = System.getProperty("java.home");
        String javaExecutable = javaHome + File.separator + "bin" + File.separator + "java";
        String currentClassPath = System.getProperty("java.class.path");
        StringBuffer childClassPath = new StringBuffer();

        // Each given entry is followed by the path separator and the parent's class path comes
        // last, so ["a.jar"] with parent "b.jar" on Unix gives "a.jar:b.jar".
        for (int i = 0; i < classPath.length; ++i) {
            childClassPath.append(classPath[i]);
            childClassPath.append(File.pathSeparator);
        }

        childClassPath.append(currentClassPath);
        String debugProperty = "debug." + this.getClass().getName();
        String debugValue = System.getProperty(debugProperty, "NONE");
        // The debug.<this class name> setting is forwarded, defaulting to NONE, and
        // java.library.path falls back to ToolkitDirs.BIN when unset. The child runs this class's
        // main with the properties file and className ahead of argv.
        String[] command = StringArrayUtils.concatenate(new String[]{javaExecutable, "-classpath", childClassPath.toString(), "-D" + debugProperty + "=" + debugValue, "-Dkvem.home=" + KvemHome.HOME, "-Djava.library.path=" + System.getProperty("java.library.path", ToolkitDirs.BIN), this.getClass().getName(), propertiesFile.toString(), className}, argv);
        debug.println(1, "Spawning child process: {0}", command);
        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec(command);
        return new ChildProcess(process);
    }
}
