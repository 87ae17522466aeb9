/*
 * Stand-in for the device that runs MIDlet suites: the emulator named by a device's kvem.main.
 * It runs no MIDlet code. It reads the suite it is handed (JAD and JAR manifest), prints what it
 * runs and returns an exit code; the JAM commands keep installed suites under the toolkit's
 * storage root (appdb/<storage.root or device>/); with -debugger it is the VM end that the debug
 * proxy connects to.
 */
package com.sun.kvem.device;

import com.sun.kvem.environment.ExternalEmulator;
import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.environment.ToolkitDirs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class StubEmulator implements ExternalEmulator {

    private static final String HANDSHAKE = "JDWP-Handshake";
    private static final List<String> JAM_COMMANDS = Arrays.asList(
        "-install", "-run", "-remove", "-list", "-storageNames", "-transient", "-autotest");

    private String device;
    private File storage;
    private volatile ServerSocket debugServer;
    private volatile Socket debugSocket;
    private volatile boolean terminated;

    public int run(Properties props, String[] argv) throws Exception {
        String descriptor = null;
        String classPath = null;
        String command = null;
        boolean force = false;
        int debugPort = -1;
        List<String> params = new ArrayList<String>();
        for (int i = 0; i < argv.length; i++) {
            String arg = argv[i];
            if (arg.equals("-descriptor") && i + 1 < argv.length) {
                descriptor = argv[++i];
            } else if ((arg.equals("-classpath") || arg.equals("-cp")) && i + 1 < argv.length) {
                classPath = argv[++i];
            } else if (arg.equals("-heapsize") && i + 1 < argv.length) {
                System.out.println("Heap size: " + argv[++i]);
            } else if (arg.equals("-port") && i + 1 < argv.length) {
                debugPort = Integer.parseInt(argv[++i]);
            } else if (arg.equals("-force")) {
                force = true;
            } else if (JAM_COMMANDS.contains(arg)) {
                command = arg;
            } else if (!arg.equals("-debugger") && !arg.startsWith("-D")) {
                if (arg.startsWith("-")) {
                    System.err.println("Unknown emulator argument: " + arg);
                    return 1;
                }
                params.add(arg);
            }
        }
        device = props.getProperty("kvem.device", "device");
        String root = props.getProperty("storage.root", "");
        storage = new File(ToolkitDirs.APPDB, root.length() != 0 ? root : device);
        System.out.println("Device " + device + ", JAM mode "
            + props.getProperty("jammode", "none"));
        if (debugPort != -1) {
            waitForDebugger(debugPort);
        }
        String first = params.isEmpty() ? "" : params.get(0);
        int exit;
        if (command == null) {
            exit = descriptor != null || classPath != null || !params.isEmpty()
                ? runLocal(descriptor, classPath, params) : list(false);
        } else if (command.equals("-install")) {
            exit = install(new URL(first), force) == null ? 1 : 0;
        } else if (command.equals("-run")) {
            File jad = find(first);
            exit = jad == null ? 1 : runSuite(load(jad), read(suiteJar(jad)),
                params.size() > 1 ? params.get(1) : null);
        } else if (command.equals("-remove")) {
            exit = remove(first);
        } else if (command.equals("-list")) {
            exit = list(false);
        } else if (command.equals("-storageNames")) {
            exit = list(true);
        } else if (command.equals("-transient")) {
            exit = runURL(new URL(first), params.size() > 1 ? params.get(1) : null);
        } else {
            exit = autotest(new URL(first));
        }
        if (debugSocket != null) {
            waitForDisconnect();
        }
        return exit;
    }

    public void terminate() {
        terminated = true;
        close(debugServer);
        close(debugSocket);
    }

    /** Runs a suite given as a local JAD and/or class path, or MIDlet classes by name. */
    private int runLocal(String descriptor, String classPath, List<String> classes)
            throws IOException {
        Properties jad = descriptor == null ? new Properties() : load(new File(descriptor));
        byte[] jar = null;
        if (classPath != null) {
            for (String entry : classPath.split(File.pathSeparator)) {
                if (entry.toLowerCase().endsWith(".jar") && new File(entry).isFile()) {
                    jar = read(new File(entry));
                    break;
                }
            }
        }
        if (jar == null && descriptor != null) {
            jar = fetch(new URL(new File(descriptor).toURI().toURL(),
                jad.getProperty("MIDlet-Jar-URL", "")));
        }
        if (!classes.isEmpty()) {
            for (String name : classes) {
                System.out.println("Running MIDlet " + name);
            }
            return 0;
        }
        return runSuite(jad, jar, null);
    }

    /** Reads the JAD at url and the JAR it names, relative to the JAD, and runs them. */
    private int runURL(URL url, String midlet) throws IOException {
        Properties jad = parse(fetch(url));
        return runSuite(jad, fetch(new URL(url, jad.getProperty("MIDlet-Jar-URL", ""))), midlet);
    }

    /** Prints the suite and the MIDlets it starts: all of them, or only number midlet. */
    private int runSuite(Properties jad, byte[] jar, String midlet) throws IOException {
        if (jar == null) {
            System.err.println("No JAR file for the MIDlet suite");
            return 1;
        }
        Attributes manifest = manifest(jar);
        if (manifest == null) {
            System.err.println("The JAR file has no manifest");
            return 1;
        }
        System.out.println("Running MIDlet suite " + attribute(jad, manifest, "MIDlet-Name")
            + " " + attribute(jad, manifest, "MIDlet-Version")
            + " from " + attribute(jad, manifest, "MIDlet-Vendor")
            + " (" + jar.length + " bytes)");
        int count = 0;
        for (int n = 1; attribute(jad, manifest, "MIDlet-" + n) != null; n++) {
            if (midlet == null || midlet.equals(String.valueOf(n))) {
                System.out.println("Running MIDlet-" + n + ": "
                    + attribute(jad, manifest, "MIDlet-" + n));
                count++;
            }
        }
        if (count == 0) {
            System.err.println("No MIDlet to run");
            return 1;
        }
        System.out.println("MIDlet suite ended");
        return 0;
    }

    /** Installs the suite at url into the storage and returns its JAD there. */
    private File install(URL url, boolean force) throws IOException {
        byte[] data = fetch(url);
        Properties jad = parse(data);
        byte[] jar = fetch(new URL(url, jad.getProperty("MIDlet-Jar-URL", "")));
        Attributes manifest = manifest(jar);
        if (manifest == null) {
            System.err.println("The JAR file has no manifest");
            return null;
        }
        String name = storageName(attribute(jad, manifest, "MIDlet-Vendor"),
            attribute(jad, manifest, "MIDlet-Name"));
        File target = new File(storage, name + "suite.jad");
        if (target.exists() && !force) {
            System.err.println("MIDlet suite " + name + " is already installed");
            return null;
        }
        storage.mkdirs();
        Files.write(target.toPath(), data);
        Files.write(suiteJar(target).toPath(), jar);
        System.out.println("Installed MIDlet suite " + name + " from " + url);
        return target;
    }

    private int remove(String which) {
        File[] jads = which.equals("all") ? installed() : new File[] {find(which)};
        if (jads.length > 0 && jads[0] == null) {
            return 1;
        }
        for (File jad : jads) {
            jad.delete();
            suiteJar(jad).delete();
            System.out.println("Removed MIDlet suite " + storageOf(jad));
        }
        return 0;
    }

    private int list(boolean namesOnly) throws IOException {
        File[] jads = installed();
        for (int i = 0; i < jads.length; i++) {
            if (namesOnly) {
                System.out.println(storageOf(jads[i]));
            } else {
                Properties jad = load(jads[i]);
                System.out.println("[" + (i + 1) + "] " + jad.getProperty("MIDlet-Name") + " "
                    + jad.getProperty("MIDlet-Version") + " from "
                    + jad.getProperty("MIDlet-Vendor") + ", storage name " + storageOf(jads[i]));
            }
        }
        if (jads.length == 0 && !namesOnly) {
            System.out.println("No MIDlet suites installed");
        }
        return 0;
    }

    /** Fetches and runs the JAD at url until the test server stops or hands out no JAD. */
    private int autotest(URL url) throws IOException {
        int tests = 0;
        while (!terminated) {
            byte[] jad;
            try {
                jad = fetch(url);
            } catch (ConnectException e) {
                break;
            } catch (java.io.FileNotFoundException e) {
                break;
            }
            if (jad.length == 0) {
                break;
            }
            Properties props = parse(jad);
            runSuite(props, fetch(new URL(url, props.getProperty("MIDlet-Jar-URL", ""))), null);
            tests++;
        }
        System.out.println(tests + " tests run");
        return 0;
    }

    /** A suite installed in storage, by storage name or number. */
    private File find(String which) {
        File[] jads = installed();
        for (int i = 0; i < jads.length; i++) {
            if (storageOf(jads[i]).equals(which) || String.valueOf(i + 1).equals(which)) {
                return jads[i];
            }
        }
        System.err.println("No MIDlet suite " + which + " is installed");
        return null;
    }

    private File[] installed() {
        File[] jads = storage.listFiles((dir, name) -> name.endsWith("suite.jad"));
        if (jads == null) {
            return new File[0];
        }
        Arrays.sort(jads);
        return jads;
    }

    private static String storageName(String vendor, String name) {
        return (vendor + "_" + name + "_").replaceAll("[^A-Za-z0-9_]", "_");
    }

    private static String storageOf(File jad) {
        String file = jad.getName();
        return file.substring(0, file.length() - "suite.jad".length());
    }

    private static File suiteJar(File jad) {
        return new File(jad.getParentFile(), storageOf(jad) + "suite.jar");
    }

    /** The JAD's value of key, else the manifest's. */
    private static String attribute(Properties jad, Attributes manifest, String key) {
        String value = jad.getProperty(key);
        return value != null ? value : manifest.getValue(key);
    }

    private static Attributes manifest(byte[] jar) throws IOException {
        Manifest m = new JarInputStream(new ByteArrayInputStream(jar)).getManifest();
        return m == null ? null : m.getMainAttributes();
    }

    private static Properties load(File jad) throws IOException {
        return new PropertiesFile(jad).getPropertiesList();
    }

    private static Properties parse(byte[] jad) throws IOException {
        PropertiesFile file = new PropertiesFile();
        file.load(new ByteArrayInputStream(jad));
        return file.getPropertiesList();
    }

    private static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] fetch(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Listens on the VM debug port for the debug proxy and answers its handshake. */
    private void waitForDebugger(int port) throws IOException {
        debugServer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        System.out.println("Waiting for the debug proxy on port " + port);
        try {
            debugSocket = debugServer.accept();
            byte[] handshake = new byte[HANDSHAKE.length()];
            // Any 14 bytes are echoed back unchecked; a JDWP VM expects exactly the ASCII text
            // JDWP-Handshake before replying.
            new DataInputStream(debugSocket.getInputStream()).readFully(handshake);
            OutputStream out = debugSocket.getOutputStream();
            out.write(handshake);
            out.flush();
            System.out.println("Debugger attached: " + new String(handshake, "US-ASCII"));
        } finally {
            close(debugServer);
        }
    }

    /** Holds the suite until the debugger goes away or the session is terminated. */
    private void waitForDisconnect() {
        try {
            InputStream in = debugSocket.getInputStream();
            while (!terminated && in.read() != -1) {
                // the stand-in executes no debugger commands
            }
        } catch (IOException e) {
            // the session ended
        }
        close(debugSocket);
        System.out.println("Debugger detached");
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
