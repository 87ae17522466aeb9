/*
 * Holds the KVM emulator settings as named Property objects and converts them three ways: into a
 * command-line string, into a java.util.Properties map, and back from such a map.
 * getConfigurationString walks the fixed properties array in order and joins each entry's flag and
 * value. setIntoProperties and setFromProperties translate between the Property objects and dotted
 * keys for the proxies, trace flags, heap size and device. Each real change made through
 * Property.set calls firePropertyChange on the enclosing configuration, so setters, construction
 * and setFromProperties all notify listeners. The constructor selects the first available device
 * and then applies the JVM system properties, and deserialization afterwards checks that the
 * stored device is still in the device list.
 */
package com.sun.kvem.environment;

import com.sun.kvem.preferences.DefaultDeviceWindow;
import com.sun.kvem.preferences.Preferences;
import com.sun.kvem.preferences.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Configuration of the KVM emulator.
 *
 * The settings are turned into emulator command line arguments and
 * can be read from and written into a set of properties.
 */
public class ProfileConfiguration extends EmulatorConfigurationSupport {
    /**
     * Keys for the Properties map exchanged with the emulator; the proxy, trace, heap size, secure
     * PRNG, device, JAM mode, security and internal server keys are the ones read or written in
     * this class.
     */
    public static final String HTTP_VERSION = "http.version";
    public static final String HTTP_PROXY_HOST = "http.proxyHost";
    public static final String HTTP_PROXY_PORT = "http.proxyPort";
    public static final String HTTPS_PROXY_HOST = "https.proxyHost";
    public static final String HTTPS_PROXY_PORT = "https.proxyPort";
    public static final String INTERNAL_HTTP_SERVER = "http.url";
    public static final String INTERNAL_HTTPS_SERVER = "https.url";

    public static final String OBEX_IRDA_MAX_PACKET_LENGTH = "irdaobex.packetLength";
    public static final String OBEX_IRDA_DISCOVERY_TIMEOUT = "irdaobex.discoveryTimeout";

    public static final String TRACE_ALLOCATION = "kvem.trace.allocation";
    public static final String TRACE_GC = "kvem.trace.gc";
    public static final String TRACE_GC_VERBOSE = "kvem.trace.gc.verbose";
    public static final String TRACE_CLASS = "kvem.trace.class";
    public static final String TRACE_CLASS_VERBOSE = "kvem.trace.class.verbose";
    public static final String TRACE_VERIFIER = "kvem.trace.verifier";
    public static final String TRACE_STACK_MAPS = "kvem.trace.stackmaps";
    public static final String TRACE_BYTECODES = "kvem.trace.bytecodes";
    public static final String TRACE_CALLS = "kvem.trace.calls";
    public static final String TRACE_CALLS_VERBOSE = "kvem.trace.calls.verbose";
    public static final String TRACE_FRAMES = "kvem.trace.frames";
    public static final String TRACE_STACK_CHUNKS = "kvem.trace.stackchunks";
    public static final String TRACE_EXCEPTIONS = "kvem.trace.exceptions";
    public static final String TRACE_EVENTS = "kvem.trace.events";
    public static final String TRACE_THREADING = "kvem.trace.threading";
    public static final String TRACE_MONITORS = "kvem.trace.monitors";
    public static final String TRACE_NETWORKING = "kvem.trace.networking";
    public static final String TRACE_ALL = "kvem.trace.all";

    public static final String PROFILER_ENABLE = "kvem.profiler.enable";
    public static final String PROFILER_VIEW_AFTER = "kvem.profiler.viewafter";
    public static final String PROFILER_SHOW_SYSTEM = "kvem.profiler.showsystem";
    public static final String PROFILER_OUT_FILE = "kvem.profiler.outfile";

    public static final String MEMORY_MONITOR_ENABLE = "kvem.memory.monitor.enable";

    public static final String STORAGE_ROOT = "storage.root";
    public static final String STORAGE_SIZE = "storage.size";

    public static final String PROXY_USE = "proxy.use";
    public static final String PROXY_AUTHENTICATION = "proxy.authentication";
    public static final String PROXY_USER = "proxy.userName";
    public static final String PROXY_PASSWORD = "proxy.password";

    public static final String KVEM_DEVICE = "kvem.device";

    public static final String SPEED_REQUIRED = "lapi.speedRequired";
    public static final String COST_ALLOWED = "lapi.costAllowed";
    public static final String ALTITUDE_REQUIRED = "lapi.altitudeRequired";
    public static final String ADDRESS_INFO_REQUIRED = "lapi.addressInfoRequired";
    public static final String HORIZONTAL_ACCURACY = "lapi.horizontalAccuracy";
    public static final String VERTICAL_ACCURACY = "lapi.verticalAccuracy";
    public static final String RESPONSE_TIME = "lapi.responseTime";
    public static final String POWER_CONSUMPTION = "lapi.powerConsumption";

    public static final String PAYMENT_CONSOLE_URL = "payment.console.url";
    public static final String PAYMENT_CONSOLE_NUMBER = "payment.console.number";
    public static final String TRANSACTIONS_LIMIT = "payment.transactions.limit";
    public static final String MOBILE_COUNTRY_CODE = "payment.mcc";
    public static final String MOBILE_NETWORK_CODE = "payment.mnc";

    public static final String JAM_MODE = "jammode";
    public static final String SECURITY_DOMAIN = "security.domain";
    public static final String SECURITY_POLICY = "security.policy";
    public static final String SECURE_PRNG = "prng.secure";
    public static final String HEAP_SIZE   = "heap.size";
    public static final String LOCALE      = "microedition.locale";

    public static final String BLUETOOTH_RECEIVE_MTU_MAX = "bluetooth.l2cap.receiveMTU.max";
    public static final String BLUETOOTH_SD_ATTR_MAX = "bluetooth.sd.attr.retrievable.max";
    public static final String BLUETOOTH_SD_TRANS_MAX = "bluetooth.sd.trans.max";
    public static final String BLUETOOTH_DEVICE_AUTHORIZATION = "bluetooth.device.authorization";
    public static final String BLUETOOTH_DEVICE_AUTHENTCATION = "bluetooth.device.authentication";
    public static final String BLUETOOTH_DEVICE_ENCRYPTION = "bluetooth.device.encryption";
    public static final String BLUETOOTH_CONNECTED_DEVICES_MAX = "bluetooth.connected.devices.max";
    public static final String BLUETOOTH_DEVICE_DISCOVERY_ENABLE = "bluetooth.device.discovery.enable";
    public static final String BLUETOOTH_DEVICE_DISCOVERY_TIMEOUT = "bluetooth.device.discovery.timeout";
    public static final String BLUETOOTH_DEVICE_NEXT_ADDRESS = "bluetooth.device.next.address";
    public static final String BLUETOOTH_DEVICE_FRIENDLY_NAME = "bluetooth.device.friendlyName";
    public static final String BLUETOOTH_ENABLE = "bluetooth.enable";

    public static final String WMA_DELIVERY_DELAY_MS = "wma.server.deliveryDelayMS";
    public static final String WMA_PERCENT_FRAGMENT_LOSS = "wma.server.percentFragmentLoss";
    public static final String WMA_FIRST_ASSIGNED_PHONE_NUMBER = "wma.server.firstAssignedPhoneNumber";
    public static final String WMA_PHONE_NUMBER = "wma.client.phoneNumber";

    public static final String MMEDIA_CAPTURE = "mm.control.capture";
    public static final String MMEDIA_MIDI = "mm.format.midi";
    public static final String MMEDIA_MIDI_TONE = "mm.control.midi";
    public static final String MMEDIA_MIXING = "mm.control.mixing";
    public static final String MMEDIA_RECORD = "mm.control.record";
    public static final String MMEDIA_VIDEO = "mm.format.video";
    public static final String MMEDIA_VOLUME = "mm.control.volume";
    public static final String MMEDIA_WAV = "mm.format.wav";

    public static final String SIP_ADDRESS = "sip.address";
    public static final String SIP_DISPLAY_NAME = "sip.display.name";
    public static final String SIP_PORT = "sip.port";

    public static final String SLOT_0_PORT = "satsa.slot.0.port";
    public static final String SLOT_1_PORT = "satsa.slot.1.port";
    public static final String CARD_HOST = "satsa.card.host";
    public static final String SIM_PRESENT = "satsa.sim.present";
    public static final String SIMULATOR_TYPE = "satsa.simulator.type";

    public static final String API_EXCLUDE = "kvem.api.exclude";

    public static final String HTTP_VERSION_11 = "HTTP/1.1";
    public static final String HTTP_VERSION_10 = "HTTP/1.0";

    /**
     * Value flags such as "-device " end in a space because Property.getConfigurationString
     * appends the value directly after the flag; the device name starts as null until the
     * constructor or setDeviceName fills it.
     */
    private Property deviceName  = new Property("device", "-device ");
    /**
     * Boolean flags use "-" plus their name as the switch, so this contributes "-verbose" when
     * true and nothing when false.
     */
    private BooleanProperty verbose = new BooleanProperty("verbose", false);

    /**
     * With an empty flag, a set JAM mode value is appended to the command line on its own, with no
     * switch before it.
     */
    private Property jamMode = new Property(JAM_MODE, "");

    /**
     * Security domain and policy are not listed in the properties array, so they never reach the
     * command line or toString; setIntoProperties writes them only once they have been set.
     */
    private Property securityDomain = new Property(SECURITY_DOMAIN, "");
    private Property securityPolicy = new Property(SECURITY_POLICY, "");

    /**
     * Holds "host:port" text; setupHttpProxy splits it back into separate host and port keys, and
     * setFromProperties joins them again.
     */
    private Property httpProxy = new Property("httpProxy", "-httpProxy ");
    private Property httpsProxy = new Property("httpsProxy", "-httpsProxy ");
    private Property proxyUser = new Property("proxyUser", "-proxyUser ");
    private Property proxyPassword = new Property("proxyPassword", "-proxyPassword ");
    private BooleanProperty proxyAuthentication = new BooleanProperty("proxyAuthentication",
        false);
    private BooleanProperty proxyUse = new BooleanProperty("proxyUse", false);

    /**
     * Written into the Properties map by setupHttpsProxy under SECURE_PRNG and read back in
     * setFromProperties.
     */
    private BooleanProperty securePrng= new BooleanProperty("securePrng",false);

    /**
     * Each trace flag maps one to one to a kvem.trace key in setupTrace and setFromProperties, and
     * to a switch such as "-traceAllocation" on the command line.
     */
    private BooleanProperty traceAllocation = new BooleanProperty("traceAllocation", false);
    private BooleanProperty traceGc = new BooleanProperty("traceGc", false);
    private BooleanProperty traceGcVerbose = new BooleanProperty("traceGcVerbose", false);
    private BooleanProperty traceClass = new BooleanProperty("traceClass", false);
    private BooleanProperty traceClassVerbose = new BooleanProperty("traceClassVerbose", false);
    private BooleanProperty traceVerifier = new BooleanProperty("traceVerifier", false);
    private BooleanProperty traceStackMaps = new BooleanProperty("traceStackMaps", false);
    private BooleanProperty traceBytecodes = new BooleanProperty("traceBytecodes", false);
    private BooleanProperty traceCalls = new BooleanProperty("traceCalls", false);
    private BooleanProperty traceCallsVerbose = new BooleanProperty("traceCallsVerbose", false);
    private BooleanProperty traceFrames = new BooleanProperty("traceFrames", false);
    private BooleanProperty traceStackChunks = new BooleanProperty("traceStackChunks", false);
    private BooleanProperty traceExceptions = new BooleanProperty("traceExceptions", false);
    private BooleanProperty traceEvents = new BooleanProperty("traceEvents", false);
    private BooleanProperty traceThreading = new BooleanProperty("traceThreading", false);
    private BooleanProperty traceMonitors = new BooleanProperty("traceMonitors", false);
    private BooleanProperty traceNetworking = new BooleanProperty("traceNetworking", false);
    private BooleanProperty traceAll = new BooleanProperty("traceAll", false);

    // Order of these is important: the properties are converted to emulator
    // arguments by simply appending the contents of these fields
    private Property heapSize   = new Property("heapSize", "-heapSize ");
    /**
     * Fixed order of command-line pieces for getConfigurationString and of entries in toString;
     * e.g. device "D", heap size "2M" and traceGc on give "-device D -heapSize 2M -traceGc", since
     * every other entry contributes nothing.
     */
    private Property properties[] = {deviceName,
                                     verbose,
                                     jamMode,
                                     httpProxy,
                                     httpsProxy,
                                     proxyUser,
                                     proxyPassword,
                                     proxyAuthentication,
                                     proxyUse, securePrng,
                                     heapSize,
                                     traceAllocation,
                                     traceGc,
                                     traceGcVerbose,
                                     traceClass,
                                     traceClassVerbose,
                                     traceVerifier,
                                     traceStackMaps,
                                     traceBytecodes,
                                     traceCalls,
                                     traceCallsVerbose,
                                     traceFrames,
                                     traceStackChunks,
                                     traceExceptions,
                                     traceEvents,
                                     traceThreading,
                                     traceMonitors,
                                     traceNetworking,
                                     traceAll
    };

    private ProfileEnvironment env;

    static final long serialVersionUID = -4505388419434301432L;
    static Class profileConfigurationClass;
    /**
     * The class object is looked up by name and cached in profileConfigurationClass before being
     * passed to Debug.create; the field is still null at this point, so the lookup runs once
     * during class initialization.
     */
    private static final Debug debug = Debug.create(
      profileConfigurationClass == null ? (profileConfigurationClass = classForName("com.sun.kvem.environment.ProfileConfiguration")) : profileConfigurationClass);

    /**
     * Text forms written for boolean settings; reading accepts only the exact string "true", so
     * "TRUE", "yes" or a missing value all count as false.
     */
    private static String TRUE = "true",
                          FALSE = "false";

    // If KVM is launched with an intenral HTTP or HTTPS server,
    // these are non-null and contain the base URL to the server
    private String internalHttpServer;
    private String internalHttpsServer;

/**
 * Creates a new configuration.
 */
    public ProfileConfiguration() {
        // The device list itself comes from the static ProfileEnvironment.getDeviceList, not from
        // this environment instance.
        this(new ProfileEnvironment());
    }

/**
 * Creates a new configuration.
 */
    ProfileConfiguration(final ProfileEnvironment env) {
        this.env = env;

        // The first listed device is the default; with no devices the name stays null and only a
        // message is printed.
        String[] allowedDevices = getDeviceList();
        if (allowedDevices != null && allowedDevices.length > 0) {
            deviceName.set(allowedDevices[0]);
        } else {
            System.err.println("No device templates available");
        }
        debug.println(1, "New ProfileConfiguration, devices are: {0}", allowedDevices);
        // System properties are applied last so that JVM -D settings, such as kvem.device or a
        // trace key, override the default device and flags; an unknown device name there is
        // ignored.
        setFromProperties(System.getProperties());
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * keeps the original as its cause, so the lookup can run inside a static field initializer.
     */
    static Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private boolean isValidDeviceName(String name) {
        // A name is valid only when non-null and present in the current device list; matching uses
        // String.equals, so case matters.
        return name != null && Arrays.asList(getDeviceList()).contains(name);
    }

    /**
     * The Validator is registered before the default field read, as ObjectInputStream allows only
     * during readObject, and the stream runs it once the whole object graph is restored; a device
     * missing from the list then makes deserialization fail with InvalidObjectException.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        debug.println(1, "Deserializing");
        in.registerValidation(new Validator(), 1);
        in.defaultReadObject();
        debug.println(1, "data = {0}", toString());
    }

    /**
     * A null or empty heap size is written as an empty string rather than leaving the key out, so
     * an older value already in the map is overwritten.
     */
    private void setupHeapSize(Properties props) {
        String heapSize = (String) this.heapSize.get();
        if (heapSize != null && !"".equals(heapSize)) {
            props.setProperty(HEAP_SIZE, heapSize);
        } else {
            props.setProperty(HEAP_SIZE, "");
        }

        debug.println(2, "setupHeapSize() returning heapSIze={0}", props.getProperty(HEAP_SIZE));
    }
    
    /**
     * An unset or empty proxy writes both keys as empty strings, which setFromProperties reads
     * back as no proxy.
     */
    private void setupHttpProxy(Properties props) {
        String proxy = (String) httpProxy.get();

        if (proxy == null || "".equals(proxy)) {
            props.setProperty(HTTP_PROXY_HOST, "");
            props.setProperty(HTTP_PROXY_PORT, "");
        } else {
            // Example: "proxy:8080" gives host "proxy" and port "8080"; "proxy" alone keeps the
            // default port "80"; tokens after the second, as in "a:1:2", are dropped.
            StringTokenizer st = new StringTokenizer(proxy, ":");
            String host = null;
            String port = "80";

            host = st.nextToken();
            if (st.hasMoreTokens()) {
                port = st.nextToken();
            }
            props.setProperty(HTTP_PROXY_HOST, host);
            props.setProperty(HTTP_PROXY_PORT, port);
        }

        debug.println(2, "getHttpProxy() returning host={0}, port={1}",
                            props.getProperty(HTTP_PROXY_HOST),
                            props.getProperty(HTTP_PROXY_PORT));
    }

    /**
     * Same splitting as setupHttpProxy, for the HTTPS keys; it also writes the secure PRNG flag,
     * so that key is set whenever setIntoProperties runs.
     */
    private void setupHttpsProxy(Properties props) {
        String proxy = (String) httpsProxy.get();

        if (proxy == null || "".equals(proxy)) {
            props.setProperty(HTTPS_PROXY_HOST, "");
            props.setProperty(HTTPS_PROXY_PORT, "");
        } else {
            StringTokenizer st = new StringTokenizer(proxy, ":");
            String host = null;
            String port = "80";

            host = st.nextToken();
            if (st.hasMoreTokens()) {
                port = st.nextToken();
            }
            props.setProperty(HTTPS_PROXY_HOST, host);
            props.setProperty(HTTPS_PROXY_PORT, port);
        }
        
		props.setProperty(SECURE_PRNG, securePrng.getBoolean() ? TRUE : FALSE);
    }

    /**
     * Writes every trace flag as "true" or "false", so all eighteen trace keys are present
     * afterwards, including flags that are off.
     */
    private void setupTrace(Properties props) {
        props.setProperty(TRACE_ALLOCATION,
			  traceAllocation.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_GC,
			  traceGc.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_GC_VERBOSE,
			  traceGcVerbose.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_CLASS,
			  traceClass.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_CLASS_VERBOSE,
			  traceClassVerbose.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_VERIFIER,
			  traceVerifier.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_STACK_MAPS,
			  traceStackMaps.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_BYTECODES,
			  traceBytecodes.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_CALLS,
			 traceCalls.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_CALLS_VERBOSE,
			 traceCallsVerbose.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_FRAMES,
			  traceFrames.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_STACK_CHUNKS,
			  traceStackChunks.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_EXCEPTIONS,
			   traceExceptions.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_EVENTS,
			  traceEvents.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_THREADING,
			  traceThreading.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_MONITORS,
			   traceMonitors.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_NETWORKING,
			  traceNetworking.getBoolean() ? TRUE : FALSE);
        props.setProperty(TRACE_ALL,
			  traceAll.getBoolean() ? TRUE : FALSE);

        debug.println(2, "getTrace() returning ALLOCATION={0}, GC={1}",
			 props.getProperty(TRACE_ALLOCATION),
			 props.getProperty(TRACE_GC));
        debug.println(2, "getTrace() returning GC_VERBOSE={0}, CLASS={1}",
			 props.getProperty(TRACE_GC_VERBOSE),
			 props.getProperty(TRACE_CLASS));
        debug.println(2, "getTrace() returning CLASS_VERBOSE={0}, VERIFIER={1}",
			 props.getProperty(TRACE_CLASS_VERBOSE),
			 props.getProperty(TRACE_VERIFIER));
        debug.println(2, "getTrace() returning STACK_MAPS={0}, BYTECODES={1}",
			 props.getProperty(TRACE_STACK_MAPS),
			 props.getProperty(TRACE_BYTECODES));
        debug.println(2, "getTrace() returning CALLS={0}, CALLS_VERBOSE={1}",
			 props.getProperty(TRACE_CALLS),
			 props.getProperty(TRACE_CALLS_VERBOSE));
        debug.println(2, "getTrace() returning FRAMES={0}, STACK_CHUNKS={1}",
			 props.getProperty(TRACE_FRAMES),
			 props.getProperty(TRACE_STACK_CHUNKS));
        debug.println(2, "getTrace() returning EXCEPTIONS={0}, EVENTS={1}",
			 props.getProperty(TRACE_EXCEPTIONS),
			 props.getProperty(TRACE_EVENTS));
        debug.println(2, "getTrace() returning THREADING={0}, MONITORS={1}",
			 props.getProperty(TRACE_THREADING),
			 props.getProperty(TRACE_MONITORS));
        debug.println(2, "getTrace() returning NETWORKING={0}, ALL={1}",
			 props.getProperty(TRACE_NETWORKING),
			 props.getProperty(TRACE_ALL));
    }

/**
 * Returns the emulator options as a String.
 */
    public String getConfigurationString() {
        StringBuffer options = new StringBuffer();

        for (int i = 0; i < properties.length; i++) {
            String flagAndValue = properties[i].getConfigurationString();

            // A separator is added only when both the new piece and the text so far are non-empty,
            // so off flags and unset values leave no doubled or leading blanks; e.g. "-device D",
            // "", "-verbose" gives "-device D -verbose".
            if (flagAndValue.length() > 0 && options.length() > 0) {
                options.append(" ");
            }
            options.append(flagAndValue);
        }
        debug.println(1, "getConfigurationString() returning: {0}", options);
        return options.toString();
    }

    /**
     * The constructor, device name validation and the three emulator actions all fetch the list
     * through this method.
     */
    public String[] getDeviceList() {
        return ProfileEnvironment.getDeviceList();
    }

    public String getDeviceName() {
        return (String) deviceName.get();
    }

    /**
     * Each call creates new action objects, each given this configuration and a freshly fetched
     * device list.
     */
    public EmulatorAction[] getEmulatorActions() {
        return new EmulatorAction[] {
            new DefaultDeviceWindow(null, this, getDeviceList()),
            new Preferences(null, this, getDeviceList()),
            new Utilities(null, this, getDeviceList()),
        };
    }

    public String getName() {
        return "KVM Emulator";
    }

    /**
     * A name not in the device list is vetoed with an event carrying the current and proposed
     * names, and the stored value stays unchanged; on success the event fired by Property.set
     * carries the property name "device", not "deviceName".
     */
    public void setDeviceName(String device) throws PropertyVetoException {
        if (!isValidDeviceName(device)) {
            PropertyChangeEvent pce = new PropertyChangeEvent(this, "deviceName", deviceName.get(), device);
            String msg = "\"" + device + "\" is not a valid device";
            throw new PropertyVetoException(msg, pce);
        }
        deviceName.set(device);
    }

/**
 * Sets this object's property values from the given properties.
 */
    public void setFromProperties(Properties props) {
	// Reset properties
	httpProxy.set("");
	httpsProxy.set("");
	securePrng.setBoolean(false);
        heapSize.set("");

	// Host and port arrive as separate keys in no fixed order, so they are gathered here and
	// combined only after the loop.
	String httpProxyHost = null;
	String httpProxyPort = "80";
	String httpsProxyHost = null;
	String httpsProxyPort = "80";
	String heapSize = null;

	// Only the proxies, secure PRNG and heap size were reset above; keys absent from props leave
	// every other setting, such as trace flags, device or proxy user, as it was.
	for (Enumeration e = props.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            String value = props.getProperty((String) key);
            debug.println(4, "setConfigurationFromProperties(): {0} = {1}", key, value);

            // An invalid device name is ignored: the veto is caught and the previously selected
            // device stays.
            if (KVEM_DEVICE.equals(key) && value != null) {
                try {
                    setDeviceName(value);
                } catch (PropertyVetoException pve) {
                }
            } else if (HTTP_PROXY_HOST.equals(key)) {
                // An empty host counts as no host, so the proxy stays empty even when a port key
                // is present.
                if ("".equals(value))
                    value = null;
                httpProxyHost = value;
            } else if (HTTP_PROXY_PORT.equals(key)) {
                // An empty port falls back to "80", the same default used when no port key exists
                // at all.
                if ("".equals(value))
                    value = "80";
                httpProxyPort = value;
            } else if (HTTPS_PROXY_HOST.equals(key)) {
                if ("".equals(value))
                    value = null;
                httpsProxyHost = value;
            } else if (HTTPS_PROXY_PORT.equals(key)) {
                if ("".equals(value))
                    value = "80";
                httpsProxyPort = value;
             } else if (SECURE_PRNG.equals(key)) {
                securePrng.setBoolean(TRUE.equals(value));
            } else if (HEAP_SIZE.equals(key)) {
                if ("".equals(value))
                    value = null;
                heapSize = value;
            } else if (TRACE_ALLOCATION.equals(key)) {
                traceAllocation.setBoolean(TRUE.equals(value));
            } else if (TRACE_GC.equals(key)) {
                traceGc.setBoolean(TRUE.equals(value));
            } else if (TRACE_GC_VERBOSE.equals(key)) {
                traceGcVerbose.setBoolean(TRUE.equals(value));
            } else if (TRACE_CLASS.equals(key)) {
                traceClass.setBoolean(TRUE.equals(value));
            } else if (TRACE_CLASS_VERBOSE.equals(key)) {
                traceClassVerbose.setBoolean(TRUE.equals(value));
            } else if (TRACE_VERIFIER.equals(key)) {
                traceVerifier.setBoolean(TRUE.equals(value));
            } else if (TRACE_STACK_MAPS.equals(key)) {
                traceStackMaps.setBoolean(TRUE.equals(value));
            } else if (TRACE_BYTECODES.equals(key)) {
                traceBytecodes.setBoolean(TRUE.equals(value));
            } else if (TRACE_CALLS.equals(key)) {
                traceCalls.setBoolean(TRUE.equals(value));
            } else if (TRACE_CALLS_VERBOSE.equals(key)) {
                traceCallsVerbose.setBoolean(TRUE.equals(value));
            } else if (TRACE_FRAMES.equals(key)) {
                traceFrames.setBoolean(TRUE.equals(value));
            } else if (TRACE_STACK_CHUNKS.equals(key)) {
                traceStackChunks.setBoolean(TRUE.equals(value));
            } else if (TRACE_EXCEPTIONS.equals(key)) {
                traceExceptions.setBoolean(TRUE.equals(value));
            } else if (TRACE_EVENTS.equals(key)) {
                traceEvents.setBoolean(TRUE.equals(value));
            } else if (TRACE_THREADING.equals(key)) {
                traceThreading.setBoolean(TRUE.equals(value));
            } else if (TRACE_MONITORS.equals(key)) {
                traceMonitors.setBoolean(TRUE.equals(value));
            } else if (TRACE_NETWORKING.equals(key)) {
                traceNetworking.setBoolean(TRUE.equals(value));
            } else if (TRACE_ALL.equals(key)) {
                traceAll.setBoolean(TRUE.equals(value));
            } else if (PROXY_USER.equals(key)) {
		proxyUser.set(value);
	    } else if (PROXY_PASSWORD.equals(key)) {
		proxyPassword.set(value);
	    } else if (PROXY_AUTHENTICATION.equals(key)) {
		proxyAuthentication.setBoolean(TRUE.equals(value));
	    } else if (PROXY_USE.equals(key)) {
		proxyUse.setBoolean(TRUE.equals(value));
            } else {
		debug.println(4, "Unmatched property key: {0}", key);
	    }
	}

	// Example: http.proxyHost=h with no port key gives "h:80"; a port key without a host leaves
	// the proxy as the empty string set by the reset.
	if (httpProxyHost != null) {
	    httpProxy.set(httpProxyHost + ":" + httpProxyPort);
	}
	if (httpsProxyHost != null) {
	    httpsProxy.set(httpsProxyHost + ":" + httpsProxyPort);
	}
    // A non-empty heap size replaces the reset value; an empty or missing one leaves it as "".
    if (heapSize != null) {
        this.heapSize.set(heapSize);
    }
    }

    public void setHeapSize(String heapSize) {
        this.heapSize.set(heapSize);
    }

    public void setHttpProxy(String proxy) {
        httpProxy.set(proxy);
    }

    public void setHttpsProxy(String proxy) {
        httpsProxy.set(proxy);
    }

	/**
	 * Stored only for setIntoProperties, which adds the URL under INTERNAL_HTTP_SERVER when it is
	 * non-null; passing null makes it skip the key.
	 */
	public void setInternalHttpServer(String urlBase) {
		internalHttpServer = urlBase;
	}

	public void setInternalHttpsServer(String urlBase) {
		internalHttpsServer = urlBase;
	}

	/**
	 * Device, both proxies, secure PRNG, trace flags and heap size are always written; JAM mode,
	 * security domain and policy and the internal server URLs only when set. Proxy user, password,
	 * authentication and use are not written here; in this class they appear only in
	 * getConfigurationString output.
	 */
	public void setIntoProperties(Properties props) {
        debug.println(3, "setPropertiesFromConfiguration() properties: {0}\nConfig: {1}",
					 props, this);

        props.setProperty(KVEM_DEVICE, getDeviceName());

        setupHttpProxy(props);
        setupHttpsProxy(props);
        setupTrace(props);
        setupHeapSize(props);

        // isSet tests for null only, so a JAM mode set to "" is still written, as an empty value.
        if (jamMode.isSet()) {
            props.setProperty(JAM_MODE, (String) jamMode.get());
        }
        if (securityDomain.isSet()) {
            props.setProperty(SECURITY_DOMAIN, (String) securityDomain.get());
        }
        if (securityPolicy.isSet()) {
            props.setProperty(SECURITY_POLICY, (String) securityPolicy.get());
        }
        if (internalHttpServer != null) {
            props.setProperty(INTERNAL_HTTP_SERVER, internalHttpServer);
        }
        if (internalHttpsServer != null) {
            props.setProperty(INTERNAL_HTTPS_SERVER, internalHttpsServer);
        }
   	}

    public void setJamMode(String jamMode) {
        this.jamMode.set(jamMode);
    }

    public void setProxyAuthentication(boolean proxyAuth) {
        proxyAuthentication.setBoolean(proxyAuth);
    }

    public void setProxyPassword(String pw) {
        proxyPassword.set(pw);
    }

    public void setProxyUse(boolean use) {
        proxyUse.setBoolean(use);
    }

    public void setProxyUser(String user) {
        proxyUser.set(user);
    }

    public void setSecurityDomain(String domain) {
        securityDomain.set(domain);
    }

    public void setTraceAll(boolean traceAll) {
        this.traceAll.setBoolean(traceAll);
    }

    public void setTraceAllocation(boolean traceAllocation) {
        this.traceAllocation.setBoolean(traceAllocation);
    }

    public void setTraceBytecodes(boolean traceBytecodes) {
        this.traceBytecodes.setBoolean(traceBytecodes);
    }
    public void setTraceCalls(boolean traceCalls) {
        this.traceCalls.setBoolean(traceCalls);
    }
    public void setTraceCallsVerbose(boolean traceCallsVerbose) {
        this.traceCallsVerbose.setBoolean(traceCallsVerbose);
    }
    public void setTraceClass(boolean traceClass) {
        this.traceClass.setBoolean(traceClass);
    }
    public void setTraceClassVerbose(boolean traceClassVerbose) {
        this.traceClassVerbose.setBoolean(traceClassVerbose);
    }
    public void setTraceEvents(boolean traceEvents) {
        this.traceEvents.setBoolean(traceEvents);
    }
    public void setTraceExceptions(boolean traceExceptions) {
        this.traceExceptions.setBoolean(traceExceptions);
    }
    public void setTraceFrames(boolean traceFrames) {
        this.traceFrames.setBoolean(traceFrames);
    }
    public void setTraceGc(boolean traceGc) {
        this.traceGc.setBoolean(traceGc);
    }

    public void setTraceGcVerbose(boolean traceGcVerbose) {
        this.traceGcVerbose.setBoolean(traceGcVerbose);
    }

    public void setTraceMonitors(boolean traceMonitors) {
        this.traceMonitors.setBoolean(traceMonitors);
    }

    public void setTraceNetworking(boolean traceNetworking) {
        this.traceNetworking.setBoolean(traceNetworking);
    }

    public void setTraceStackChunks(boolean traceStackChunks) {
        this.traceStackChunks.setBoolean(traceStackChunks);
    }
    public void setTraceStackMaps(boolean traceStackMaps) {
        this.traceStackMaps.setBoolean(traceStackMaps);
    }
    public void setTraceThreading(boolean traceThreading) {
        this.traceThreading.setBoolean(traceThreading);
    }
    public void setTraceVerifier(boolean traceVerifier) {
        this.traceVerifier.setBoolean(traceVerifier);
    }

    public void setVerbose(boolean isOn) {
        verbose.setBoolean(isOn);
    }

    /**
     * Lists "name = value" for each entry of the properties array, in array order, inside brackets
     * after the class name; security domain, policy and the internal server URLs are not shown.
     * readObject logs this text after restoring the fields.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(getClass().getName());
        b.append("[");

        StringBuffer args = new StringBuffer();
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) {
                args.append(", ");
            }
            if (properties[i] != null) {
                args.append(properties[i].paramString());
            }
        }
        b.append(args);
        b.append("]");
        return b.toString();
    }

    /**
     * Boolean setting stored as a Boolean object; its command-line switch is "-" plus the property
     * name and carries no value.
     */
    private class BooleanProperty extends Property {

        BooleanProperty(String name, boolean value) {
            super(name, "-" + name);
            // Calls set while the enclosing object's fields are being initialized, so
            // firePropertyChange is called there too, from null to the initial Boolean.
            setBoolean(value);
        }

        boolean getBoolean() {
            // Throws ClassCastException if anything other than a Boolean was stored, and
            // NullPointerException if nothing was.
            return ((Boolean)get()).booleanValue();
        }

        // A set flag contributes only its switch, without a value
        String getConfigurationString() {
            return getBoolean() ?
                configurationString : "";
        }

        /**
         * Uses the shared Boolean constants, so setting the same value again compares equal in set
         * and fires no event.
         */
        void setBoolean(boolean value) {
            set(value ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * Integer-valued variant with a caller-chosen flag; getInteger fails if nothing or a
     * non-Integer is stored.
     */
    private class IntegerProperty extends Property {

        IntegerProperty(String name, String flag) {
            super(name, flag);
        }

        int getInteger() {
            return ((Integer)get()).intValue();
        }

        void setInteger(int value) {
            set(new Integer(value));
        }
    }

    /**
     * One named setting: name is used in change events, debug messages and toString,
     * configurationString is the command-line flag, and value is the current object. Being a
     * non-static inner class, it fires events through the enclosing configuration and is
     * serialized together with it.
     */
    private class Property implements Serializable
    {

        String name;
        protected String configurationString;
        Object value;

        Property(String name, String flag) {
            this.name = name;
            this.configurationString = flag;
        }

        /**
         * Logs each read at debug level 2 and returns the value as stored, which may be null.
         */
        Object get() {
            final Object value = this.value;
            debug.println(2, "Reading property {0}={1}", name, value);
            return value;
        }

        String getConfigurationString() {
            // A null or empty value adds nothing to the command line. Otherwise the flag and value are
            // joined as is, e.g. "-heapSize " + "2M" gives "-heapSize 2M", which is why value
            // flags end with a space.
            return (value == null || "".equals(value) ? "" : configurationString + value);
        }

        /**
         * True once any non-null value has been set, even an empty string.
         */
        boolean isSet() {
            return value != null;
        }

        String paramString() {
            return name + " = " + value;
        }

        /**
         * Stores and announces a new value only when it differs by equals from the current one, so
         * repeated identical sets fire nothing; the argument must not be null because equals is
         * called on it.
         */
        void set(Object value) {
            final Object oldValue = this.value;
            if (!value.equals(oldValue)) {
                debug.println(2, "Set " + name + " from {0} to {1}", oldValue, value);
                this.value = value;
                firePropertyChange(name, oldValue, value);
            }
        }
    }

    /**
     * Runs after deserialization, as registered by readObject, and rejects the object unless the
     * restored device name is non-null and in the current device list.
     */
    private class Validator
        implements ObjectInputValidation
    {

        /**
         * Throws InvalidObjectException with message s when flag is false, otherwise returns with
         * no effect.
         */
        private void validate(boolean flag, String s)
            throws InvalidObjectException
        {
            if (!flag) {
                throw new InvalidObjectException(s);
            } else {
                return;
            }
        }

        public void validateObject()
            throws InvalidObjectException
        {
            // The exception is logged at level 1 and then rethrown, so deserialization still
            // fails.
            try {
                String s = (String)deviceName.get();
                validate(s != null, "Device name is null");
                validate(isValidDeviceName(s), "Device '" + s + "' is not valid");
            }
            catch(InvalidObjectException e) {
                debug.exception(1, e);
                throw e;
            }
        }

        /**
         * Private, so only code inside this class, namely readObject, creates validators.
         */
        private Validator() {
        }
    }
}
