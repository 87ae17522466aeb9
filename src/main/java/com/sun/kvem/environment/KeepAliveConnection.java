package com.sun.kvem.environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Keeps pinging a server on the local host and runs a callback
 * once the connection to it breaks.
 */
public class KeepAliveConnection {

    private static final Debug debug = Debug.create(KeepAliveConnection.class);


    /**
     * Ready-made callback that ends the whole VM with exit status 0 once the connection breaks.
     */
    public static final Runnable CALLBACK_EXIT = new Runnable() {
        public void run() {
            System.exit(0);
        }
    };

    /** Default value which gets used by KeepAliveConnection() */
    public static final int DEFAULT_POLLING_DELAY = 2500;


    private int delay;
    private int port;
    private boolean initialized = false;
    private Runnable callback = null;



    /**
     * Creates a new instance of KeepAliveConnection, which
     * pings the server every <TT>DEFAULT_POLLING_DELAY</TT>
     * milliseconds.
     */
    public KeepAliveConnection() {
        this(DEFAULT_POLLING_DELAY);
    }

    /**
     * Creates a new instance of KeepAliveConnection, with
     * a given submission interval.
     *
     * @param delay time interval in milliseconds
     */
    public KeepAliveConnection(int delay) {
        this.delay = delay;
        debug.println(2, "Created a KeepAliveConnection, polling every {0} ms", delay);
    }



    /**
     * Takes the last argument as the server port and removes it.
     *
     * @param argv the command line 'as is'
     * @return the remaining arguments
     */
    public String[] processArgv(String[] argv) {
        debug.println(2, "Processing arguments: {0}", argv);

        // With an empty argv nothing is removed and initialized stays false, so run() then throws.
        // A last argument that is not an integer throws NumberFormatException.
        if (argv.length > 0) {
            // read the last integer as serverport.
            port = Integer.parseInt(argv[argv.length - 1]);

            debug.println(2, "Using port {0}", port);

            // Example: {"-x", "5000"} sets port 5000 and returns {"-x"}.
            String[] newArgv = new String[argv.length - 1];
            System.arraycopy(argv, 0, newArgv, 0, newArgv.length);
            argv = newArgv;
            initialized = true;
        }

        return argv;
    }



    /**
     * Starts a thread that pings the server; when the connection
     * breaks, the callback gets run.
     */
    public void run() {
        if (!initialized) {
            throw new IllegalStateException("KeepAliveConnection not initialized");
        }

        // A port of 0 starts no thread, so the callback is never run.
        if (port != 0) {
            new Thread(new Communicator(), "Keep-alive Connection").start();
        }
    }



    /**
     * The first connection attempt happens only after one delay has passed. Any failure to connect
     * also ends in the callback.
     */
    private class Communicator implements Runnable {

        public void run() {
            try {
                try {
                    // Interruption is ignored; it only shortens the wait.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {}

                InetAddress localhost = InetAddress.getLocalHost();
                debug.println(1, "Opening connection on port {0}", port);
                Socket socket = new Socket(localhost, port);
                debug.println(1, "Established connection");

                InputStream is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();
                DataInputStream dis = new DataInputStream(is);
                DataOutputStream dos = new DataOutputStream(os);

                for (;;) {
                    debug.println(4, "Checking connection...");
                    // Each ping writes a 4-byte int and blocks until the server sends a 4-byte int
                    // back. The reply's value is ignored.
                    dos.writeInt(1);
                    dis.readInt();
                    debug.println(4, "Connection OK");

                    try {
                        Thread.sleep(KeepAliveConnection.this.delay);
                    } catch (InterruptedException e) {}
                }
            } catch (SocketException e) {
                debug.println(1, "Connection broken");
            } catch (IOException e) {
                debug.exception(4, e);
            }

            if (callback != null) {
                debug.println(1, "Running callback");
                callback.run();
            } else {
                debug.println(1, "No callback to run");
            }
        }

    }


    /**
     * Sets a callback runnable object to be run when the
     * connection to the server breaks.
     *
     * @param callback object to execute in the "broken connection"
     * case.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }



}
