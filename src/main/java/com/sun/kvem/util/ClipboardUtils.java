/*
 * Puts a string on the system clipboard as plain-text content.
 */
package com.sun.kvem.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Basic clipboard utilities.  Provide a copy operation for the
 * system clipboard.
 */
public class ClipboardUtils {

    public static void copy(String s) {
        Transferable t = new StringSelection(s);
        // The ownership callback does nothing, so losing the clipboard to another copy needs no
        // cleanup.
        ClipboardOwner owner = new ClipboardOwner() {
            public void lostOwnership(Clipboard clipboard,
                                      Transferable contents) {
            }
        };
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
            t, owner);
    }
}
