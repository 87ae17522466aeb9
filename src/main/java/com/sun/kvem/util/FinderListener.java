package com.sun.kvem.util;

/** Listener for find operation.
 *
 *
*/
public interface FinderListener
{
    /**
     * caseSensitive and wrap carry the dialog's checkbox states.
     */
    void find(String text, boolean caseSensitive, boolean wrap);
}
