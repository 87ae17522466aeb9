/*
 * Bootstraps the emulator from the command line. It checks the Java class-file version, defaults
 * the lime.loader system property, creates a profile configuration and selects the device named by
 * the first argument. Normally the remaining arguments go straight to ProfileEnvironment.start. In
 * autotest mode, runTest is called in a loop: it downloads a JAD from a URL, rewrites its jar
 * reference as an absolute URL into a temporary JAD file, and starts the emulator on that file.
 * Shared static state is the debug logger, the testsRun counter that marks the first round, and a
 * lazily built class loader for resource lookup.
 */
package com.sun.kvem.midp;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ProfileConfiguration;
import com.sun.kvem.environment.ProfileEnvironment;
import com.sun.kvem.environment.ToolkitDirs;

import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Used to bootstrap the emulator.
 */
public class Main {

    /**
     * JAD key whose value runTest resolves against the JAD's own URL and writes back in absolute
     * form.
     */
    private static final String JAR_URL = "MIDlet-Jar-URL";
    private static Debug debug;
    /**
     * Counts completed autotest rounds; main passes firstTime as true only while this is still
     * zero, which changes how runTest treats a refused connection.
     */
    private static int testsRun = 0;

    static {
        // Runs in the static initializer so the logger exists before main or any helper uses it.
        debug = Debug.create(classForName("com.sun.kvem.midp.Main"));
    }

    /**
     * Converts a path-valued system property to the form of the current
     * platform, setting directory separators as appropriate and making the
     * path absolute.
     *
     * @param key the system property name
     * @param def the value to assign the system property if not already set
     *
     * @return the current value of the system property, converted to the
     * platform form
     */
    private static String checkPathProperty(String key, String def) {
        // With a null default, an unset property stays unset and the method returns null without
        // touching system properties.
        if (def != null) {
            checkProperty(key, def);
        }
        String path = System.getProperty(key);
        if (path != null) {  // should always be true
            // Separators are normalized before resolving, so on Windows a default like
            // "bin/kwrapper" becomes "bin\kwrapper" and is then prefixed with the current
            // directory.
            path = correctPath(path);
            File f = new File(path);
            path = f.getAbsolutePath();
            System.getProperties().put(key, path);
            debug.println(2, "Set system property {0} = {1}", key, def);
        }
        return path;
    }

    /**
     * Adds the key/value pair to system properties if the key is not already
     * defined.
     *
     * @param key   system property to define (if not already defined)
     * @param value value to assign to the system property if current undefined
     */
    private static void checkProperty(String key, String value) {
        // An existing value always wins, so a property given with -D on the command line is left
        // untouched.
        if (System.getProperty(key) == null) {
            debug.println(2,
                "Adding to system properties:\n  {0} = {1}", key, value);
            System.getProperties().put(key, value);
        } else {
            debug.println(3, "System property {0} exists", key);
        }
    }

    private static boolean checkVMVersion() {
        final String JAVA_VERSION = "java.class.version";
        final String JAVA_VM_VERSION = "java.vm.version";
        // Class-file versions below 47.0 are rejected; Double.valueOf throws NumberFormatException
        // if the property is not numeric.
        final double MIN_JAVA_VERSION = 47.0;
        boolean ok = false;
        String javaVersion = System.getProperty(JAVA_VERSION);
        debug.println(3, "Java API version {0}", javaVersion);
        if (Double.valueOf(javaVersion).doubleValue() < MIN_JAVA_VERSION) {
            String vmVersion = System.getProperty(JAVA_VM_VERSION);
            debug.println(1, "Java VM version {0} is too old", vmVersion);
            System.err.println(format("WRONG_JDK_VERSION", vmVersion));
            try {
                // Probes for Swing first, so that without it the error is only printed to stderr
                // instead of failing on the dialog.
                Class.forName("javax.swing.JOptionPane");
                JOptionPane.showMessageDialog(null,
                    format("WRONG_JDK_VERSION", vmVersion), "Error",
                    JOptionPane.ERROR_MESSAGE);
            } catch (ClassNotFoundException e) {
                System.err.println("Cannot find Swing classes");
            }
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the cause, so
     * the call can be used in the static initializer and array initializers.
     */
    static Class classForName(String arg0)
    { try {return Class.forName(arg0);} catch (ClassNotFoundException ex) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);} }

    /**
     * Both separator kinds map to the platform one, so mixed input such as "lib/sub\\x" comes out
     * uniform.
     */
    private static String correctPath(String path) {
        return path.replace('/', File.separatorChar).replace('\\',
            File.separatorChar);
    }

    private static URL fileToURL(File f) throws MalformedURLException {
        URL url;
        try {
            url = f.toURL();
        } catch (NoSuchMethodError e) {
            String filename = f.getAbsolutePath();
            filename = filename.replace(File.separatorChar, '/');
            url = new URL("file://" + filename);
        }
        return url;
    }

    private static String fileToURLText(File file) throws MalformedURLException {
        String s = file.toURL().toExternalForm();
        if (!s.startsWith("file://")) {
            s = "file://" + s.substring("file:".length());
        }
        return s;
    }

    /**
     * Looks up a localized message through reflection on ToolbarResources.format(String, Object);
     * on any failure it falls back to returning the resource key itself.
     */
    private static String format(String textName, String param) {
        String text;
        try {
            Class toolbarClass = getToolbarClass(
                "com.sun.kvem.toolbar.ToolbarResources");
            Class[] signature =
                {classForName("java.lang.String"), classForName("java.lang.Object")};
            Method format =
                toolbarClass.getMethod("format", signature);
            // The target is null because format is invoked as a static method.
            text = (String) format.invoke(null, textName, param);
        } catch (Exception e) {
            if (debug.level(1)) {
                debug.println(1, "Error using {0}:\n  {1}",
                    "com.sun.kvem.toolbar.ToolbarResources", e);
                e.printStackTrace();
            }
            System.err.println("Cannot load resource manager");
            text = textName;
        }
        return text;
    }

    private static Class getToolbarClass(String className)
            throws ClassNotFoundException {
        // Tries the default class loader first, then a URLClassLoader over ktools.zip in the
        // toolkit lib directory; any Throwable along the way is reported as
        // ClassNotFoundException.
        try {
            Class cls;
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                // The loader is built on the first miss and cached in toolbarClassLoader, so later
                // lookups reuse it.
                if (toolbarClassLoader == null) {
                    debug.println(2, "Loading {0}", className);
                    String toolbarLocation =
                        ToolkitDirs.LIB + "ktools.zip";
                    File toolbar = new File(toolbarLocation);
                    URL toolbarUrl = fileToURL(toolbar);
                    toolbarClassLoader =
                        new URLClassLoader(new URL[] {toolbarUrl});
                }
                cls = toolbarClassLoader.loadClass(className);
            }
            return cls;
        } catch (Throwable e) {
            if (debug.level(1)) {
                debug.println(1, "Could not load class {0}: {1}",
                    className, e);
                e.printStackTrace();
            }
            throw new ClassNotFoundException(className);
        }
    }

    /**
     * Reads the whole resource into memory in 4096-byte chunks; exceptions from openStream
     * propagate unchanged, which runTest relies on to tell a refused connection from a missing
     * file.
     */
    private static byte[] getURLData(URL url) throws IOException {
        BufferedInputStream in = null;
        debug.println(2, "Downloading URL {0}", url);
        // Opened before the try, so a failed open leaves nothing to close.
        InputStream connectedUrl = url.openStream();
        ByteArrayOutputStream baos = null;
        try {
            in = new BufferedInputStream(connectedUrl);
            baos = new ByteArrayOutputStream();
            byte[] temp = new byte[4096];
            try {
                int count;
                while ((count = in.read(temp)) != -1) {
                    baos.write(temp, 0, count);
                }
            } catch (EOFException e) {
                // Ignored
            }
            debug.println(3, "Read {0} bytes", baos.size());
            return baos.toByteArray();
        } finally {
            // The nested finally closes the byte buffer even if closing the input stream throws.
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (baos != null) {
                    baos.close();
                }
            }
        }
    }

    /**
     * Sets up the system properties needed before running the emulator.
     */
    private static void initializeEnvironment() {
        /*
         * Set the lime.loader, if not already set, to kwrapper in the
         * toolkit bin directory.
         */
        String value = ToolkitDirs.BIN + "kwrapper";
        checkPathProperty("lime.loader", value);
    }

    /**
     * @param argv command line arguments.  There are two arguments:
     * <ul><li>device name
     * <li>either the MIDlet class name or "-descriptor" followed by
     * the jad URL</ul>
     */
    public static void main(String[] argv) {
        debug.println(2, "argv = {0}", argv);
        if (!checkVMVersion()) {
            debug.println(2, "Java API is out-of-date; exiting");
            System.exit(1);
        }
        // Fewer than two arguments ends the process with status 1.
        if (argv.length < 2) {
            syntax_and_quit();
        }
        initializeEnvironment();
        ProfileEnvironment environment = new ProfileEnvironment();
        ProfileEnvironment.setSynchronousMode(true);
        ProfileConfiguration configuration = (ProfileConfiguration)
            environment.createConfiguration();
        setDevice(argv[0], configuration);
        try {
            URL jad = null;
            // The autotest loop runs only when the kvem.autotest property is true and argv[1] is
            // exactly "-autotest". Otherwise everything after the device name is passed on, and a
            // "-autotest" anywhere among those arguments just switches the JAM mode.
            if (!Boolean.getBoolean("kvem.autotest") ||
                    !argv[1].equals("-autotest")) {
                String[] args = new String[argv.length - 1];
                System.arraycopy(argv, 1, args, 0, argv.length - 1);
                for (int i = 0; i < args.length; i++) {
                    if (args[i].equals("-autotest")) {
                        configuration.setJamMode("autotest");
                        break;
                    }
                }
                ProfileEnvironment.start(configuration, args);
            } else {
                debug.println(3, "Starting AWT threads");
                try {
                    String jadURLText;
                    // Accepted autotest forms are "device -autotest url" and "device -autotest
                    // -transient url"; any other shape exits through syntax_and_quit.
                    if (argv.length == 3) {
                        jadURLText = argv[2];
                    } else if (argv.length == 4 &&
                            argv[2].equals("-transient")) {
                        jadURLText = argv[3];
                    } else {
                        jadURLText = null;
                        syntax_and_quit();
                    }
                    jad = new URL(jadURLText);
                } catch (MalformedURLException e) {
                    System.err.println("Not a valid test URL:\n" + e);
                }
                debug.println(2, "JAD URL is {0}", jad);
                boolean keepGoing = true;
                // Repeats until runTest reports there is nothing more to run; firstTime is true
                // only before any emulator run has completed.
                while (keepGoing) {
                    keepGoing = runTest(environment, configuration,
                            jad, (testsRun == 0));
                    debug.println(2, "{0} tests run", testsRun);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            System.exit(0);
        } catch (IllegalThreadStateException ex) {
            // ignored
        }
    }

    /**
     * Returns true to ask main for another round and false to stop; unrecoverable fetch or parse
     * errors exit the process instead.
     */
    private static boolean runTest(ProfileEnvironment environment,
                               ProfileConfiguration configuration,
                               URL jadURL,
                               boolean firstTime)
            throws IOException {
        boolean ret = true;
        byte[] jadData = null;
        int fetchTries = 1;
        boolean success = false;
        // A refused connection returns at once. A missing file is retried up to three fetches, two
        // seconds apart. Any other I/O error exits with status 1.
        while (!success) {
            try {
                jadData = getURLData(jadURL);
                success = true;
            } catch (ConnectException e) {
                // A refusal on the very first fetch of the first round prints an error, waits two
                // seconds and returns true, so main tries again. A refusal in any other case ends
                // the run.
                if (firstTime && fetchTries == 1) {
                    System.err.println("Cannot connect to " + jadURL);
                    try {
                        Thread.sleep(2000);  // 2 seconds
                    } catch (InterruptedException e1) {
                        // ignored
                    }
                    return ret;
                } else {
                    debug.println(2, "No more tests");
                }
                return false;
            } catch (FileNotFoundException e) {
                // Tries 1 and 2 sleep and loop again; a third missing-file error stops the test
                // run.
                if (fetchTries == 3) {
                    debug.println(2, "No JAD file found; stopping test run");
                    return false;
                } else {
                    debug.println(2, "No JAD file found; trying again");
                    // Wait 2 seconds and try again
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        // ignored
                    }
                }
            } catch (IOException e) {
                System.err.println(e);
                e.printStackTrace();
                System.exit(1);
            }
            fetchTries++;
        }
        // An empty JAD body is treated as the end of the test run, not as an error.
        if (jadData.length == 0) {
            debug.println(2, "Empty JAD file; stopping test run");
            return false;
        }
        ByteArrayInputStream jadStream = new ByteArrayInputStream(jadData);
        Properties jad = new Properties();
        try {
            jad.load(jadStream);
        } catch (IOException e) {
            System.err.println("Malformed JAD file:\n");
            System.err.println(new String(jadData));
            System.exit(1);
        }
        // Resolve jar reference
        URL jar = null;
        try {
            String jarURLText =
                jad.getProperty(JAR_URL);
            jar = new URL(jadURL, jarURLText);
        } catch (NullPointerException e) {
            System.err.println("Malformed JAD file:\n");
            System.err.println(new String(jadData));
            System.err.println("\nNo JAR file defined");
            System.exit(1);
        } catch (MalformedURLException e) {
            System.err.println("Malformed JAD file:\n");
            System.err.println(new String(jadData));
            System.err.println("\nJAR file reference is not a valid URL");
            System.exit(1);
        }
        // Stored in absolute form because the rewritten JAD is read from a temporary file, where a
        // relative reference would no longer point beside the original JAD.
        jad.setProperty(JAR_URL, jar.toExternalForm());

        // recreate JAD in temp file, with jar reference resolved
        File tempFile = File.createTempFile("J2MEWTK", ".jad");
        // Each property is written as "key: value" on its own line, in the Properties enumeration
        // order rather than the original file order.
        FileWriter out = new FileWriter(tempFile);
        PrintWriter outWriter = new PrintWriter(out);
        try {
            Enumeration jadProps = jad.keys();
            while (jadProps.hasMoreElements()) {
                String key = (String) jadProps.nextElement();
                String value = jad.getProperty(key);
                outWriter.println(key + ": " + value);
            }
        } finally {
            // Closing flushes the writer, so the file is complete before the emulator reads it.
            outWriter.close();
        }

        debug.println(3, "JAD = {0}", jad);
        // The emulator gets the temporary JAD as a file URL, together with the -transient flag.
        String emulatorArgs[] = new String[] {
            "-transient",
            fileToURLText(tempFile)
        };
        debug.println(3, "Running emulator, argv = {0}", emulatorArgs);
        ProfileEnvironment.start(configuration, emulatorArgs);
        // Incremented only after start returns, so every later round passes firstTime as false.
        testsRun++;
        debug.println(3, "Emulator returned");
        // ret is never reassigned, so every completed run asks main for another round.
        return ret;
	}

	/**
	 * Matches the device name exactly against the configuration's list. A vetoed change is ignored
	 * and the current device stays. If no name matches and the list is non-empty, the available
	 * names are printed and the process exits. With a null or empty list, only the error is
	 * printed and startup continues.
	 */
	private static void setDevice(String device,
			ProfileConfiguration configuration) {
		String[] deviceList = configuration.getDeviceList();
		for (int i = 0; deviceList != null && i < deviceList.length; i++) {
			if (deviceList[i].equals(device)) {
                try {
                    debug.println(2, "Setting the device to {0}", device);
                    configuration.setDeviceName(device);
                } catch (PropertyVetoException ex) {
                    // ignore
                }
				return;
			}
		}
        System.err.println("Specified device template not found: " + device);
		if (deviceList != null && deviceList.length != 0) {
            System.err.println("Avaliable templates are:");
			for (int i = 0; i < deviceList.length; i++) {
				// The names go to stdout, while the header lines above go to stderr.
				System.out.println(deviceList[i]);
			}
			System.exit(1);
		}
	}

    /**
     * Prints usage and ends the process with status 1, so callers never continue past it.
     */
    private static void syntax_and_quit() {
		System.err
				.println("Syntax: com.sun.kvem.midp.Main <device_name> <class>"
						+ " | -descriptor <jad>");
        System.exit(1);
    }

    /**
     * Set lazily by getToolbarClass. Its null initializer runs after the static block above, which
     * does not use it.
     */
    private static ClassLoader toolbarClassLoader = null;
}
