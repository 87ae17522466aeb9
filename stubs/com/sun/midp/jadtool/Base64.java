/*
 * Stand-in for com.sun.midp.jadtool.Base64 of the MIDP tools, which are not in this tree:
 * the JDK's Base64 encoder does the work.
 */
package com.sun.midp.jadtool;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
