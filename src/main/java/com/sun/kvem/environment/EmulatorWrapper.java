package com.sun.kvem.environment;

import com.sun.kvem.toolbar.MainWindow;
import com.sun.kvem.util.StringArrayUtils;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.Utils;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Processes the command line arguments for the emulator.
 */

public class EmulatorWrapper {

    /**
     * The custom exception used by {@link #run}.
     */
    public static class SyntaxException extends Exception {
	SyntaxException(String msg) {
	    super(msg);
	}
    }

    /**
     * All debugging output for this class goes through this object.
     */
    private static Debug debug;

    /**
     * Keeps all the debug properties specified from the command line.
     */
    private Properties debugProperties;

    /**
     * Manages debugging options to be specified from the command line.
     */
    private DebuggingOptions debuggingOptions;

    /**
     * Location of the preferences file.
     */
    private static File preferencesLocation;

    /**
     * Stores the preferences specified in the preferences file.
     */
    PropertiesFile preferences;

    /**
     * An object to encapsulate the options specifying how the emulator is run
     * after the options have been processed.
     */
    private RunningOptions runningOptions;

    /**
     * Manages tracing options to be specified from the command line.
     */
    private TracingOptions tracingOptions;

    static Class emulatorWrapperClass;
    /**
     * Creates a new EmulatorWrapper.
     */
    public EmulatorWrapper() {
	super();
    }

    /**
     * Returns the current configuration, creating it if necessary.
     * @param configuration the current configuration
     * @param env the current environment
     * @throws IOException if there was a problem reading the preferences file
     */
    private ProfileConfiguration getConfiguration(
	    ProfileConfiguration configuration, ProfileEnvironment env)
	throws IOException {
	// The configuration is built once and reused, so a later -Xverbose or the final setup sees the
	// same object and the preferences file is read only once.
	if (configuration == null) {
	    configuration = (ProfileConfiguration) env.createConfiguration();
	    initializeConfiguration(configuration);
	}
	return configuration;
    }

    /**
     * Returns the debugging properties specified from the command line
     */
    private Properties getDebugProperties() {
	if (debugProperties == null) {
	    debugProperties = new Properties();
	}
	return debugProperties;
    }

    /**
     * Returns the object encapsulating the debugging options. The object is
     * created if it doesn't exist.
     */
    private DebuggingOptions getDebuggingOptions() {
	if (debuggingOptions == null ) {
	    debuggingOptions = new DebuggingOptions();
	}
	return debuggingOptions;
    }

    /**
     * Returns the current environment, creating it if necessary.
     * @param env the current environment
     */
    private ProfileEnvironment getEnvironment(ProfileEnvironment env) {
	return env == null ? new ProfileEnvironment() : env;
    }

    /**
     * Returns the location of the preferences file.
     */
    private static File getPreferencesLocation() {
	return preferencesLocation;
    }

    /**
     * Returns the object encapsulating the options to run the emulator with
     * after the class path and the application have been processed.
     */
    private RunningOptions getRunningOptions() {
	if (runningOptions == null ) {
	    runningOptions = new RunningOptions();
	}
	return runningOptions;
    }

    /**
     * Returns the object managing tracing options for the emulator.
     */
    private synchronized TracingOptions getTracingOptions() {
	if (tracingOptions == null ) {
	    tracingOptions = new TracingOptions();
	}
	return tracingOptions;
    }

    /**
     * Returns the version of the emulation environment.
     */
    private static String getVersionString() {
	return ToolkitResources.getString("TITLE_VERSIONED") +
               "\nProfile: MIDP-2.0" +
               "\nConfiguration: CLDC-1.1";
    }

    /**
     * Initializes the configuration object with the preferences configured
     * from the preferences file.
     * @param configuration the configuration to be initialized
     * @throws IOException if there was an error reading the file
     */
    private void initializeConfiguration(ProfileConfiguration configuration)
	throws IOException {

	try {
	    // The bundled emulator.properties is read first; a file given with -Xprefs then replaces
	    // its property list, so every key it defines wins.
	    preferences = new PropertiesFile(new File(ToolkitDirs.LIB,
		"emulator.properties"));
	    File f = getPreferencesLocation();
	    if (f != null) {
		// overrides preferences
		preferences.setPropertiesList(new PropertiesFile(f).getPropertiesList());
	    }

	    // Tracing defaults come from the preferences here; -Xverbose options parsed afterwards
	    // switch further traces on over these defaults.
	    getTracingOptions().setFromProperties(preferences);
	    getTracingOptions().setTraceConfiguration(configuration);

	    String heapsize = preferences.getProperty("heap.size");
	    if (heapsize != null) {
		configuration.setHeapSize(heapsize);
	    }

	    /*
	     * Controls whether KVEM will use proxy or not.
	     */
	    boolean useProxy = "true".equalsIgnoreCase(
		preferences.getProperty("proxy.use")
	    );

	    if (useProxy) {
	    	String host = preferences.getProperty("http.proxyHost");
	    	// An empty or missing proxy host leaves the proxy unset even when proxy.use is true.
	    	if ((host != null) && !host.equals("")) {
	    	    System.setProperty("http.proxyHost", host);

	    	    // proxyHost can be set without proxyPort
		    String port = preferences.getProperty("http.proxyPort");

		    if ((port != null) && !port.equals("")) {
		        System.setProperty("http.proxyPort", port);
		        // The proxy is passed on as "host:port", for example "proxy:8080"; without a port
		        // only the host is passed.
		        configuration.setHttpProxy(host + ':' + port);
	    	    } else {
	    		// port has not been configured, clear an old value, if any
	    		System.clearProperty("http.proxyPort");
		        configuration.setHttpProxy(host);
		    }
	    	}
	    }

	    // HTTPS proxy settings only reach the configuration and are never copied to system
	    // properties, unlike the HTTP ones above.
	    if (useProxy) {
	    	String host = preferences.getProperty("https.proxyHost");
	        if ((host != null) && !host.equals("")) {
		    String port = preferences.getProperty("https.proxyPort");
		    if ((port != null) && !port.equals("")) {
		 	configuration.setHttpsProxy(host + ':' + port);
	    	    } else {
		        configuration.setHttpsProxy(host);
		    }
	    	}
	    }
	} catch (IOException ex) {
	    // Any read failure is reported against the -Xprefs location, which may be null when only
	    // the bundled file failed.
	    String s = ToolkitResources.format("ERROR_PREFERENCES",
		getPreferencesLocation());
	    throw new IOException(s);
	}
    }

    //-----------------------------------------------------------------
    //   Methods that set certain options from the command line args
    //-----------------------------------------------------------------

    /**
     * Returns true if the given hostname is the local machine.
     * The method is called in debugging mode to make sure the emulator is
     * operated in server mode.
     * @param host the name of the host to be checked
     * @throws UnknownHostException if the host name cannot be resolved
     */
    private boolean isLocalHost(String host)
	throws UnknownHostException {

	// Compares resolved addresses rather than names, so "localhost", a bare address or the machine
	// name all match when they resolve to one of the local host's addresses.
	InetAddress hostAddr = InetAddress.getByName(host);
	if (hostAddr.isLoopbackAddress()) {
	    return true;
	}
	InetAddress localAddr = InetAddress.getLocalHost();

	List hosts = Arrays.asList(
	    InetAddress.getAllByName(localAddr.getHostName()));

	for (Iterator iter = hosts.iterator(); iter.hasNext();) {
	    InetAddress addr = (InetAddress) iter.next();
	    if (hostAddr.equals(addr)) {
		return true;
	    }
	}
	return false;
    }

    //-----------------------------------------------------------------
    //                Methods related to command line arguments
    //-----------------------------------------------------------------

    /**
     * The execution starts here when the emulator is invoked from the
     * command line.
     * @param args the command line arguments
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
	String[] argv;
	int ret;

        // With exactly two arguments, -version and -Xquery skip the keep-alive handshake and drop
        // the second argument.
        if (args.length == 2 && args[0].equals("-version")) {
            argv = new String[] { "-version" };
	}
        else if (args.length == 2 && args[0].equals("-Xquery")) {
            argv = new String[] { "-Xquery" };
	}
	else {
            // See if the command args are run by the KeepAliveConnection
            if (!Utils.validateKeepAliveArgs("emulator", args)) {
                // Arguments that do not pass the keep-alive check end the process before any
                // parsing.
                System.exit(1);
            }

            final KeepAliveConnection conn = new KeepAliveConnection();
            argv = conn.processArgv(args);

            // The connection is told to exit the process through its callback, so the emulator
            // stops when the launching side goes away.
            conn.setCallback(KeepAliveConnection.CALLBACK_EXIT);

            conn.run();
        }

	debug.println(1, "Running EmulatorWrapper, argv = {0}", argv);

	// If the first option is "-gui", runs in GUI mode.
	EmulatorWrapper emulatorWrapper = new EmulatorWrapper();
	// "-gui" must be the first argument; it is stripped and all output is captured for an error
	// dialog.
	if (argv.length > 0 && argv[0].equals("-gui")) {
	    ret = UIExecutor.runInGUI(emulatorWrapper, argv);
	} else {
	    ret = emulatorWrapper.run(argv);
	}
	debug.println(1, "run() returned {0}", ret);

	System.exit(ret);
    }

    /**
     * Sets the location where the preferences are read.
     */
    private static void setPreferencesLocation(File location) {
	EmulatorWrapper.preferencesLocation = location;
    }

    /**
     * Prints out the command syntax to the given output stream.
     */
    private void syntax(PrintStream out) {

	String[] helpText = {
	    "Syntax:",
	    "",
	    "emulator [arguments] <Application>",
	    "",
	    "Arguments are:",
	    "",
	    "-classpath, -cp    The class path for the VM",
	    "-D<property=value> Property definitions",
	    "-version           Display version information about the emulator",
	    "-help              Display list of valid arguments",
	    "-Xverbose[: allocation | gc | gcverbose | class | classverbose |",
	    "         verifier | stackmaps | bytecodes | calls | ",
	    "         callsverbose | frames | stackchunks | exceptions | ",
	    "         events | threading | monitors | networking | all",
	    "                   enable verbose output",
	    "-Xquery",
	    "                   Query options",
	    "-Xdebug            Use a remote debugger",
	    "-Xrunjdwp:[transport=<transport>,address=<address>,server=<y/n>",
	    "           suspend=<y/n>]",
	    "                   Debugging options",
	    "-Xdevice:<device name>",
	    "                   Name of the device to be emulated",
	    "-Xdescriptor:<JAD file name>",
	    "                   The JAD file to be executed",
	    "-Xjam[:install=<JAD file url> | force | list | storageNames |",
	    "           run=[<storage name> | <storage number>] |",
	    "           remove=[<storage name> | <storage number> | all] |",
	    "           transient=<JAD file url>]",
	    "                   Java Application Manager and support",
	    "                   for Over The Air provisioning (OTA)",
	    "-Xautotest:<JAD file url>",
            "                   Run in autotest mode",
	    "-Xheapsize:<size>  (e.g. 65536 or 128k or 1M)",
	    "                   specifies the VM heapsize",
	    "                   (overrides default value)",
	    "-Xprefs:<filename> Override preferences by properties in file",
	    "-Xnoagent          Supported for backwards compatibility",
            "-Xdomain:<domain_name>",
            "                   Set the MIDlet suite's security domain",
	};

	for (int i = 0; i<helpText.length; i++) {
	    out.println(helpText[i]);
	}
    }

    /**
     * Returns true if the given string is either "Y", or "y", returns false if
     * it's either "N", or "n", throws IllegalArgumentException if no valid
     * parameter is specified.
     */
    private boolean yesOrNo(String param) {
	// A null param throws NullPointerException here; run() relies on that to tell "not given"
	// apart from an invalid value.
	if (param.equalsIgnoreCase("y")) {
	    return true;
	} else if (param.equalsIgnoreCase("n")) {
	    return false;
	} else {
	    throw new IllegalArgumentException("'' is not a valid option ");
	}
    }

    /**
     * The argv processing is done here.
     * @param args the command line arguments
     * @return a value to be then passed to System.exit
     */
    public int run(String[] args) {
	boolean help = false;
	boolean query = false;
	boolean version = false;
	boolean midletChooser = false;
	boolean ota = false;
	boolean otaForce = false;

	String device = null;
	String domain = null;

	String otaCmd = null;
	String otaParam = null;
	String otaForceParam = null;

	String autotestURL = null;
	/*
	 * The arguments following the application are stored here for
	 * further processing.
	 */
	List emuArgs = new ArrayList();

	int exitStatus = 0;

	// Cleared on every call so a preferences file from an earlier run does not leak into this one.
	setPreferencesLocation(null);

	/* this array needs to be sorted alphabetically */
	String[] debugPropertyNames = { "address", "server", "suspend", "transport"};

	/* this array needs to be sorted alphabetically */
	String[] jamCommandNames = { "install", "list", "remove", "run",
	    "storageNames", "transient"};

	// created while parsing if -Xverbose is given
	ProfileEnvironment environment = null;
	ProfileConfiguration initialConfiguration = null;

	// Preferences are found in a first pass so that -Xverbose, which loads the configuration while
	// parsing, already sees the -Xprefs file wherever it appears.
	try {
	    /*
	     * We first search for the preferences file, which has to be
	     * processed before anything else.
	     */
	    for (int i=0; i < args.length ; i++) {
		String pref = null;
		if (args[i].startsWith("-Xprefs:")) {
		    pref = args[i];
		    pref = pref.substring("-Xprefs:".length());
		    // An empty "-Xprefs:" is accepted and ignored; a name that is not an existing file is
		    // a syntax error.
		    if (!pref.trim().equals("")) { // e.g. [-Xprefs:]
			setPreferencesLocation(new File(pref));
			if (!getPreferencesLocation().isFile()) {
			    setPreferencesLocation(null);
			    String message = "Invalid preferences file: "+pref;
			    throw new SyntaxException(message);
			}
		    }
		}
	    }

	    /*
	     * Now any command line arguments take precedence over the corresponding
	     * settings in the preferences file.
	     */
	    int i;
	    // Options are parsed left to right; the first argument not starting with "-" is the
	    // application, and it and everything after it go to the emulator unparsed.
	    for (i = 0; i < args.length; i++) {
		String arg = args[i];

		debug.println(2,
		    "Parsing {0}", arg);

		if (arg.equals("-classpath") || arg.equals("-cp")) {
                    if (args.length == i+1) {
			throw new SyntaxException("Missing value after: "+arg);
		    }
                    String userClassPath = args[i+1];
		    // Repeated -classpath options accumulate, e.g. "-cp a.jar -cp b.jar" gives "a.jar" +
		    // path separator + "b.jar".
		    String classPath = getRunningOptions().getClassPath();
		    if (classPath != null) {
			userClassPath = classPath + File.pathSeparator +
			    userClassPath;
		    }
		    getRunningOptions().setClassPath(userClassPath);
                    // Skips the value that was just consumed.
                    i++;
                } else if (arg.startsWith("-D")) {
		    getRunningOptions().addPropertyDefinition(arg);
                } else if (arg.equals("-version")) {
		    version = true;
                } else if (arg.equals("-help")) {
		    help = true;
                } else if (arg.equals("-Xverbose")) {
		    // -Xverbose forces the environment and configuration to exist now, because tracing is
		    // applied to the configuration.
		    environment = getEnvironment(environment);
		    initialConfiguration = getConfiguration(initialConfiguration, environment);
		    getTracingOptions().setTrace("all", true);
		} else if (arg.startsWith("-Xverbose:")) {
		    environment = getEnvironment(environment);
		    initialConfiguration = getConfiguration(initialConfiguration, environment);
		    String s = arg.substring("-Xverbose:".length());

		    StringTokenizer st = new StringTokenizer(s, ",");
		    while (st.hasMoreTokens()) {
			String t = st.nextToken();
			try {
			    getTracingOptions().setTrace(t, true);
			} catch (IllegalArgumentException ex) {
			    String msg = "\"" + t + "\"" +
				" is not a valid option for -Xverbose";
			    throw new SyntaxException(msg);
			}
		    }
                } else if (arg.startsWith("-Xquery")) {
		    query = true;
		} else if (arg.equals("-Xdebug")) {
		    getDebuggingOptions().setDebugMode(true);
		} else if (arg.startsWith("-Xautotest:")) {
		    // A second -Xautotest is rejected rather than replacing the first URL.
		    if (autotestURL != null) {
			throw new SyntaxException("-Xautotest " +
			    "can only be included once");
		    }
		    autotestURL = arg.substring("-Xautotest:".length());
		    try {
			URL url = new URL(autotestURL);
			// Only http URLs are accepted; a well-formed URL of another protocol is still a syntax
			// error.
			if (!url.getProtocol().equals("http"))
			    throw new SyntaxException("Autotest mode is only " +
			      "supported over HTTP");
		    } catch (MalformedURLException ex) {
			throw new SyntaxException("'" + autotestURL +
			    "' is not a valid URL");
		    }
		    getRunningOptions().setAutotestMode(true);
                } else if (arg.startsWith("-Xjam")) {
		    ota=true;

		    // A bare "-Xjam" only turns on OTA mode and leaves the command unset, which later
		    // selects the "empty" JAM mode.
		    if (arg.length() > "-Xjam".length()) {
			// char ':'
			char separator = arg.charAt("-Xjam".length());
			if (separator != ':') {
			    throw new SyntaxException("Unknown option: " + arg);
			}

			int idx = arg.indexOf("=");
			if (idx == -1) {
			    String param = arg.substring("-Xjam".length()+1);
			    // "-Xjam:force" is a flag kept beside the command, so it can appear in a separate
			    // argument from "-Xjam:install=...".
			    if (param.equals("force")) {
				otaForce = true;
			    } else {
				otaParam = "";
				// remove and run need a suite name, so the forms without "=" are rejected for
				// them.
				if (param.equals("remove") || param.equals("run")) {
				    throw new SyntaxException("** You must supply " +
					"a MIDlet suite name\n");
				}
				otaCmd = param;
			    }
			} else {
			    /*
			     * A comma content is allowed for
			     * '-Xjam:transient=' and '-Xjam:run=' only.
			     */
			    otaCmd = arg.substring("-Xjam".length()+1,
			        idx);
			    otaParam = arg.substring(idx+1);
			    int comma = -1;
			    // Only transient and run split their parameter at the first comma, e.g.
			    // "run=Suite,1" gives otaParam "Suite" and otaForceParam "1".
			    if (otaCmd.equals("transient") || otaCmd.equals("run")) {
				comma = otaParam.indexOf(",");
			    }
			    if (comma != -1) {
				otaForceParam = otaParam.substring(comma + 1);
				otaParam=otaParam.substring(0, comma);
			    } else {
				otaForceParam = null;
			    }
			}

			// jamCommandNames must stay in sorted order, since binarySearch on an unsorted array
			// gives undefined results.
			if (otaCmd != null
			    && Arrays.binarySearch(jamCommandNames, otaCmd) < 0) {
				String msg = "\"" + otaCmd + "\"" +
				" is not a valid option for -Xjam";
				throw new SyntaxException(msg);
			    }
		    }
		} else if (arg.startsWith("-Xrunjdwp:")) {
		    String s = arg.substring("-Xrunjdwp:".length());

		    StringTokenizer st = new StringTokenizer(s, ",");
		    while (st.hasMoreTokens()) {
			String t = st.nextToken();

			debug.println(3, "Parsing {0}",
			    t);

			int index = t.indexOf("=");

			// Rejects items with no "=" and items with an empty key such as "=y".
			if (index <= 0) {

			    /* %%1 contains an illegal option
			       [Xrunjdwp:%%1], e.g. Xrunjdwp:server=n,tran */
				String msg = "\"" + t + "\"" + " is not" +
				" a valid option for -Xrunjdwp";
				throw new SyntaxException(msg);
			}

			String key = t.substring(0, index);

			String value = t.substring(index + 1);

			// debugPropertyNames must stay sorted for binarySearch; a repeated key keeps the last
			// value.
			if (Arrays.binarySearch(debugPropertyNames, key) >= 0) {
			    getDebugProperties().put(key, value);
			} else {

			    /* %%1 contains an illegal option
			       [Xrunjdwp:%%1], e.g. Xrunjdwp:server=n,tran */
				String msg = "\"" + t + "\"" + " is not" +
				" a valid option for -Xrunjdwp";
				throw new SyntaxException(msg);
			}
		    }
		} else if (arg.startsWith("-Xdevice:")) {
		    device = arg.substring("-Xdevice:".length());

                } else if (arg.startsWith("-Xdomain:")) {
		    domain = arg.substring("-Xdomain:".length());

                } else if (arg.startsWith("-Xdescriptor:")) {
		    String jadArg = arg.substring("-Xdescriptor:".length());
                    /* If -Xdescriptor:<file_name> is empty the MIDlet
                     * chooser is run instead.                          */
                    if (jadArg.length() != 0 && !jadArg.toLowerCase().endsWith(".jad"))
                        throw new SyntaxException(new StringBuffer().append("\"").append(jadArg)
                            .append("\" does not").append(" end with a \".jad\" extension.").toString());

		    // An empty "-Xdescriptor:" selects the MIDlet chooser instead of a JAD file.
		    midletChooser = jadArg.length() == 0;
		    getRunningOptions().setJadPath(jadArg);
                } else if (arg.startsWith("-Xdescriptor")) {
                    // Expecting to find the file name in the next argument.
                    String jadArg = args[++i];
                    if (!jadArg.toLowerCase().endsWith(".jad"))
                        throw new SyntaxException(new StringBuffer().append("\"").append(jadArg)
                            .append("\" does not").append(" end with a \".jad\" extension.").toString());

		    getRunningOptions().setJadPath(jadArg);

		} else if (arg.startsWith("-Xheapsize:")) {
		    String memSize = arg.substring("-Xheapsize:".length());
		    try {
			getRunningOptions().setHeapSize(memSize);
		    } catch (NumberFormatException ex) {
			String msg = "'" + memSize + "' is not a " +
			    "valid option to -Xheapsize";
			throw new SyntaxException(msg);
		    }
                } else if (arg.equals("-Xnoagent")) {
		    // ignore, this option is just for backwards compatibility
		} else if (args[i].startsWith("-Xprefs:")) {
		    // already processed above
                } else if (args[i].startsWith("-")) {
                    // Sorted for binarySearch; these names without ":" are reported as needing a
                    // parameter instead of as unknown.
                    String emuOneParamArgs[] = {"-Xautotest","-Xdevice",
			"-Xdomain", "-Xheapsize", "-Xprefs", "-Xrunjdwp"};
                    // Only the exact option name matches, so "-Xdevice" gets the "needs
                    // parameters" message while "-Xdevicefoo" is unknown.
                    if (Arrays.binarySearch(emuOneParamArgs, args[i]) >= 0)
			throw new SyntaxException(args[i] + " needs parameters");

		    throw new SyntaxException("Unknown parameter: "+args[i]);
                } else {
		    /**
		     * Collects all the remaining arguments.
		     */
		    for (; i<args.length; i++) {
                        emuArgs.add(args[i]);
                    }

		    // the argument processing should have seen them all above,
		    // since these options are supposed to follow "<Application>"
		    break;
                }
	    } // for
	} catch (SyntaxException se) {

	    // Error message printed to stderr.
	    System.err.println(se.getMessage());
	    syntax(System.err);
	    return 1; // returns a non-zero value
	} catch (Exception ex) {
	    ex.printStackTrace();
	    syntax(System.err);
	    return 1; // returns a non-zero value
	}

	//------------------ Take action based on the value of the arg flags

	if (args.length == 0) {
	    syntax(System.err);
	    exitStatus = 1;

	} else if (help) {
	    syntax(System.out);
	    exitStatus = 0;

	} else if (version) {

	    System.out.println(getVersionString());

	    File af = new File(ToolkitDirs.API);
	    File[] apis = af.listFiles(new FilenameFilter() {
		public boolean accept(File dir, String name) {
		    int len = name.length();
		    // Names need more than four characters, so a file named just ".jar" is skipped.
		    if (len > 4) {
			return name.substring(len-4).equalsIgnoreCase(".jar");
		    }
		    return false;
		}
	    });

	    List optionals = new ArrayList();
	    for (int j = 0; j < apis.length; j++) {
		try {
		    // Each API jar is opened unverified; an unreadable jar is logged and left out rather
		    // than failing the version output.
		    Manifest m = new JarFile(apis[j], false).getManifest();
		    Attributes attrs = m.getMainAttributes();
		    String type = attrs.getValue("API-Type");
		    String api = attrs.getValue("API");
		    String vers = attrs.getValue("API-Specification-Version");
		    // Only jars whose manifest marks them "Optional" and names an API are listed, e.g.
		    // "API-1.0" when a version is given.
		    if (api != null && "Optional".equals(type)) {
			if (vers == null) {
			    optionals.add(api);
			} else {
			    optionals.add(api + '-' + vers);
			}
		    }
		} catch (IOException ex) {
		    debug.exception(1, ex);
		}
	    }
	    Collections.sort(optionals);

	    StringBuffer sb = new StringBuffer("Optional: ");
	    for (Iterator it = optionals.iterator(); it.hasNext();) {
		sb.append(it.next());
		if (it.hasNext()) {
		    sb.append(',');
		}
	    }
	    System.out.println(sb);

	    exitStatus = 0;
	} else {
	    /*
	     * Processing of arguments -------------------------------------
	     */

	    // create the environment unless it was created while parsing
	    ProfileEnvironment env = getEnvironment(environment);
	    ProfileConfiguration configuration;
	    try {
		configuration = getConfiguration(initialConfiguration, env);

		// Preferences are passed on here after the configuration exists, so the environment gets
		// the same -Xprefs file.
		env.setCmdLineProperties(preferencesLocation);
	    } catch (IOException ex) {
		System.err.println(ex.getMessage());
		return 1;
	    }

	    //------------------ Act on query
	    if (query) {
		String[] devices = configuration.getDeviceList();

		System.out.println("# List of supported devices");
		System.out.print("device.list: ");
		for (int i = 0; i < devices.length; i++) {
		    if (i != 0) {
			System.out.print(", ");
		    }
		    System.out.print(devices[i]);
		}
		System.out.println("");
		System.out.println("uei.version: 1.0.1");
		System.out.print("uei.arguments: ");

		System.out.print("Xverbose,Xquery,Xdebug,Xrunjdwp,Xdevice,");
		System.out.println("Xdescriptor,Xjam,Xautotest,Xheapsize");

		for (int i = 0; i < devices.length; i++) {
		    // The same environment serves as both the API and bootclasspath source for each
		    // device.
		    new DeviceProperties(devices[i], env, env).write();
		}

		exitStatus = 0;

		//------------------ If query was not specified
	    } else {

		getTracingOptions().setTraceConfiguration(configuration);

		//------------------ Act on debug
		if (getDebuggingOptions().isDebugMode()) {
		    String transport  =
			getDebugProperties().getProperty("transport");

		    String hostPort =
			getDebugProperties().getProperty("address");

		    String serverMode =
			getDebugProperties().getProperty("server");

		    String suspendMode =
			getDebugProperties().getProperty("suspend");

		    // --------------------- -Xrunjdwp:transport

		    if (transport == null) {
			System.err.println("No debugging transport " +
			    "specified, using dt_socket");

		    // --- Fail if any transport other than socket
		    } else if (!transport.equals("dt_socket")) {
			System.err.println("The debugging transport " + "\"" +
			    transport + "\"" + "is not supported.\n" +
			    "Use dt_socket instead.");
			return 1;
		    }

		    // -------------- Act on server

		    try {
			// A missing server value falls back to server mode; only a value other than y or n is
			// an error.
			getDebuggingOptions().setServerMode(yesOrNo(serverMode));
		    } catch (NullPointerException ex) {
			System.err.println("Debugging mode not specified; " +
			    "running the emulator in server mode");
			getDebuggingOptions().setServerMode(true);
		    } catch (IllegalArgumentException ex) {
			System.err.println("Debugging parameter 'server=" +
			    serverMode + "' not recognized");
			return 1;
		    }

		    // ------------- Act on suspend

		    try {
		 // A missing suspend value means do not suspend.
		 getDebuggingOptions().setSuspendMode(yesOrNo(suspendMode));
		    } catch (NullPointerException ex) {
		getDebuggingOptions().setSuspendMode(false);
		    } catch (IllegalArgumentException ex) {
			System.err.println("Debugging parameter 'suspend=" +
			    suspendMode + "' not recognized");
			return 1;
		    }

		    // --------------

		    /*
                     * If -Xrunjdwp is specified without the address, we
                     * have to fail.
                     */
		    if (hostPort == null) {
			System.err.println("Debugging address not specified");
			return 1;
		    }

		    // An address of the form "host:port" keeps its host, which must be local in server
		    // mode; a bare port uses 127.0.0.1.
		    int i = hostPort.indexOf(":");

		    if (i != -1) {
			String host = hostPort.substring(0,i);
			hostPort = hostPort.substring(i+1);
			if (getDebuggingOptions().isServerMode()) {
			    try {
			if (!isLocalHost(host)) {
			    System.err.println(
				"You can only specify the local host for " +
				"debugging in server mode");
			    return 1;
			}
			    } catch (java.net.UnknownHostException ex) {
				System.err.println("Cannot resolve host name: ");
				System.err.println(ex);
				return 1;
			    }
			}
			getDebuggingOptions().setDebuggingHost(host);
		    } else {
			getDebuggingOptions().setDebuggingHost("127.0.0.1");
		    }

		    try {
	    // A non-numeric port gets the range message; range checks done by setDebuggingPort surface
	    // as IllegalArgumentException.
	    int port = Integer.parseInt(hostPort);
			getDebuggingOptions().setDebuggingPort(port);
	    } catch (NumberFormatException ex) {
		String msg = ToolkitResources.format("UEI_DEBUG_PORT_RANGE", hostPort);
		System.err.println(msg);
		    return 1;
	    } catch (IllegalArgumentException ex) {
		System.err.println(ex.getMessage());
		    return 1;
		    }
		} // end -Xrunjdwp

		//---------------- Act on device argument
		// device == null means that the -Xdevice has not been specified
		if (device == null) {
		    device = preferences.getProperty("kvem.device");
		    if (device == null) {
			String str[] = configuration.getDeviceList();
			if (str.length != 0) {
			    device = str[0];
			} else {
			    String msg = ToolkitResources.getString("NO_DEVICE_TEMPLATES");
			    System.err.println(msg);
			    return 1;
			}
		    }
		}

		String[] deviceList = configuration.getDeviceList();
		try {
		    // An unknown name is vetoed by the configuration, and the valid names are printed.
		    configuration.setDeviceName(device);
		} catch (PropertyVetoException ex) {
		    System.err.println("\"" + device + "\"" + " is not a " +
                        "valid device name. The following are " +
                        "valid names:\n");
		    for (int j = 0; j < deviceList.length; j++) {
			System.err.println(deviceList[j]);
		    }
		    return 1;
		}

		//------------------ Act on the domain flag
		if (domain != null) {
		    configuration.setSecurityDomain(domain);
		}

                // ------------------ Act on autotest
                if (getRunningOptions().isAutotestMode()) {
                    // Autotest cannot be combined with debugging or with JAM mode; its URL is
                    // passed to the emulator as "-autotest <url>".
                    if (getDebuggingOptions().isDebugMode()) {
			System.err.println("-Xautotest cannot be " +
			                   "used at the same time as -Xdebug");
                        syntax(System.err);
                        return 1;
                    }
		    if (ota) {
                          System.err.println("-Xautotest cannot be used at the " +
			                     "same time as -Xjam");
                          syntax(System.err);
                          return 1;
                    }
                    configuration.setJamMode("autotest");
                    emuArgs.add("-autotest");
                    emuArgs.add(autotestURL);
                }

		//---------------- Organizing the arguments for the VM

		getRunningOptions().setClassPath(
		    getRunningOptions().getAbsoluteClassPath());

                /*
		 * Concatenates any remaining arguments to the set of arguments
		 * processable by ProfileEnvironment.
		 */
		String[] finalArgv =
		    StringArrayUtils.concatenate(
                        getRunningOptions().getEmulatorArguments(),
		        StringArrayUtils.create(emuArgs)
		    );

		// Synchronous mode is set before start or debug so that the exit status returned here is
		// the emulator's own.
		ProfileEnvironment.setSynchronousMode(true);

		//--------------------------------------------------------------------------------
		//---------------------------        OTA Mode        -----------------------------
		//--------------------------------------------------------------------------------
		if (ota) {   // OTA: Run the JAM mode

		    // JAM mode builds its own argument list, so options and application arguments
		    // collected for a normal run are dropped.
		    if (finalArgv.length > 1)
		        Debug.warning("Running JAM, Ignoring all other " +
		            "options (but \"-Xheapsize\", and OTA flags if provided)" );

		    List argv = new ArrayList();
		    if (otaCmd != null) {
			configuration.setJamMode(otaCmd);

			// The command becomes the first JAM argument, e.g. "-Xjam:install=URL" gives "-install
			// URL".
			argv.add(0, "-"+otaCmd);
			// -Xjam:install=FILE together with -Xjam:force
			if (otaForce && otaCmd.equals("install")) {
			    argv.add("-force");
			}
			argv.add(otaParam);
			if (otaForceParam != null) {
			    argv.add(otaForceParam);
			}

			debug.println(3, "otaCmd = {0}", otaCmd);

			if (getDebuggingOptions().isDebugMode() &&
				otaCmd.equals("run")) {

			    debug.println(3, "preferences = {0}",
				preferences);

			    String sroot =
				preferences.getProperty("storage.root");
			    if (sroot == null || sroot.equals("")) {
				sroot =
				    preferences.getProperty("kvem.device");
			    }

			    // With no storage root and no device preference, the suite jar path is built
			    // directly under the application database directory.
			    if (sroot == null) {
				sroot = "";
			    } else {
				sroot = sroot + File.separator;
			    }
			    debug.println(1,
				"storageRoot = {0}", sroot);

			    // setClassPath is needed for debugging the MIDlet
			    String midletClasspath = ToolkitDirs.APPDB + sroot +
			    otaParam + "suite.jar";

			    getRunningOptions().setClassPath(midletClasspath);
			}
		    } else {
			configuration.setJamMode("empty");
		    }

		    String argvCopy[] =
			StringArrayUtils.concatenate(
			    getRunningOptions().getEmulatorArguments(),
			    StringArrayUtils.create(argv)
			);
		    debug.println(1,
			"Invoking the JAM through ProfileEnvironment, argv = {0}", argvCopy);

		    // Debugging in JAM mode is only supported for run; other commands switch it off and
		    // start normally.
		    if (getDebuggingOptions().isDebugMode() && (!"run".equals(otaCmd))) {
                        System.err.println("Debugging not available in OTA " +
			    "mode (Except for -Xjam:run)");
			getDebuggingOptions().setDebugMode(false);
                    }
		    exitStatus = getDebuggingOptions().isDebugMode()
			? ("run".equals(otaCmd)? ProfileEnvironment.debug(getDebuggingOptions(), configuration, argvCopy):0)
			: ProfileEnvironment.start(configuration, argvCopy);
		//--------------------------------------------------------------------------------
		//---------------------------       Descriptor       -----------------------------
		//--------------------------------------------------------------------------------
		} else if (midletChooser) {// JAD chooser with GUI
		    // The chooser ignores other options; only a single "-descriptor" pair passes without a
		    // warning.
		    if ((finalArgv.length > 1) && (finalArgv.length != 2 || !finalArgv[0].equals("-descriptor")))
		        Debug.warning("Running Midlet Chooser, Ignoring all other " +
		            "options" );

		    exitStatus = new MainWindow().run(new String[0]);
		//--------------------------------------------------------------------------------
		//---------------------------        Run file        -----------------------------
		//--------------------------------------------------------------------------------
		} else {

		    /*
		     * There have to be at least one of the following:
		     * the class path, the JAD file, autotest
		     */
		    if (getRunningOptions().getClassPath() == null &&
			    getRunningOptions().getJadPath()  == null &&
			    !getRunningOptions().isAutotestMode()) {
			System.err.println(
			    "No class path or JAD file specified"
			);
			return 1;
		    }

		    if (getRunningOptions().isSingletonJar()
		            && getRunningOptions().getJadPath() != null) {
		        // Should verify that the jad and the manifest files match the specification
		        debug.println(1,
			    "Verifying that the jad and the manifest files" +
			    "match the specification");
		    }

		    debug.println(1,
			"Invoking the emulator through ProfileEnvironment, argv = {0}",
			finalArgv);

		    exitStatus = getDebuggingOptions().isDebugMode()
			? ProfileEnvironment.debug(getDebuggingOptions(), configuration, finalArgv)
			: ProfileEnvironment.start(configuration, finalArgv);
		}

                /*  Graceful shutdown of either the listener or the
                    emulator  */
                ModulesRegistry.waitForExit();
	    }
	}

	return exitStatus;
    }

    /**
     * Inner class for a private executor.
     */
    private static class UIExecutor {
	/**
	 * The command line arguments lead to a GUI interface.
	 * @param args the command line arguments
	 * @return the exit code
	 * @see #main(String[])
	 */
	static int runInGUI(EmulatorWrapper emulatorWrapper, String[] args)
	        throws UnsupportedEncodingException {
	    int ret;
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    PrintStream out = new PrintStream(bos);
	    System.setOut(out);
	    System.setErr(out);

	    // The leading "-gui" is removed before normal parsing.
	    ret = emulatorWrapper.run(StringArrayUtils.subarray(args, 1));

	    // Captured output is shown in a dialog only on failure; a successful run discards it.
	    if (ret != 0) {
		out.flush();
		String output = bos.toString("UTF-8");
		JTextArea qr = new JTextArea(output);
		qr.setEditable(false);
		JScrollPane qrPane = new JScrollPane(qr);
		JPanel message = new JPanel();
		message.setLayout(new BorderLayout(0, 6));
		message.add(qrPane);

		String s = ToolkitResources.getString("ERROR");
		message.add(BorderLayout.NORTH, new JLabel(s));
		JOptionPane.showMessageDialog(null, message,
		    ToolkitResources.getString("TITLE_BASE"),
		    JOptionPane.ERROR_MESSAGE);
	    }
	    return ret;
	}
    }

    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw (NoClassDefFoundError)
	    new NoClassDefFoundError().initCause(e);
	}
    }
    static {
	Class class1;
	if (emulatorWrapperClass == null) {
	    class1 = loadClass("com.sun.kvem.environment.EmulatorWrapper");
	    emulatorWrapperClass = class1;
	} else {
	    class1 = emulatorWrapperClass;
	}
	debug = Debug.create(class1);
    }
}
