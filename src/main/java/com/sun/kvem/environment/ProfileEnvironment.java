/*
 * Implements the emulator environment for device profiles. It resolves device property sets
 * through one shared DevicePropertyManager, builds emulator and API class paths from them, and
 * launches or debugs the emulator through Runner, Debugger and the nested KVMThread. Properties
 * are layered in a fixed order: emulator.properties, then the device's properties, then the
 * configuration's settings, then an optional command-line properties file. API class paths are
 * chosen by a custom device property, then a default device property, then a fallback path. The
 * encoding, the synchronous-mode flag and the command-line properties are static, so all instances
 * share them.
 */
package com.sun.kvem.environment;

import com.sun.kvem.toolbar.ApiSettings;
import com.sun.kvem.toolbar.ProjectSettings;
import com.sun.kvem.util.PathUtils;
import com.sun.kvem.util.StringArrayUtils;
import com.sun.kvem.util.ToolkitResources;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.swing.JOptionPane;

public class ProfileEnvironment implements EmulatorEnvironment, Serializable {

    /**
     * System property that getEmulatorThread sets to the kwrapper executable path before each
     * emulator thread is created.
     */
    private static final String LIME_LOADER = "lime.loader";

    public static final String KVEM_MAIN = "kvem.main";

    public static final String KVM_EXECUTABLE_PATH = "kvm.executable.path";

    private static final String DEFAULT_KVEM_MAIN =
        "com.sun.kvem.midp.MIDP";

    private static final String KWRAPPER_PATH =
        ToolkitDirs.BIN + "kwrapper";

    /**
     * Built-in emulator class path; getClassPath puts it after any entries taken from the
     * kvem.class.path property.
     */
    private static final String DEFAULT_KVEM_CLASS_PATH =
        ToolkitDirs.LIB + "kvem.jar" + File.pathSeparator +
        ToolkitDirs.LIB + "lime.jar";

    private static final String DEFAULT_KVM_EXECUTABLE_PATH =
        ToolkitDirs.BIN + "zayit";

    public static final String KVEM_CLASS_PATH = "kvem.class.path";

    public static final String APIS = "apis";

    public static final String API_CLASS_PATH_DEBUG =
        "api.class.path.debug";

    private static final String DEFAULT_API_CLASS_PATH =
        ToolkitDirs.API + "midpapi.zip";

    /**
     * An empty default means stub API lookups fall back to nothing rather than to the normal API
     * path.
     */
    private static final String DEFAULT_STUB_API_CLASS_PATH =
        "";

    private static final String MIDLET_JAR_PROPERTY =
        "MIDlet-Jar-URL";

    public static final String API_CLASS_PATH = "api.class.path";
    public static final String STUB_API_CLASS_PATH = "stub.api.class.path";

    /**
     * Null means no encoding is configured; setJavaSourceEncoding also turns a blank value into
     * null.
     */
    private static String compilerEncoding = null;

    private static boolean synchronousMode = false;

    private static final int DEBUGGING_PORT = 2800;

    /**
     * One manager shared by all instances, reading device definitions under the toolkit devices
     * directory.
     */
    private static final DevicePropertyManager devices =
      new DevicePropertyManager(new File(ToolkitDirs.DEVICES));

    static int getDefaultDebuggingPort() { return DEBUGGING_PORT; }

    /**
     * Runs the emulator on its own thread at normal priority; the result is read with exitValue()
     * once the thread has finished, and 1 means failure.
     */
    static class KVMThread extends Thread {
        private String[] argv;
        private ProfileConfiguration c;
        private int exitValue;
        private EmulatorInvoker invoker;

        KVMThread(String[] argv, EmulatorConfiguration c) {
            super("KVM Emulator");
            this.argv = argv;
            this.c = (ProfileConfiguration)c;
            setPriority(NORM_PRIORITY);
        }

        /**
         * Resolves the class path and the main class from the merged properties, then hands both
         * to a fresh EmulatorInvoker. The invoker's result becomes this thread's exit value.
         */
        private void runEmulator(Properties props, String[] argv) throws Exception {
            String[] classpath = getClassPath(props);
            String emulatorClass = getEmulatorClass(props);

            // A system property overrides the emulator properties
            String propRetry = props.getProperty("kvem.otherVM", "false");
            // The kvem.otherVM system property wins over the emulator property. Only the exact
            // string "true" enables it, so "TRUE" or "yes" counts as false.
            boolean retry = System.getProperty("kvem.otherVM", propRetry).equals("true");

            invoker = new EmulatorInvoker();
            exitValue = invoker.runEmulator(classpath, emulatorClass, argv, props, retry);
        }

        public int exitValue() { return exitValue; }

        /**
         * Entries from kvem.class.path are resolved through the device properties and come first.
         * For example, a property of a.jar gives the resolved a.jar, then kvem.jar, then lime.jar.
         */
        String[] getClassPath(Properties props) {
            final String kvemClassPath = DEFAULT_KVEM_CLASS_PATH;

            String kvem = props.getProperty(KVEM_CLASS_PATH);
            String[] kvemClassPaths = PathUtils.parsePathElements(kvemClassPath);
           
            // Resolve the class path elements given in the properties
            String[] propKVEMPaths = PathUtils.parsePathElements(kvem);
            for (int i=0; i<propKVEMPaths.length; i++) {
                String prop = propKVEMPaths[i];
                propKVEMPaths[i] =
                    DevicePropertyManager.getResourceFile(props, prop).toString();
            }

            return StringArrayUtils.concatenate(propKVEMPaths, kvemClassPaths);
        }

        String getEmulatorClass(Properties props) {
            String m = props.getProperty(KVEM_MAIN, DEFAULT_KVEM_MAIN);
            debug.println(1, "Emulator class is {0}", m);
            return m;
        }

        /**
         * Turns each class-path entry into a file URL for a new class loader; a malformed entry
         * throws MalformedURLException to the caller.
         */
        ClassLoader makeClassLoader(Properties props) throws MalformedURLException {
            String[] kvemClassPath = getClassPath(props);
            URL[] urls = new URL[kvemClassPath.length];
            for (int i = 0; i < kvemClassPath.length; i++)
                urls[i] = new File(kvemClassPath[i]).toURL();
            debug.println(1, "Emulator class path is {0}", urls);
            return new URLClassLoader(urls);
        }

        /**
         * Properties are merged in this order, with later puts overwriting earlier keys:
         * emulator.properties, then the device and configuration properties, then the command-line
         * file.
         */
        public void run() {
            try {
                Debug.loadSystemProperties();

                PropertiesFile wrapperProperties =
                  new PropertiesFile(new File(ToolkitDirs.LIB, "emulator.properties"));
                Properties props = wrapperProperties.getPropertiesList();
                Properties configProps = getConfigurationProperties(c);
                props.putAll(configProps);

                if(cmdLineProperties != null){
                    props.putAll(cmdLineProperties.getPropertiesList());
                }

                runEmulator(props, argv);
            } catch (MissingResourceException mre) {
                System.err.println(mre.getMessage() + ": " + mre.getKey());
                exitValue = 1;
            } catch (Throwable t) {
                t.printStackTrace();
                exitValue = 1;
            }
        }

        /**
         * Has no effect until runEmulator has created the invoker.
         */
        public void terminate() {
            if (invoker != null)
                invoker.terminateEmulator();
        }
    }

    private static final Debug debug;

    static {
        debug = Debug.create(ProfileEnvironment.class);
    }

    static String getKvemClassPath() {return KVEM_CLASS_PATH;}

    static String getKvemMain() {return KVEM_MAIN;}

    static String getMidletJarProperty() { return MIDLET_JAR_PROPERTY; }

    public static String getDefaultKvemClassPath() { return DEFAULT_KVEM_CLASS_PATH; }

    static String getDefaultKvemMain() { return DEFAULT_KVEM_MAIN; }

    /**
     * Unlike getDeviceProperties, this passes the IOException up instead of falling back.
     */
    public static Properties getProperties(EmulatorConfiguration c)
                                    throws IOException {
        String deviceName = ((ProfileConfiguration) c ).getDeviceName();
        return devices.getDeviceProperties(deviceName);
    }

    /**
     * On a read failure this returns the JVM system properties, so callers always get a non-null
     * set. Later puts then write into the system properties themselves.
     */
    public static Properties getDeviceProperties(String deviceName) {
        Properties props;
        try {
            props = devices.getDeviceProperties(deviceName);
        } catch (IOException e) {
            debug.exception(1, e);
            debug.println(1, "Cannot read properties for {0}", deviceName);
            props = System.getProperties();
        }
        return props;
    }

    public static DevicePropertyManager getDevicePropertyManager() {
        return devices;
    }

    public EmulatorConfiguration createConfiguration() {
        return new ProfileConfiguration(this);
    }

    public void start(EmulatorConfiguration c, URL jarFile) {
        startInternal(c, jarFile);
    }

    public Class getConfigurationClass() {
        return ProfileConfiguration.class;
    }

    /**
     * Returns the Debugger's exit value, or 1 when the jar URL cannot be used.
     */
    public int debug(DebuggingOptions debugOptions, EmulatorConfiguration c,
                     URL jarPath) {
        int exitValue;
        try {
            Debugger kvem = new Debugger(debugOptions, c, jarPath);
            exitValue = kvem.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            exitValue = 1;
        }
        return exitValue;
    }

    public static int start(EmulatorConfiguration c, String[] argv) {
        return Runner.start(c, argv);
    }

    public static void start(EmulatorConfiguration c, File mainClass) {
        Runner kvem = new Runner(c, mainClass);
        kvem.start();       
    }

    public static void debug(DebuggingOptions debugOptions, EmulatorConfiguration c, File mainClass) {
        Debugger kvem = new Debugger(debugOptions, c, mainClass);
        kvem.start();
    }

    public static int debug(DebuggingOptions debugOptions, EmulatorConfiguration c, String[] argv) {
        return Debugger.start(debugOptions, c, argv);
    }

    /**
     * The extra class path argument is not used here; only the port and debug mode are set before
     * the debugger starts.
     */
    public void debug(int port, EmulatorConfiguration c, URL jarFile, String additionalClassPath) {
        try {
            DebuggingOptions debugOptions = new DebuggingOptions();
            debugOptions.setDebugMode(true);
            debugOptions.setDebuggingPort(port);

            Debugger kvem = new Debugger(debugOptions, c, jarFile);
            kvem.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void debug(int port, EmulatorConfiguration c, String[] argv) {
        DebuggingOptions debugOptions = new DebuggingOptions();
        debugOptions.setDebugMode(true);
        debugOptions.setDebuggingPort(port);

        Debugger.start(debugOptions, c, argv);
    }

    /**
     * The extra class path is only logged; the launch is the same as start(c, jarFile).
     */
    public void start(EmulatorConfiguration c, URL jarFile, String additionalClassPath) {
        debug.println(3,
                      "Additional classpath: {0}", additionalClassPath);
        startInternal(c, jarFile);
    }

    public void start(EmulatorConfiguration c, URL jarFile,
                      String cmdLineArg1, String cmdLineArg2) {
        // this doesn't currently do anything
    }

    /**
     * Starts at 1, so a malformed jar URL reports failure.
     */
    public int startInternal(EmulatorConfiguration c, URL jarFile) {
        int exitValue = 1;
        try {
            Runner kvem = new Runner(c, jarFile);
            exitValue = kvem.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return exitValue;
    }

    // Class static methods

    synchronized static Thread getEmulatorThread(EmulatorConfiguration c, String[] argv) {
        // On an unsupported JVM this shows an error dialog and exits the process, so no thread is
        // returned.
        verifyVMVersion();
        // Point the "lime.loader" system property at the kwrapper executable
        System.getProperties().setProperty(LIME_LOADER, KWRAPPER_PATH);
        return new KVMThread(argv, c);
    }

    private static void verifyVMVersion() {
        if (!JavaVersionTester.test()) {
            JOptionPane.showMessageDialog(null,
                ToolkitResources.format("WRONG_JDK_VERSION", System.getProperty("java.vm.version")),
                "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }       

    /**
     * Replaces kvm.executable.path in place with its resolved full path, using the bundled zayit
     * binary when the property is absent.
     */
    static void checkExecutableProp(Properties props) {
        String kvmExe = props.getProperty(KVM_EXECUTABLE_PATH,
                                          DEFAULT_KVM_EXECUTABLE_PATH);
        File kvmExeFile = DevicePropertyManager.getResourceFile(props, kvmExe);
        kvmExe = kvmExeFile.toString();
        debug.println(1, "Emulator executable is {0}", kvmExe);
        props.put(KVM_EXECUTABLE_PATH,  kvmExe);
    }

    /**
     * The device properties must be loaded and resolved before the configuration's own settings
     * are written on top, so the configuration wins any shared key.
     */
    static Properties getConfigurationProperties(ProfileConfiguration c) {

        // Load the properties associated with a set of device settings.
        // Then, properties from the configuration are laid on top.

        Properties props = getDeviceProperties(c.getDeviceName());

        // make sure "kvm.executable.path" has a full path
        checkExecutableProp(props);

        // Now layer in the selected device options.
        c.setIntoProperties(props);

        return props;
    }

    /**
     * Synchronized together with the setter, so the flag is read consistently across threads.
     */
    static synchronized boolean isSynchronousMode() {
        return synchronousMode;
    }

    public static synchronized void setSynchronousMode(boolean synchronousMode_) {
        synchronousMode = synchronousMode_;
    }

    static String[] getDeviceList() {
        return devices.getDeviceList();
    }

    public String getJavaSourceEncoding() {
        return compilerEncoding;
    }

    /**
     * A blank or whitespace-only value is stored as null, meaning no encoding.
     */
    public static void setJavaSourceEncoding(String jse) {
        if (jse!=null && jse.trim().length()==0)
            jse = null;

        compilerEncoding = jse;
    }

    /**
     * Returns the first source that applies: the device's apis list resolved to full paths, then
     * its api.class.path, then the global API settings. It returns null if the device properties
     * cannot be read.
     */
    public String getAPIs(String deviceName) {
        String s = null;

        try {
            Properties props = devices.getDeviceProperties(deviceName);
            debug.println(4,
                          "Device: {0}" ,deviceName);

            //Step 1: use the APIs listed by the device
            if (props.getProperty(APIS) != null) {
                String[] paths =
                  PathUtils.parsePathElements(props.getProperty(APIS));

                StringBuffer fullQualifiedClasspath =
                  createFullQualifiedClasspath(props,paths);

                s = fullQualifiedClasspath.toString();

            //Step 2: use the device's api.class.path if it exists
            }else if (props.getProperty(API_CLASS_PATH) != null) {
                   s = getAPIClassPath(deviceName);

            //Step 3: fall back to the global API settings
            }else{
                   s = ApiSettings.getInstance().getAPIs();
            } 
        } catch (IOException e) {
            debug.exception(1, e);
        }
        return s;
    }

    public String getAPIClassPath(EmulatorConfiguration c) {
        return getAPIClassPathImpl(c, API_CLASS_PATH);
    }

    public String getAPIClassPath(String deviceName) {
        return getAPIClassPathImpl(deviceName, API_CLASS_PATH);
    }

    /**
     * The entry loop and the exclude check fill a local list, while the returned string is the
     * project settings' API class path.
     */
    public String getAPIClassPath() {
        StringBuffer apiClassPath = new StringBuffer();
        try {
            PropertiesFile apiProperties = new PropertiesFile(new File(ToolkitDirs.API + "api.properties"));
            PropertiesFile props= new PropertiesFile(new File(ToolkitDirs.LIB + "emulator.properties"));
            if(cmdLineProperties != null) {
                props.setPropertiesList(cmdLineProperties.getPropertiesList());
            }
            String excludedApis = props.getProperty("kvem.api.exclude");
            if (excludedApis == null) {
                excludedApis = "";
            }

            Enumeration keys = apiProperties.getProperties().keys();
            while (keys.hasMoreElements()) {
                String api = (String) keys.nextElement();
                //skip any API that is already in the default api class
                //path (DEFAULT_API_CLASS_PATH) or that is configured to be
                //excluded in the configuration properties file.
                if ((excludedApis.indexOf(api) == -1) && (DEFAULT_API_CLASS_PATH.indexOf(api) == -1)) {
                    apiClassPath.append(File.pathSeparator);
                    apiClassPath.append(ToolkitDirs.API + api);
                }
            }
        } catch (IOException e) {
            debug.println(1,
                          "Could not load api.properties file due to: {0}",
                          e);
        }
        // A separator goes before the default entry only if something precedes it, and the list
        // already begins with a separator.
        if (apiClassPath.length() > 0) {
            apiClassPath.append(File.pathSeparator);
        }
        apiClassPath.append(DEFAULT_API_CLASS_PATH);
        StringBuffer fullPath = new StringBuffer(ProjectSettings.getInstance().getAPIClasspath());
        debug.println(1,
                      "API classpath is {0}",
                      fullPath);
        return fullPath.toString();
    }

    /**
     * Prefers api.class.path.debug, then api.class.path, then the project's full class path.
     */
    public String getDebugAPIClassPath(EmulatorConfiguration c) {
        return getAPIClassPathImpl(((ProfileConfiguration) c).getDeviceName(),
                                   API_CLASS_PATH_DEBUG, API_CLASS_PATH,
                                   ProjectSettings.getInstance().getFullClasspath());
    }

    public String getStubAPIClassPath(EmulatorConfiguration c) {
        return getStubAPIClassPath(((ProfileConfiguration) c).getDeviceName());
    }

    /**
     * With an empty default property and an empty fallback, a device without stub.api.class.path
     * yields an empty path.
     */
    public String getStubAPIClassPath(String deviceName) {
        return getAPIClassPathImpl(deviceName, STUB_API_CLASS_PATH,
                                   // Stub API defaults don't fall back to same
                                   // location as normal APIs
                                   "", "");
    }

    protected String getAPIClassPathImpl(EmulatorConfiguration c,
					String customProperty) {
        return getAPIClassPathImpl(((ProfileConfiguration) c).getDeviceName(),
                                   customProperty);
    }

    protected String getAPIClassPathImpl(String deviceName,
                                         String customProperty) {
        return getAPIClassPathImpl(deviceName, customProperty, API_CLASS_PATH,
                                   getAPIClassPath());
    }

    /**
     * Picks customProperty when the device defines it, otherwise defaultProperty, and resolves its
     * entries to full paths. If the chosen property yields no elements, the fallback path's
     * entries are resolved instead. If the device cannot be read, the fallback is returned
     * unresolved.
     */
    private String getAPIClassPathImpl(String deviceName,
                                       String customProperty,
                                       String defaultProperty,
                                       String fallbackClassPath) {
        try {
            Properties props = devices.getDeviceProperties(deviceName);
            debug.println(4,
                          "Device: {0}" ,deviceName);

            debug.println(3,
                          "Custom proprty: {0}; Default property: {1}" ,
                          customProperty, defaultProperty);
            debug.println(3,
                          "Base Path: {0}" ,fallbackClassPath);

            // Fallback API class path
            String[] defaultPaths =
              PathUtils.parsePathElements(fallbackClassPath);

            // Use the custom property when the device defines it
            String property;
            if (props.getProperty(customProperty) != null) {
                property = customProperty;
            } else {
                property = defaultProperty;
            }

            String[] paths =
              PathUtils.parsePathElements(props.getProperty(property));

            // Formatting debug code
            debug.println(2, "API class path is: {0}", "{");

            // Device API class path
            StringBuffer debugFullQualifiedClasspath =
              createFullQualifiedClasspath(props, paths);

            StringBuffer classPath = new StringBuffer();

            // For example, a device with api.class.path=lib/x.zip gives its resolved path, while a
            // device without it gives the resolved fallback entries.
            if ( paths.length == 0) {
                classPath =
                  createFullQualifiedClasspath(props, defaultPaths);
            } else {
                classPath = debugFullQualifiedClasspath;
            }

            // Formating debug code
            debug.println(2, "{0}", "}");

            return classPath.toString();
        } catch (IOException e) {
            debug.exception(1, e);
            debug.println(1,
                          "Cannot open properties for device {0}", deviceName);
        }

        return fallbackClassPath;
    }

    /**
     * Joins the resolved paths with the platform separator in their given order; an empty array
     * yields an empty buffer.
     */
    private StringBuffer createFullQualifiedClasspath(Properties props,
                                                      String[] paths) {
        StringBuffer fullPath = new StringBuffer();
        (new PathArrayProcessor(this,fullPath, props)).add(paths);
        return fullPath;
    }

    static Debug getDebug() {
        return debug;
    }

    /**
     * Static, so one command-line file is shared by every instance and every emulator thread
     * started after it is set.
     */
    private static PropertiesFile cmdLineProperties;

    public void setCmdLineProperties(File cmdLineFile){
        // A null file, or one that fails to load, leaves any earlier command-line properties in
        // place.
        if(cmdLineFile != null){
            try {
                cmdLineProperties = new PropertiesFile(cmdLineFile);
            } catch (IOException ignore) {}
        }
    }

}
