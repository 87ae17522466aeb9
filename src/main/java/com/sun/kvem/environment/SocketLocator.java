package com.sun.kvem.environment;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Utility class for locating available socket ports.
 *
 */

public class SocketLocator {
    static Class socketLocatorClass;

    private static final Debug debug = Debug.create(
        (socketLocatorClass == null) ?
            (socketLocatorClass = loadClass("com.sun.kvem.environment.SocketLocator")) :
            socketLocatorClass
    );

    /**
     * Creates a new instance of SocketLocator
     */
    public SocketLocator() {
    }


    /**
     * Locates a free port, starting at startingPort
     * @param startingPort -- the first port to try.
     * @return the port number selected.
     */
    public int findFreePort(final int startingPort) {
        // Test if the starting port is available -- then keep inching forward
        // until we find an unused port.
        for (int port = startingPort; ; port++) {
            if (isPortAvailable(port)) {
                debug.println(1,
                    "Port {0} is available ({1} was requested)",
                    port,
                    startingPort);
                return port;
            }
        }
    }


    /**
     * Returns whether the port specified is available.
     * @param portNumber the port to be tested
     * @return true if the port is available, false otherwise
     */

    public boolean isPortAvailable(int portNumber) {
        boolean result;

        try {
             (new ServerSocket(portNumber)).close();
             result = true;
        } catch(IOException ioe){
            debug.println(2,
                "Exception {0} when trying to use port {1}",
                ioe,
                portNumber);
             result = false;
        }
            return result;
    }

    /**
     * Load a class.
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
