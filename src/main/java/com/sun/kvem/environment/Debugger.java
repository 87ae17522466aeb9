/*
 * Starts a MIDlet in the emulator together with a KDP debugging agent. The static start picks a
 * free port for the VM and merges the debugging options' emulator arguments with the adjusted
 * emulator arguments. It builds the debugger classpath from the debug API classpath plus the
 * emulator's -classpath value, then starts the emulator thread and the KDP thread. In synchronous
 * mode it waits for the debugger, terminates the emulator and returns the emulator's exit value.
 * The instance start builds -descriptor and -classpath arguments from the JAD file and calls the
 * static one.
 */
package com.sun.kvem.environment;

import com.sun.kvem.midletsuite.InvalidJadException;
import com.sun.kvem.util.StringArrayUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Initiate debugging of a MIDlet run in the emulator.<br>
 * This class starts the KDP agent and it then passes the emulator options to
 * the emulator.
 *
 * @see com.sun.kvem.environment.KDP
 *
 */
public class Debugger extends Executor {

    private static final String KDP_CLASS_PATH =
            ToolkitDirs.LIB + "kdp.jar";

    private DebuggingOptions options;

    public Debugger(DebuggingOptions options, EmulatorConfiguration cfg,
                    File jadFile) {
        super(cfg, jadFile);
        this.options = options;
    }

    public Debugger(DebuggingOptions options, EmulatorConfiguration cfg,
                    URL jadURL) throws MalformedURLException {
        this(options, cfg, getFileFromURL(jadURL));
    }

    public static int start(DebuggingOptions options,
                                 EmulatorConfiguration cfg,
                                 String[] args) {
        int exitValue = 0;

        // Holding the Executor class lock makes launches through this method run one at a time,
        // including the port search.
        synchronized (Executor.class) {
        String[] emuargv;
        try {
            emuargv = fixEmulatorArgv(args, cfg);

            SocketLocator locator = new SocketLocator();

            int defaultDebuggingPort = ProfileEnvironment.
                getDefaultDebuggingPort();
            // The search starts at the profile's default debugging port; the chosen port is stored
            // in the options before getEmulatorArguments is called.
            int kvmPort = locator.findFreePort(defaultDebuggingPort);
            options.setKvmPort(kvmPort);
            String[] argv =
                StringArrayUtils.concatenate(options.getEmulatorArguments(),
                                             emuargv);

            String classpathClasspath = null;

            // Takes the value after the first -classpath; for argv {"-classpath", "app.jar"} this
            // gives "app.jar", and debuggerClasspath becomes the debug API classpath, the path
            // separator (":" on Unix), then "app.jar".
            for(int i = 0; i < argv.length; i++) {
                if (argv[i].equals("-classpath")) {
                    classpathClasspath = argv[i + 1];
                    break;
                }
            }

            // If no -classpath was found, assertValid fails, and Debug.assertTrue prints
            // "Assertion failed" and exits the JVM with status 1.
            Debug.assertValid(classpathClasspath);

            String debuggerClasspath =
                new ProfileEnvironment().getDebugAPIClassPath(cfg) +
                File.pathSeparator +
                classpathClasspath;

            KDP kdp = new KDP(new File(KDP_CLASS_PATH));

            Runnable debugStarter = kdp.create(options, kvmPort, debuggerClasspath);
            Thread debugThread = new Thread(debugStarter);

            Thread emulatorThread = ProfileEnvironment.getEmulatorThread(cfg,
                argv);
            emulatorThread.start();

            debugThread.start();

            // Wait until the debugger finishes, then terminate the
            // emulator and collect its exit value.
            //
            boolean exited = false;
            // Outside synchronous mode the method returns 0 right after starting both threads,
            // without waiting for either one.
            if (ProfileEnvironment.isSynchronousMode()) {
                while (!exited) {
                    try {
                        debugThread.join();
                        ((ProfileEnvironment.KVMThread)emulatorThread).terminate();
                        // Joining after terminate means exitValue is read only once the emulator
                        // thread has finished; an interrupt at any step repeats the whole
                        // sequence, including the join on the debugger.
                        emulatorThread.join();
                        exitValue = ((ProfileEnvironment.KVMThread)emulatorThread).exitValue();
                        exited = true;
                    } catch (InterruptedException ex) {
                        // If interrupted, then loop through again
                    }
                }
            }
        } catch (InvalidJadException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getExtraData());
            // Both failure paths report the error and return 1 instead of throwing.
            return 1;
        } catch (IOException ex) {
            Debug.error(ex.getMessage());
            return 1;
        }

        return exitValue;
        }
    }

    public int start() {
        int res = 1;

        try {
            // makeClassPath receives the buffer holding the JAD path, and the descriptor argument
            // is read from the buffer afterwards, so any change it makes is passed on; an
            // IOException leaves res at 1.
            StringBuffer tmpBuffer = new StringBuffer(jadFile.toString());
            String classPath = makeClassPath(tmpBuffer);
            String[] args = { "-descriptor", tmpBuffer.toString(), "-classpath",
                              classPath };
            res = start(options, cfg, args);
        } catch (IOException ex) {
            Debug.error(ex.getMessage());
        }

        return res;
    }
}
