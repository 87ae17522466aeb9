/*
 * Stand-in for com.sun.midp.jadtool.AppDescriptorException of the MIDP tools, which are not in
 * this tree: a signing step of AppDescriptor that can't be done.
 */
package com.sun.midp.jadtool;

public class AppDescriptorException extends Exception {
    public AppDescriptorException(String message) {
        super(message);
    }
}
