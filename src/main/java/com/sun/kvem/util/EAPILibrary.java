/*
 * Describes a library JAR by API name, version, file name and three flags: used, bundled and
 * pluggable. A missing name or version is filled from the JAR manifest's main attributes. The
 * static readers open the JAR through readManifest and try the keys in nameChoices or
 * versionChoices in order. The static unpack extracts a JAR's entries under a target directory and
 * refuses any entry that resolves outside it. The instance unpack first resolves this library's
 * file name against a given directory.
 */
package com.sun.kvem.util;

import com.sun.kvem.environment.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class EAPILibrary
{
    /**
     * Manifest attribute keys tried in order by readAPIName; the first one present wins.
     */
    public static String[] nameChoices =
    {
        "API-Name"
    };
    /**
     * Tried in order by readAPIVersion, so API-Specification-Version takes precedence when a
     * manifest holds both keys.
     */
    public static String[] versionChoices =
    {
        "API-Specification-Version", "API-Version"
    };

    private String filename = null;
    private String name = "";
    private String version = "";
    private boolean use = false;
    private boolean bundle = false;
    private boolean pluggable = false;

    public EAPILibrary(String name, String version, String filename,
                       boolean use, boolean bundle, 
                       boolean pluggable)
    {
        File jar = null;
        // The JAR is opened only when a value is missing; when both are given no file is touched,
        // which is what lets clone avoid rereading the manifest.
        if(name == null || version == null)
            jar = new File(filename);

        if(name == null)
            name = readAPIName(jar);

        if(version == null)
            version = readAPIVersion(jar);

        // A JAR without an API-Name falls back to the file name for display, and a missing version
        // becomes the empty string, so getVersion never returns null.
        this.name = name != null ? name : filename;
        this.version = version != null ? version : "";

        this.filename = filename;
        this.use = use;
        this.bundle = bundle;
        this.pluggable = pluggable;
    }

    public static String readAPIName(File jar)
    {
        String apiName = null;
        // A null manifest, from a read failure or from a JAR that has none, makes the loop skip
        // and the result null.
        Manifest m = readManifest(jar);
        if (m != null)
           for(int i = 0; i < nameChoices.length; ++i)
           {
                apiName = m.getMainAttributes().getValue(nameChoices[i]);
                if(apiName != null)
                    break;
            }
        return (apiName);
    }

    public static String readAPIVersion(File jar)
    {
        String apiVersion = null;
        Manifest m = readManifest(jar);
        if (m != null)
           for(int i = 0; i < versionChoices.length; ++i)
           {
               apiVersion = m.getMainAttributes().getValue(versionChoices[i]);
               if(apiVersion != null)
                   break;
            }
        return (apiVersion);
    }
    
    public static Manifest readManifest(File jar)
    {
        Manifest m = null;
        // The inner finally closes the JarFile even when getManifest throws; any IOException is
        // logged at level 1 and becomes a null result instead of propagating.
        try {
            JarFile jf = new JarFile(jar);
            try {
                m = jf.getManifest();
            } finally {
                jf.close();
            }
            debug.println(3, "Reading manifest of {0}", jar);
        } catch (IOException x) {
            debug.exception(1, x);
        }
        return m;
    }
    
    /**
    * Unpacks a JAR file into a specific directory structure
    *
    * @param jar File to unpack
    * @param targetDir Where to unpack the jar to
    */
    public static void unpack( File jar, File targetDir, boolean includeMetaInf)
    throws IOException
    {
        JarFile jarFile = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        byte[] buffer;
        File file;
        // A missing or non-directory target is rejected up front by the else branch.
        if(targetDir.isDirectory())
        {
            // Check to see if the directory exist
            debug.println(2, "Unpacking jar {0}", jar.getAbsolutePath());
            IOException tmp = null;
            try
            {
                jarFile = new java.util.jar.JarFile(jar);
                Enumeration e = jarFile.entries();
                String targetPath = targetDir.getCanonicalPath();

                JarEntry entry;
                buffer = new byte[4096];
                while(e.hasMoreElements())
                {
                    // current file within JAR
                    entry = (JarEntry) e.nextElement();
                    // META-INF entries are skipped unless includeMetaInf is set, and the
                    // upper-casing makes that test case-insensitive; directory entries pass
                    // regardless, so an empty META-INF folder may still be created.
                    if (entry.isDirectory()
                        || includeMetaInf==true
                        || !(entry.getName().toUpperCase().startsWith("META-INF")))
                    {
                        file = new File( targetDir,  entry.getName());
                        // Canonical resolution catches names with .. segments: with targetPath
                        // /tmp/out, entry ../x becomes /tmp/x and is rejected before anything is
                        // written.
                        if (!isWithin(file, targetPath))
                            throw new IOException("Entry is outside of the target directory: "
                                    + entry.getName());
                        if (entry.isDirectory())
                        {
                            // A directory entry has no content, so continue skips the stream
                            // setup.
                            file.mkdirs();
                            continue;
                        }
                        // create the file for placing it in the target
                        // directory
                        file.getParentFile().mkdirs();
                        file.createNewFile();

                        bos = new BufferedOutputStream(
                                new FileOutputStream(file));
                        bis = new BufferedInputStream(jarFile.getInputStream(entry));
                        int length;
                        // Copies in chunks of up to the 4096-byte buffer until read returns -1 at
                        // end of entry.
                        do {
                            length = bis.read(buffer);
                            if (length > 0)
                                bos.write(buffer, 0, length);
                        } while (length > 0);
                        bos.close();
                        bis.close();
                    }
                }
            }
            catch(Exception ex)
            {
                // Every failure, including the outside-target IOException, is rewrapped as an
                // IOException that keeps only the message. It is thrown from finally, after the
                // open handles are closed.
                tmp = new IOException(ex.getMessage());
            }

            finally
            {
                if (bos != null)
                    bos.close();
                if (bis != null)
                    bis.close();
                if (jarFile != null)
                    jarFile.close();
                if (tmp != null)
                    throw tmp;
            }
        }
        else throw new IOException("Cannot unpack." +
                " Target directory doesn't exist.");
    }

    private static boolean isWithin(File file, String basePath)
    throws IOException
    {
        String path = file.getCanonicalPath();
        // Appending the separator stops sibling prefixes from matching: with base /tmp/out,
        // /tmp/outer/x fails the prefix /tmp/out/ while /tmp/out/x passes.
        String prefix = basePath.endsWith(File.separator)
                ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    public Object clone()
    {
        // Name and version are passed in already resolved, so the copy does not reread the
        // manifest.
        return (new EAPILibrary(name, version, filename, use, bundle, pluggable));
    }
    
    public boolean equals(Object o)
    {
        boolean result = false;
        if(o instanceof EAPILibrary)
        {
            EAPILibrary lib = (EAPILibrary)o;
            // Identity is the file name alone, compared case-insensitively; name, version and
            // flags are ignored.
            result = filename.equalsIgnoreCase(lib.filename);
        }
        return (result);
    }

    public String getFilename()
    {
        return (filename);
    }

    public String getName()
    {
        return (name);
    }

    public String getVersion()
    {
        return (version);
    }

    public boolean isBundled()
    {
        return (bundle);
    }

    public boolean isPluggable()
    {
        return (pluggable);
    }

    public boolean isUsed()
    {
        return (use);
    }

    public void setBundled(boolean bundle)
    {
        this.bundle = bundle;
    }

    public void setUsed(boolean use)
    {
        this.use = use;
    }

    public String toString()
    {
        // With an empty version the result ends in a single trailing space.
        return (name + " " + version);
    }

    public void unpack(String jarpath, String targetdir)
    throws IOException
    {
        if (filename != null)
        {
            // filename is taken relative to jarpath, and META-INF content is left out.
            unpack(new File(jarpath, filename), new File(targetdir),false);
        }
        else
            throw new IOException("Cannot unpack. Filename=null");
    }

//
// Private variables:
//

    private static Debug debug = Debug.create(classForName("com.sun.kvem.util.EAPILibrary"));

    /**
    * Looks up a class by name for the class initializer.
    */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException x)
        {
            // Turning the checked exception into an error lets the static debug field initializer
            // call this without a try block.
            throw (NoClassDefFoundError)
                    (new NoClassDefFoundError().initCause(x));
        }
    }

}
