package com.sun.kvem.environment;

import java.util.Properties;

/**
 * A device emulator. The class named by a device's kvem.main implements it and has a
 * public no-argument constructor.
 */
public interface Emulator {

    /**
     * Runs the emulator.
     *
     * @param properties the emulator properties
     * @param argv the emulator arguments
     * @return the exit code
     */
    public int run(Properties properties, String[] argv) throws Exception;
}
