/*
 * Holds the label, optional icon, method name, mnemonic and renderer of one utility. The three
 * shorter constructors pass null for the missing parts to the full constructor. call hands the
 * stored method name back to the owning module's callUtility, which decides how the name is
 * resolved.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.extension.ExtensionModule;

import javax.swing.Icon;

public class SimpleUtility implements Utility {
    /**
     * One renderer instance, shared by every SimpleUtility created without its own renderer.
     */
    private static final UtilityRenderer rdr = new SimpleUtilityRenderer();
    private ExtensionModule module;
    private String label;
    private Icon icon;
    private String method;
    private String mnemonic;
    private UtilityRenderer renderer;

    public SimpleUtility(
        ExtensionModule module, 
        String label,
        String method
    ) {
        this(module, label, null, method, null, null);
    }

    public SimpleUtility(
        ExtensionModule module, 
        String label,
        String method,
        String mnemonic
    ) {
        this(module, label, null, method, mnemonic, null);
    }

    public SimpleUtility(
        ExtensionModule module, 
        String label,
        Icon icon,
        String method
    ) {
        this(module, label, icon, method, null, null);
    }
    
    
    public SimpleUtility(
        ExtensionModule module, 
        String label,
        Icon icon,
        String method,
        String mnemonic,
        UtilityRenderer renderer
    ) {
        this.module = module;
        this.label = label;
        this.icon = icon;
        this.method = method;
        this.mnemonic = mnemonic;
        this.renderer = renderer; 
        // A null renderer falls back to the shared rdr, so getRenderer never returns null.
        if (this.renderer == null)
            this.renderer = rdr;
    }
    
    public void call() {
        // When the module is an ExtensionModuleComposition or a SimpleExtension, a missing or
        // failing method is only logged and nothing is thrown here.
        module.callUtility(getMethod());
    }
    
    
    public Icon getIcon() {
        return icon;
    }
    
    public String getLabel() {
        return label;
    }

    public String getMethod() {
        return method;
    }
    
    public String getMnemonic() {
        return mnemonic;
    }
    
    /**
        Returns the renderer for this instance, or the shared default
        renderer if none was given.
    */
    public UtilityRenderer getRenderer() {
        return renderer;
    }


    public String toString() {
        // Leaves out the icon and the renderer.
        return "Utility: [" + 
            " label=" + getLabel() +
            " method=" + getMethod() + 
            " mnemonic=" + getMnemonic() + 
            " ]";
    }
}
