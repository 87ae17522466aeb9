package com.sun.kvem.environment;

import com.sun.kvem.midletsuite.InvalidJadException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class is responsible for constructing
 * the necessary VM options and executing the
 * emulator.
 */

public class Runner extends Executor {
    static Class executorClass;

    /**
     * Create a new Runner instance for the given MIDlet.
     *
     * @param cfg the emulator configuration
     * @param suite the MIDlet suite to be run
     */
    public Runner(EmulatorConfiguration cfg, File suite) {
        super(cfg, suite);
    }

    /**
     * Create a new Runner instance for the given MIDlet.
     *
     * @param cfg the emulator configuration
     * @param suiteURL the MIDlet suite URL
     */
    public Runner(EmulatorConfiguration cfg, URL suiteURL) throws MalformedURLException {
        this(cfg, getFileFromURL(suiteURL));
    }

    /**
     * Launches a MIDlet with the given options. This method is
     * synchronized on the Executor class.
     *
     * @param argv Options to pass to the emulator.
     *
     * @return Emulator process exit code.
     */
    public static int start(EmulatorConfiguration cfg, String[] argv){
        // Every launch locks the Executor class object, so at most one launch at a time goes
        // through this method.
        Class clazz = executorClass == null? (executorClass = loadClass("com.sun.kvem.environment.Executor")) : executorClass;
        synchronized (clazz) {
            int result = 0;
            String[] newArgv;
            try {
                // Argument problems are reported and return exit code 1 without starting a thread.
                newArgv = fixEmulatorArgv(argv, cfg);
            } catch (InvalidJadException e) {
                System.out.println(e.toString());
                System.out.println(e.getExtraData());
                return 1;
            } catch (IOException ioe) {
                Debug.error(ioe.getMessage());
                return 1;
            }

            Thread mainThread = ProfileEnvironment.getEmulatorThread(cfg, newArgv);
            mainThread.start();

            if (ProfileEnvironment.isSynchronousMode()) {
                boolean done = false;
                // join is retried after interrupts, so the caller always gets the emulator's real
                // exit value.
                while (!done) {
                    try {
                        mainThread.join();
                        result = ((ProfileEnvironment.KVMThread)mainThread).exitValue();
                        done = true;
                    } catch (InterruptedException e) {
                        // do nothing, and try again
                    }
                } // while;
                return result;
            } else {
                // In asynchronous mode the emulator keeps running after the call returns, and 0
                // only means it was launched.
                return 0;
            }
        }
    }

    /**
     * Run the MIDlet.
     *
     * @return the exit code
     */
    public int start() {
        // 1 is returned if building the class path fails.
        int result = 1;
        try {
            // The buffer starts as the descriptor path and makeClassPath may change it. The final
            // buffer content is sent as -descriptor.
            StringBuffer buf = new StringBuffer(jadFile.toString());
            String classPath = makeClassPath(buf);
            String[] argv = {"-descriptor", buf.toString(),
                             "-classpath", classPath };
            result = start(cfg, argv);
        } catch (IOException ioe) {
            Debug.error(ioe.getMessage());
        }
        return result;
    }

    /**
     * Just a wrapper for <code>Class.forName()</code> to convert
     * <code>ClassNotFoundException</code> to <code>NoClassDefFoundError</code>.
     *
     * @param className class name to be passed to <code>forName</code>.
     *
     * @return Class object.
     */
    static Class loadClass(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          NoClassDefFoundError error = new NoClassDefFoundError();
          error.initCause(e);
          throw error;
        }
    }
}
