/*
 * Builds and runs the debugging proxy kdp.KVMDebugProxy from a given class path location. create
 * turns DebuggingOptions and the VM port into the proxy's argument list and returns a Runnable.
 * When run, it checks the kdp.same.vm system property and either loads the proxy with a fresh
 * class loader in this VM or starts it as a separate java process and waits for it. Errors are
 * printed and logged rather than thrown.
 */
package com.sun.kvem.environment;

import com.sun.kvem.util.StringArrayUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KDP {
    private static final String KDP_MAIN_CLASS = "kdp.KVMDebugProxy";
    private static final String SAME_VM_PROPERTY = "kdp.same.vm";
    static Class stringArrayClass;
    static Class kdpClass;
    private static final Debug debug = Debug.create(kdpClass == null ? (kdpClass = classForName("com.sun.kvem.environment.KDP")) : kdpClass);

    /**
     * Location of the proxy classes, used both as -classpath for a child VM and as the URL for the
     * in-VM loader.
     */
    private final File classPath;

    public KDP(File classPath) {
        this.classPath = classPath;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    public Runnable create(DebuggingOptions options, int vmPort, String vmClassPath) {
        String debuggingPort = String.valueOf(options.getDebuggingPort());
        String[] argv = StringArrayUtils.concatenate(options.isServerMode() ? new String[]{"-l", debuggingPort} : new String[]{"-debugger", options.getDebuggingHost(), debuggingPort}, new String[]{"-p", "-r", "127.0.0.1", String.valueOf(vmPort), "-cp", vmClassPath, "-v", System.getProperty("debug.kdp", "0")});
        return new KDPRunnable(argv);
    }

    class KDPRunnable implements Runnable {
        final String[] argv;

        KDPRunnable(String[] argv) {
            this.argv = argv;
        }

        public void run() {
            // Boolean.getBoolean is true only when the property equals "true", ignoring case; any
            // other value starts a new process.
            if (Boolean.getBoolean("kdp.same.vm")) {
                this.runInSameVM();
            } else {
                this.runInNewVM();
            }

        }

        /**
         * Synchronized on this runnable, so a second run of the same instance waits until the
         * first proxy process has exited.
         */
        synchronized void runInNewVM() {
            String javaHome = System.getProperty("java.home");
            String javaExecutable = javaHome + File.separator + "bin" + File.separator + "java";
            String[] vmArgs = new String[]{"-classpath", KDP.this.classPath.toString(), "kdp.KVMDebugProxy"};
            List command = new ArrayList();
            command.add(javaExecutable);
            command.addAll(Arrays.asList(vmArgs));
            command.addAll(Arrays.asList(this.argv));
            String[] commandArray = (String[]) command.toArray(new String[0]);
            KDP.debug.println(1, "Running KDP, argv = {0}", commandArray);

            try {
                Process process = Runtime.getRuntime().exec(commandArray);
                Process child = new ChildProcess(process);

                // Loops so that an interrupt does not end the wait; the exit code is only logged,
                // not returned.
                while (true) {
                    try {
                        int exitCode = child.waitFor();
                        if (exitCode == 0) {
                            KDP.debug.println(1, "KDP returned 0");
                        } else {
                            KDP.debug.println(1, "KDP returned {0}", exitCode);
                        }

                        return;
                    } catch (InterruptedException e) {
                        // keep waiting for the proxy process
                    }
                }
            } catch (IOException e) {
                System.err.println("Error starting a new Java process for KDP");
                e.printStackTrace();
            }
        }

        void runInSameVM() {
            try {
                try {
                    // Waits two seconds before loading the proxy; an interrupt just shortens the
                    // pause.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                }

                URL[] urls = new URL[]{KDP.this.classPath.toURL()};
                // A new loader with the default parent is created on every run.
                URLClassLoader loader = new URLClassLoader(urls);
                Class proxyClass = loader.loadClass("kdp.KVMDebugProxy");
                Object proxy = proxyClass.newInstance();
                KDP.debug.println(1, "Running KDP with argv = {0}", this.argv);
                Method parseArgs = proxyClass.getMethod("parseArgs", new Class[]{KDP.stringArrayClass == null ? (KDP.stringArrayClass = KDP.classForName("[Ljava.lang.String;")) : KDP.stringArrayClass});
                // parseArgs must return a Boolean; false stops before go is called.
                if (!((Boolean) parseArgs.invoke(proxy, new Object[]{this.argv}))) {
                    KDP.debug.println(1, "KDP couldn't parse arguments");
                    System.err.println("Couldn't run the debugging proxy");
                } else {
                    Method go = proxyClass.getMethod("go");
                    // go must return an Integer, which is unboxed for the comparison and only
                    // logged.
                    Integer result = (Integer) go.invoke(proxy);
                    if (result == 0) {
                        KDP.debug.println(1, "KDP returned 0");
                    } else {
                        KDP.debug.println(1, "KDP returned {0}", result);
                    }
                }

            } catch (InvocationTargetException e) {
                // Exceptions thrown inside parseArgs or go print their cause, while any other
                // failure, such as a missing class, prints a short message.
                e.getTargetException().printStackTrace(System.err);
            } catch (Exception e) {
                System.err.println("Couldn't run the debugging proxy");
                KDP.debug.println(1, "{0}", e);
            }
        }
    }
}
