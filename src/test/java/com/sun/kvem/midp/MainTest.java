/*
 * Runs midp.Main in child JVMs, because Main ends its own VM. Each child gets the test's class
 * path, a chosen working folder and toolkit home, and autotest mode, and the test checks the
 * combined output for the lines that show a suite started. A child must exit with status 0 within
 * 60 seconds, or the assertion fails with its output as the message. The autotest case also starts
 * a loopback HTTP server that serves the sample files and stops itself after the second JAR
 * request.
 */
package com.sun.kvem.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Running suites and autotest as midp.Main runs them; Main ends its VM, so each run is a child VM. */
public class MainTest {

    /**
     * Made absolute so that paths built from it still resolve when a child runs in a different
     * working folder.
     */
    private static final File BIN = new File("toolkit/apps/Sample/bin").getAbsoluteFile();

    private static String main(String... args) throws Exception {
        // Runs in the current folder with the relative home toolkit, so the child resolves the
        // home the same way the tests do.
        return main(new File("."), "toolkit", args);
    }

    /** Runs Main in folder dir with toolkit home home. */
    private static String main(File dir, String home, String... args) throws Exception {
        String[] command = {System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "-Dkvem.home=" + home, "-Dkvem.autotest=true",
            "com.sun.kvem.midp.Main"};
        // Grows the array, then the next line copies the caller's arguments after the fixed part,
        // so Main receives them in order after its class name.
        command = Arrays.copyOf(command, command.length + args.length);
        System.arraycopy(args, 0, command, command.length - args.length, args.length);
        // Standard error is merged into standard output so that one read collects everything and
        // the child cannot stall on an unread error pipe.
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // Reads until the child closes its output, so the timed wait below only bounds what
        // happens after that.
        String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(text, p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(text, 0, p.exitValue());
        return text;
    }

    @Test
    public void runsSuiteByDescriptor() throws Exception {
        String text = main("GenericPhone", "-descriptor", new File(BIN, "Sample.jad").toString());
        assertTrue(text, text.contains("Running MIDlet suite Sample 1.0 from Sample Vendor"));
    }

    /** A relative home that goes up several folders and down again names the toolkit. */
    @Test
    public void runsWithHomeGivenRelativeToTheSuiteFolder() throws Exception {
        // Four levels up from toolkit/apps/Sample/bin reaches the folder that holds toolkit, so
        // the descriptor can be named by its bare file name.
        String text = main(BIN, "../../../../toolkit", "GenericPhone", "-descriptor", "Sample.jad");
        assertTrue(text, text.contains("Running MIDlet suite Sample 1.0 from Sample Vendor"));
    }

    /** A JAM command given as the last argument goes to the device as it is. */
    @Test
    public void passesJamCommandGivenLast() throws Exception {
        String text = main("GenericPhone", "-storageNames");
        assertTrue(text, text.contains("Device GenericPhone, JAM mode none"));
    }

    /** Two tests are served, the JAD naming its JAR relative to itself; then the server stops. */
    @Test
    public void autotestRunsServedSuitesUntilTheServerStops() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        final HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final AtomicInteger jars = new AtomicInteger();
        server.createContext("/tests/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The rest of the path names a file in the sample bin folder, so the JAD's
                // relative JAR URL is served from the JAR beside it.
                String name = exchange.getRequestURI().getPath().substring("/tests/".length());
                byte[] body = Files.readAllBytes(new File(BIN, name).toPath());
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
                // Counts JAR downloads. On the second one, the server is stopped from a separate
                // thread so that this handler can return and finish its response first.
                if (name.endsWith(".jar") && jars.incrementAndGet() == 2) {
                    new Thread() {
                        public void run() {
                            server.stop(0);
                        }
                    }.start();
                }
            }
        });
        server.start();
        String text = main("GenericPhone", "-autotest",
            "http://127.0.0.1:" + server.getAddress().getPort() + "/tests/Sample.jad");
        // Splitting on the start line gives one more piece than there are occurrences, so this
        // requires at least two suite runs.
        assertTrue(text, text.split("Running MIDlet suite Sample 1.0").length - 1 >= 2);
    }
}
