/*
 * Stand-in for com.sun.midp.jadtool.JadWriter of the MIDP tools, which are not in this tree:
 * writes descriptor attributes as "name: value" lines, one a line, in their order.
 */
package com.sun.midp.jadtool;

import com.sun.midp.io.Properties;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class JadWriter {
    public static void write(Properties props, OutputStream out) throws IOException {
        write(props, out, "UTF-8");
    }

    /** Flushes but leaves the stream open: the callers append to a file and close it. */
    static void write(Properties props, OutputStream out, String encoding) throws IOException {
        Writer w = new OutputStreamWriter(out, encoding);
        for (int i = 0; i < props.size(); i++) {
            w.write(props.getKeyAt(i) + ": " + props.getValueAt(i) + "\n");
        }
        w.flush();
    }
}
