/*
 * Wraps the JDK's MIME Base64 decoder and turns its IllegalArgumentException into an IOException
 * carrying the same message.
 */
package com.sun.kvem.util;

import java.io.IOException;

/**
 * Base64 decoding.
 */
public class Base64 {

    /**
     * Decodes a Base64 string; line breaks and spaces in it are skipped.
     *
     * @exception IOException if the string is not valid Base64
     */
    public static byte[] decode(String s) throws IOException {
        try {
            // The MIME decoder ignores characters outside the Base64 alphabet.
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }
}
