/*
 * Copies an input stream to an output stream byte by byte as a Runnable, so the copy can run on
 * its own thread. Output is buffered and flushed at each line break and at end of input, and any
 * I/O error quietly ends the copy.
 */
package com.sun.kvem.environment;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class simply copies one input stream to an output stream.
 */
public class StreamCopier implements Runnable {

    private final InputStream in;
    private final OutputStream out;

    public StreamCopier(InputStream in, OutputStream out) {
        this.in = in;
        this.out = new BufferedOutputStream(out);
    }

    public synchronized void run() {
        try {
            while (true) {
                int b = in.read();
                if (b == -1) {
                    out.flush();
                    break;
                } else if (b == '\n' || b == '\r') {
                    out.write(b);
                    // Flushing here makes each finished line show at once, not only when the
                    // buffer fills.
                    out.flush();
                } else {
                    out.write(b);
                }
            }
        } catch (java.io.IOException ie) {
            // Stop copying when either stream fails.
        }
    }
}
