/*
 * Base for Swing actions that sets name, icon, tooltip text, mnemonic, accelerator and enabled
 * state in one constructor call; subclasses supply actionPerformed.
 */
package com.sun.kvem.util;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class UIAction extends AbstractAction
{
    public UIAction(final String name, final Icon icon, final String shortDescription, final char mnemonic, final KeyStroke acceleratorKey, final boolean enabled) {
        super(name, icon);
        this.putValue("ShortDescription", shortDescription);
        this.putValue("MnemonicKey", new Integer(getMnemonic(mnemonic)));
        this.putValue("AcceleratorKey", acceleratorKey);
        this.setEnabled(enabled);
    }
    
    public static int getMnemonic(char c) {
        int n = c;
        // Lowercase letters become their uppercase key codes, e.g. 'q' (113) gives 113 - 97 + 65 =
        // 81, which is 'Q'; any other char is returned unchanged.
        if (n >= 'a' && n <= 'z') {
            n = n - 'a' + 65;
        }
        return n;
    }
    
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        }
        catch (CloneNotSupportedException ex) {}
        return clone;
    }
}
