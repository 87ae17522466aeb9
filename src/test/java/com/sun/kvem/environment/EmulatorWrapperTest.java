/*
 * Calls EmulatorWrapper.run with command-line arguments and checks its exit code, 0 for success
 * and 1 for a rejected run, against the text it prints. Both System.out and System.err are sent to
 * one buffer for each test and restored afterwards. Runs that block, like the file chooser or the
 * debug listener, go on a worker thread while the test drives them. Output that arrives late is
 * waited for with output.
 */
package com.sun.kvem.environment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.kvem.util.Utils;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Running suites, JAM commands and debugging as EmulatorWrapper runs them, on the device stand-in of GenericPhone. */
public class EmulatorWrapperTest {
    static {
        if (System.getProperty("kvem.home") == null) {
            System.setProperty("kvem.home", "toolkit");
        }
    }

    /**
     * The path is relative to the working directory and made absolute so descriptor paths and the
     * file URI name it in full.
     */
    static final File SAMPLE = new File("toolkit/apps/Sample/bin/Sample.jad").getAbsoluteFile();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private PrintStream stderr;

    @Before
    public void capture() {
        stdout = System.out;
        stderr = System.err;
        // One auto-flushing stream for both, so error and normal messages land in the buffer in
        // the order printed.
        PrintStream both = new PrintStream(out, true);
        System.setOut(both);
        System.setErr(both);
    }

    @After
    public void release() {
        System.setOut(stdout);
        System.setErr(stderr);
        // Later tests start in this VM again.
        System.clearProperty("kvem.otherVM");
    }

    private int run(String... args) {
        // A fresh wrapper per call, so no state passes between runs of one test.
        return new EmulatorWrapper().run(args);
    }

    /** The output so far, waiting up to 10 s for text to show (a child VM's copier lags). */
    private String output(String awaited) throws InterruptedException {
        // 100 tries of 100 ms give the 10 s. After a timeout the text so far is returned and the
        // assertion shows it.
        for (int i = 0; i < 100 && !out.toString().contains(awaited); i++) {
            Thread.sleep(100);
        }
        return out.toString();
    }

    @Test
    public void runsSuiteByDescriptorInThisVM() throws Exception {
        // 64k is read as 64 × 1024 = 65536.
        assertEquals(0, run("-Xdevice:GenericPhone", "-Xheapsize:64k", "-Xdescriptor:" + SAMPLE));
        String text = output("ended");
        assertTrue(text, text.contains("Heap size: 65536"));
        // 320 bytes is the jar size the descriptor declares, the value the size check below
        // alters.
        assertTrue(text, text.contains("Running MIDlet suite Sample 1.0 from Sample Vendor (320 bytes)"));
        assertTrue(text, text.contains("Running MIDlet-2: Clock, , sample.Clock"));
    }

    @Test
    public void runsSuiteInChildVM() throws Exception {
        System.setProperty("kvem.otherVM", "true");
        // The descriptor path may also follow as a separate argument.
        assertEquals(0, run("-Xdescriptor", SAMPLE.toString()));
        assertTrue(output("ended"), output("ended").contains("Running MIDlet-1: Hello, , sample.Hello"));
    }

    @Test
    public void jamInstallsListsRunsAndRemovesSuites() throws Exception {
        // Installed suites are kept per device under ToolkitDirs.APPDB.
        File storage = new File(ToolkitDirs.APPDB, "GenericPhone");
        String url = "-Xjam:install=" + SAMPLE.toURI();
        try {
            assertEquals(0, run(url));
            assertTrue(new File(storage, "Sample_Vendor_Sample_suite.jar").isFile());
            // Installing again without force fails with 1; force reinstalls.
            assertEquals("an installed suite is kept", 1, run(url));
            assertEquals(0, run("-Xjam:force", url));
            assertEquals(0, run("-Xjam:list"));
            // Storage name and MIDlet number run only MIDlet-2. A bare "2" is taken as a suite
            // name and fails.
            assertEquals(0, run("-Xjam:run=Sample_Vendor_Sample_,2"));
            assertEquals(1, run("-Xjam:run=2"));
            assertEquals(0, run("-Xjam:remove=all"));
        } finally {
            storage.delete();
        }
        // The buffer keeps the messages of every run above, including the one made inside finally.
        String text = out.toString();
        assertTrue(text, text.contains("[1] Sample 1.0 from Sample Vendor, storage name Sample_Vendor_Sample_"));
        assertTrue(text, text.contains("Running MIDlet-2: Clock") && !text.contains("Running MIDlet-1"));
        assertTrue(text, text.contains("No MIDlet suite 2 is installed"));
        assertTrue(text, text.contains("Removed MIDlet suite Sample_Vendor_Sample_"));
    }

    @Test
    public void chooserRunsTheChosenSuite() throws Exception {
        // An empty descriptor opens a file chooser and blocks until one is approved, so it runs on
        // another thread.
        Future<Integer> job = Executors.newSingleThreadExecutor().submit(new Callable<Integer>() {
            public Integer call() {
                return run("-Xdescriptor:");
            }
        });
        final JFileChooser[] chooser = new JFileChooser[1];
        // Polls up to 200 × 100 ms = 20 s for a visible dialog whose first content component is
        // the chooser.
        for (int i = 0; i < 200 && chooser[0] == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog
                        && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                    chooser[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                }
            }
        }
        // The chooser is a Swing component, so the selection is made on the event thread and the
        // test waits for it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser[0].setSelectedFile(SAMPLE);
                chooser[0].approveSelection();
            }
        });
        assertEquals(Integer.valueOf(0), job.get(60, TimeUnit.SECONDS));
        assertTrue(out.toString(), out.toString().contains("Running MIDlet suite Sample"));
    }

    @Test
    public void suiteChecksRejectJadsThatDisagreeWithTheJar() throws Exception {
        File dir = Files.createTempDirectory("suite").toFile();
        // The jar is copied beside the edited descriptors so only the descriptor differs from the
        // original.
        Files.copy(new File(SAMPLE.getParentFile(), "Sample.jar").toPath(), new File(dir, "Sample.jar").toPath());
        String jad = new String(Files.readAllBytes(SAMPLE.toPath()), "UTF-8");
        File size = new File(dir, "Size.jad");
        // Jar-Size 321 against a 320-byte jar gives reason 31. Version 1.1 against the jar's 1.0
        // gives reason 50.
        Files.write(size.toPath(), jad.replace("Jar-Size: 320", "Jar-Size: 321").getBytes("UTF-8"));
        File version = new File(dir, "Version.jad");
        Files.write(version.toPath(), jad.replace("Version: 1.0", "Version: 1.1").getBytes("UTF-8"));
        assertEquals(1, run("-Xdescriptor:" + size));
        assertEquals(1, run("-Xdescriptor:" + version));
        String text = out.toString();
        assertTrue(text, text.contains("Reason = 31\nThe JAR size in the descriptor does not match the JAR file."));
        assertTrue(text, text.contains("Reason = 50\nThe attribute MIDlet-Version differs"));
        // Neither suite started.
        assertFalse(text, text.contains("Running"));
    }

    @Test
    public void answersVersionQueryAndHelp() throws Exception {
        assertEquals(0, run("-version"));
        assertEquals(0, run("-Xquery"));
        assertEquals(0, run("-help"));
        String text = out.toString();
        // -version prints name, profile, configuration and an Optional line.
        assertTrue(text, text.contains("Emulator 1.0\nProfile: MIDP-2.0\nConfiguration: CLDC-1.1\nOptional: "));
        assertTrue(text, text.contains("device.list: GenericPhone"));
        assertTrue(text, text.contains("GenericPhone.screen.width: 176"));
        assertTrue(text, text.contains("-Xjam[:install=<JAD file url>"));
    }

    @Test
    public void debugsThroughTheProxy() throws Exception {
        // Binding to port 0 yields a free port number, and closing it lets the emulator listen
        // there.
        ServerSocket probe = new ServerSocket(0);
        final int port = probe.getLocalPort();
        probe.close();
        Future<Integer> job = Executors.newSingleThreadExecutor().submit(new Callable<Integer>() {
            public Integer call() {
                return run("-Xdebug", "-Xrunjdwp:transport=dt_socket,address=" + port + ",server=y",
                    "-Xdescriptor:" + SAMPLE);
            }
        });
        Socket debugger = null;
        // Retries up to 150 × 200 ms = 30 s while the emulator opens its debug port.
        for (int i = 0; i < 150 && debugger == null; i++) {
            try {
                debugger = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        // The JDWP handshake is the 14 ASCII bytes of "JDWP-Handshake" sent and echoed back.
        debugger.getOutputStream().write("JDWP-Handshake".getBytes("US-ASCII"));
        byte[] reply = new byte[14];
        new DataInputStream(debugger.getInputStream()).readFully(reply);
        assertEquals("JDWP-Handshake", new String(reply, "US-ASCII"));
        // Waits for the suite to end before dropping the debugger.
        output("ended");
        debugger.close();
        assertEquals(Integer.valueOf(0), job.get(60, TimeUnit.SECONDS));
        assertTrue(out.toString(), out.toString().contains("Debugger attached"));
    }

    @Test
    public void rejectsBadArguments() {
        // Each call is a separate run that fails with 1. The messages are checked afterwards in
        // the same order.
        assertEquals(1, run("-Xdescriptor:a.txt"));
        assertEquals(1, run("-Xjam:run"));
        assertEquals(1, run("-Xjam:fetch=x"));
        assertEquals(1, run("-Xrunjdwp:port=1"));
        assertEquals(1, run("-Xautotest:ftp://127.0.0.1/a.jad"));
        assertEquals(1, run("-Xdevice"));
        assertEquals(1, run("-Xdevice:Nope", "-Xdescriptor:" + SAMPLE));
        // Port 80 is refused as a debug port.
        assertEquals(1, run("-Xdebug", "-Xrunjdwp:transport=dt_socket,address=80", "-Xdescriptor:" + SAMPLE));
        assertEquals(1, run("-Xautotest:http://127.0.0.1/a.jad", "-Xjam"));
        String text = out.toString();
        for (String message : new String[] {"\"a.txt\" does not end with a \".jad\" extension.",
                "You must supply a MIDlet suite name", "\"fetch\" is not a valid option for -Xjam",
                "\"port=1\" is not a valid option for -Xrunjdwp", "only supported over HTTP",
                "-Xdevice needs parameters", "\"Nope\" is not a valid device name",
                "The debug port 80 is not", "-Xautotest cannot be used at the same time as -Xjam"}) {
            assertTrue(message + " in " + text, text.contains(message));
        }
    }

    @Test
    public void keepAlivePortIsTheLastArgument() {
        // Without a trailing port argument, or with no arguments, the keep-alive check fails; "0"
        // after the options passes.
        assertFalse(Utils.validateKeepAliveArgs("emulator", new String[] {"-Xquery"}));
        assertFalse(Utils.validateKeepAliveArgs("emulator", new String[0]));
        assertTrue(Utils.validateKeepAliveArgs("emulator", new String[] {"-Xdescriptor:a.jad", "0"}));
        // processArgv strips the trailing port and returns the options.
        assertArrayEquals(new String[] {"-Xdescriptor:a.jad"},
            new KeepAliveConnection().processArgv(new String[] {"-Xdescriptor:a.jad", "0"}));
        try {
            // run without a port read by processArgv throws IllegalStateException.
            new KeepAliveConnection().run();
            throw new AssertionError("a connection without a port ran");
        } catch (IllegalStateException e) {
            // no port was read
        }
    }
}
