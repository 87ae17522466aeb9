/*
 * IOException for a rejected suite that keeps the details apart from the message, which holds only
 * the numeric reason, e.g. reason 3 gives "Reason = 3".
 */
package com.sun.kvem.midletsuite;

import java.io.IOException;

/**
 * Thrown when a MIDlet suite's descriptor or JAR is not valid.
 */
public class InvalidJadException extends IOException {

    private String extraData;

    /**
     * @param reason the reason code
     * @param extraData the details of the fault
     */
    public InvalidJadException(int reason, String extraData) {
        super("Reason = " + reason);
        this.extraData = extraData;
    }

    /**
     * @return the details of the fault
     */
    public String getExtraData() {
        return extraData;
    }
}
