/*
 * Stand-in for com.sun.midp.io.Properties of the MIDP tools, which are not in this tree: the
 * attributes of an application descriptor, kept in the order they were set.
 */
package com.sun.midp.io;

import java.util.ArrayList;
import java.util.List;

public class Properties {
    private final List<String> keys = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public String getProperty(String key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : values.get(i);
    }

    /** Replaces the value of a key that is there, else appends the pair. */
    public void setProperty(String key, String value) {
        int i = keys.indexOf(key);
        if (i < 0) {
            keys.add(key);
            values.add(value);
        } else {
            values.set(i, value);
        }
    }

    public int size() {
        return keys.size();
    }

    public String getKeyAt(int i) {
        return keys.get(i);
    }

    public String getValueAt(int i) {
        return values.get(i);
    }
}
