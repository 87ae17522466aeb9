/*
 * Swing file-chooser filter that accepts directories, and accepts files whose lower-cased
 * extension is registered. It also builds a display label from a description plus the extension
 * list. Extensions are held as keys of a Hashtable, and the key "*" accepts every file. The built
 * label is cached in fullDescription, and each mutator clears that cache so the next
 * getDescription rebuilds it.
 */
package com.sun.kvem.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * A FileFilter that accepts files by extension
 * and can hold a default extension.
 */
class ExtFileFilter extends FileFilter
{
    /**
     * Set only by the single-extension constructor or setDefaultExt; the array constructors leave
     * it null.
     */
    private String defaultExt;
    /**
     * Keys are lower-cased extensions without the dot, and the stored value only marks presence,
     * so adding a duplicate just overwrites.
     */
    private Hashtable filters = null;
    private String description = null;
    private String fullDescription = null;
    private boolean useExtensionsInDescription = true;

    public ExtFileFilter()
    {
        this.filters = new Hashtable();
    }
    public ExtFileFilter(String extension)
    {
        this(extension,null);
    }
    public ExtFileFilter(String extension, String description)
    {
        this();
        if(extension!=null)
        {
          addExtension(extension);
          setDefaultExt(extension);
        }
        if(description!=null) setDescription(description);
    }
    public ExtFileFilter(String[] filters)
    {
        this(filters, null);
    }
    public ExtFileFilter(String[] filters, String description)
    {
        this();
        // Unlike the single-extension constructor, no default extension is chosen here.
        for (int i = 0; i < filters.length; i++)
        {
            addExtension(filters[i]);
        }
        if (description!=null) setDescription(description);
    }

    public boolean accept(File f)
    {
        if (f != null)
        {
            // Directories pass unconditionally, whatever extensions are registered.
            if (f.isDirectory()) return true;

            String extension = getExtension(f);
            if (extension != null && filters.get(getExtension(f)) != null)
            {
                return true;
            }
            // A "*" entry accepts files with any extension or none.
            if(filters.get("*")!=null)
                return true;
        };
        return false;
    }


    public void addExtension(String extension)
    {
        if (filters == null)
        {
            filters = new Hashtable(5);
        }
        // Lower-casing matches getExtension, which also lower-cases, so matching ignores case.
        filters.put(extension.toLowerCase(), this);
        fullDescription = null;
    }

    public String getDefaultExt() {
        return defaultExt;
    }

    public String getDescription()
    {
        if(fullDescription == null)
        {
            if (description == null || isExtensionListInDescription())
            {
                // For example, description Images with extensions jpg and png gives "Images
                // (*.jpg, png)". Only the first entry gets the *. prefix, and the order follows
                // the Hashtable enumeration. With no description the label starts at "(", and with
                // no extensions it is just "Images ()".
                fullDescription = description==null?"(":description + " (";

                // build the description from the extension list
                Enumeration extensions = filters.keys();
                if(extensions.hasMoreElements())
                {
                    fullDescription += "*." + (String) extensions.nextElement();
                    while (extensions.hasMoreElements())
                    {
                        fullDescription += ", " + (String) extensions.nextElement();
                    }
                }
                fullDescription += ")";
            }
            else
            {
                fullDescription = description;
            }
        }
        return fullDescription;
    }

    /*
     * Get the extension of a file.
     */
    public String getExtension(File f)
    {
        if(f != null)
        {
            String filename = f.getName();
            // lastIndexOf makes a.tar.gz yield gz; the i>0 test gives .profile no extension, and a
            // trailing dot also yields null.
            int i = filename.lastIndexOf('.');
            //if name ends with '.',we shouldn't assume an extension is present.
            if(i>0 && i<filename.length()-1)
            {
                return filename.substring(i+1).toLowerCase();
            };
        }
        return null;
    }

    public boolean isExtensionListInDescription()
    {
        return useExtensionsInDescription;
    }

    public void setDefaultExt(String ext) {
        // Stored lower-cased and trimmed, while addExtension lower-cases without trimming.
        this.defaultExt=ext.toLowerCase().trim();
    }

    public void setDescription(String description)
    {
        this.description = description;
        // Clearing the cache forces getDescription to rebuild the label with the new text.
        fullDescription = null;
    }

    public void setExtensionListInDescription(boolean b)
    {
        useExtensionsInDescription = b;
        fullDescription = null;
    }

}
