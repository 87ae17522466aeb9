/*
 * Base for launchers of a MIDlet suite, plus static helpers that prepare emulator arguments from a
 * JAD descriptor. Argument rewriting scans argv for -descriptor and -classpath. When only a
 * descriptor is given, the JAR is located from the JAD, downloaded if it is a non-file URL,
 * checked as a MIDlet suite, and appended as -classpath. The static descriptor field is shared
 * state: argument rewriting resets and sets it, makeClassPath may overwrite it, and
 * checkMIDletSuite reads it, so the calls depend on that order. Subclasses supply start().
 */
package com.sun.kvem.environment;

import com.sun.kvem.midletsuite.InvalidJadException;
import com.sun.kvem.midletsuite.MIDletSuite;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public abstract class Executor {
    /**
     * Path or URL of the JAD in use; reset and filled while rewriting argv, and read by
     * checkMIDletSuite.
     */
    static String descriptor;
    /**
     * Suite built by the most recent checkMIDletSuite call.
     */
    static MIDletSuite midletSuite;
    /**
     * Options that make argument rewriting return its input unchanged; filled in the static block
     * at the end.
     */
    private static Set otaPropertyKeys;
    static Class executorClass;
    private static final Debug debug;
    protected File jadFile;
    EmulatorConfiguration cfg;

    public Executor(EmulatorConfiguration cfg, File jadFile) {
        this.jadFile = jadFile;
        this.cfg = cfg;
    }

    public abstract int start();

    /**
     * Reads the static descriptor, so that field must be set first; makeClassPath is reached only
     * after argument rewriting has set it.
     */
    public static void checkMIDletSuite(File jadFile)
            throws InvalidJadException {
        midletSuite = new MIDletSuite(descriptor, jadFile);
        midletSuite.checkAttributes();
        midletSuite.checkJarSize();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Returns inArgv untouched when it holds only -D options, or when it contains -autotest,
     * -transient or any option in otaPropertyKeys. A -heapsize value is skipped, so
     * ["-Dx=1","-heapsize","4M"] counts as only -D. Otherwise it returns a copy whose -descriptor
     * value is an absolute local path and which always carries a -classpath, derived from the JAD
     * when absent. Throws IOException when the descriptor file is missing or when neither a
     * descriptor nor a class path is given.
     */
    protected static String[] fixEmulatorArgv(String[] inArgv,
                                              EmulatorConfiguration cfg)
            throws IOException {
        boolean argvHasOnlyDs = true;

        int idx;
        for (idx = 0; idx < inArgv.length; ++idx) {
            String options = inArgv[idx];
            if (options.equals("-heapsize")) {
                ++idx;
            } else if (!options.startsWith("-D")) {
                argvHasOnlyDs = false;
            }
        }

        if (argvHasOnlyDs) {
            return inArgv;
        } else {
            // Cleared so that a descriptor from an earlier call is not reused when this argv has
            // none.
            descriptor = null;
            List argvList = new ArrayList(Arrays.asList(inArgv));
            String classPath = null;
            int descIdx = 0;

            // Options that take a value are read only when a value follows them, so get(idx + 1)
            // always has an option value to read.
            for (idx = 0; idx < argvList.size(); ++idx) {
                String temp = (String) argvList.get(idx);
                // Checked at every position, so such an option returns the original argv even
                // after a -descriptor has been processed.
                if (temp.equals("-autotest") || temp.equals("-transient")
                        || otaPropertyKeys.contains(temp)) {
                    return inArgv;
                }

                File candidate = null;
                String sep;
                if (temp.equals("-descriptor") && idx + 1 < argvList.size()) {
                    descriptor = (String) argvList.get(idx + 1);

                    // The value is tried as a URL first. Text that is not a URL, or a URL whose
                    // download fails (getFileFromURL also reports that as MalformedURLException),
                    // falls back to a local path.
                    try {
                        candidate = getFileFromURL(new URL(descriptor));
                    } catch (MalformedURLException e) {
                        candidate = new File(descriptor);
                    }

                    if (candidate == null || !candidate.exists()) {
                        sep = "Could not find Application descriptor at ";
                        Debug.error(sep + descriptor);
                        throw new IOException("No valid application descriptor defined");
                    }

                    descriptor = candidate.getAbsolutePath();
                    argvList.set(idx + 1, descriptor);
                    // Remembered so that makeClassPath's rewritten JAD path can be stored at this
                    // position.
                    descIdx = idx + 1;
                } else if (temp.equals("-classpath") && idx + 1 < argvList.size()) {
                    classPath = (String) argvList.get(idx + 1);
                }
            }

            if (classPath == null) {
                if (descriptor != null) {
                    StringBuffer descriptorBuffer = new StringBuffer(descriptor);
                    // makeClassPath may replace the buffer's content with a temporary JAD path,
                    // which is then written back into argv.
                    classPath = makeClassPath(descriptorBuffer);
                    argvList.set(descIdx, descriptorBuffer.toString());
                    argvList.add("-classpath");
                    argvList.add(classPath);
                    debug.println(2, "Set class path to\n  {0}", classPath);
                } else {
                    throw new IOException("No application descriptor or class path defined");
                }
            }

            Debug.assertValid(classPath);
            inArgv = (String[]) argvList.toArray(new String[argvList.size()]);
            return inArgv;
        }
    }

    /**
     * file: URLs map straight to a local path with no existence check; other schemes are
     * downloaded to a temporary file that is removed when the VM exits. Every IOException becomes
     * MalformedURLException, which callers treat as a cue to try the string as a local path.
     */
    public static File getFileFromURL(URL url) throws MalformedURLException {
        File file = null;
        BufferedInputStream is = null;
        FileOutputStream os = null;
        int acumulator = 0;
        String fileStr = url.toExternalForm();

        try {
            if (fileStr.startsWith("file:/")) {
                file = (new File(url.getFile())).getAbsoluteFile();
            } else {
                // Download remote content into a temporary file, showing progress.
                file = File.createTempFile("wtk", fileStr.substring(fileStr.length() - 4));
                file.deleteOnExit();
                URLConnection conn = url.openConnection();
                DownloadProgressIndicator ind = new DownloadProgressIndicator(null, conn.getContentLength());
                ind.setVisible(true);

                try {
                    is = new BufferedInputStream(conn.getInputStream());
                    os = new FileOutputStream(file);
                    int bufSize = 1024;
                    byte[] buf = new byte[bufSize];

                    // bufSize is reused as the count of bytes just read, and acumulator holds the
                    // running total shown by the indicator; the loop ends when read returns -1 at
                    // end of stream.
                    while ((bufSize = is.read(buf, 0, bufSize)) > -1) {
                        os.write(buf, 0, bufSize);
                        acumulator += bufSize;
                        ind.update(acumulator);
                    }
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } finally {
                            if (os != null) {
                                os.close();
                            }
                        }
                    }

                    if (os != null) {
                        os.close();
                    }
                }

                ind.dispose();
            }
        } catch (IOException e) {
            Debug.error("Download of " + fileStr + " failed.");
            Debug.error("Please check again the URL location and proxy settings");
            throw new MalformedURLException("Specified URL could be found");
        }

        if (file == null) {
            throw new MalformedURLException("Specified URL format is not supported");
        } else {
            return file;
        }
    }

    /**
     * Reads the JAD, finds its JAR under the key named by
     * ProfileEnvironment.getMidletJarProperty(), and returns the JAR path. When the JAD has no
     * MIDlet-1 entry but the manifest does, it writes a temporary JAD and replaces
     * descriptorName's content with that path, which is why the name is passed as a mutable
     * buffer.
     */
    protected static String makeClassPath(StringBuffer descriptorName) throws IOException {
        String classPathProp = null;
        File jadFile = new File(descriptorName.toString());
        PropertiesFile jadProps;
        try {
            jadProps = new PropertiesFile(jadFile);
        } catch (IOException e) {
            debug.exception(1, e);
            throw new IOException("Cannot read JAD file " + descriptorName);
        }

        classPathProp = jadProps.getProperty(ProfileEnvironment
                .getMidletJarProperty());
        // A value that is empty or only whitespace is rejected the same way as a missing one.
        if (classPathProp == null || classPathProp.trim().equals("")) {
            debug.println(1, "No class path in JAD file");
            throw new InvalidJadException(18, "Missing Jar URL in the jad descriptor");
        }

        File jarFile = null;

        try {
            jarFile = getFileFromURL(new URL(classPathProp));
            debug.println(2, "Got .jar from .jad in URL format");
        } catch (MalformedURLException e) {
            debug.println(2, "Got .jar from .jad in local path format");
            jarFile = new File(classPathProp);
        }

        // A relative path such as "app.jar" is resolved next to the JAD, so /w/app.jad gives
        // /w/app.jar, and descriptor is reset to the JAD's path.
        if (!jarFile.isAbsolute()) {
            jarFile = new File(jadFile.getParentFile(), classPathProp);
            descriptor = jadFile.toString();
        }

        // If that is not a regular file, the raw value is tried as given, relative to the working
        // directory.
        if (!jarFile.isFile()) {
            debug.println(1, "{0} doesn't exist", jarFile);
            jarFile = new File(classPathProp);
        }

        // Passes the JAR file, together with the static descriptor, to build and check the suite
        // before the JAR is opened.
        checkMIDletSuite(jarFile);
        if (jarFile != null) {
            // Opened with verify set to true; a JAR without a manifest is rejected.
            JarFile jarFd = new JarFile(jarFile, true);
            Manifest jarMan = jarFd.getManifest();
            if (jarMan == null) {
                throw new IOException("Illegal JAR file " + jarFile
                        + " : does not contain a manifest");
            }

            Attributes midletAtts = jarMan.getMainAttributes();
            // Manifest entries are copied only when the JAD defines no MIDlet-1, so JAD entries
            // take precedence.
            if (jadProps.getProperty("MIDlet-" + 1) == null) {
                // Copy MIDlet-n entries from the manifest into a temporary JAD.
                String entryValue = midletAtts.getValue("MIDlet-" + 1);
                int val = 1;
                boolean gotEntries = false;

                // Copies consecutive numbers up to the first gap: a manifest with MIDlet-1,
                // MIDlet-2 and MIDlet-4 yields two entries.
                while (entryValue != null) {
                    jadProps.setProperty("MIDlet-" + val, entryValue);
                    entryValue = midletAtts.getValue("MIDlet-" + ++val);
                    gotEntries = true;
                }

                if (gotEntries) {
                    File tempFile = null;

                    try {
                        tempFile = File.createTempFile("wtk", ".jad");
                        tempFile.deleteOnExit();
                    } catch (IOException e) {
                        Debug.error("Failed to create temporary JAD copy.");
                        Debug.error("Please check permissions to the directory containing your JAD file");
                        throw e;
                    }

                    FileOutputStream os = new FileOutputStream(tempFile);

                    try {
                        jadProps.save(os);
                    } finally {
                        os.close();
                    }

                    // Rewrites the caller's buffer in place with the temporary JAD path.
                    descriptorName.delete(0, descriptorName.length());
                    descriptorName.append(tempFile.getAbsolutePath());
                }
            }
        }

        return jarFile != null ? jarFile.toString() : null;
    }

    static {
        // Runs at class load, so the option set and debug exist before any static method uses
        // them.
        otaPropertyKeys = new TreeSet(Arrays.asList("-install", "-run",
                "-remove", "-list", "-storageNames"));
        debug = Debug.create(executorClass == null ? (executorClass = classForName("com.sun.kvem.environment.Executor")) : executorClass);
    }
}
