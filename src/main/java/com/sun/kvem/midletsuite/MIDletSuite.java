package com.sun.kvem.midletsuite;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.Executor;
import com.sun.kvem.environment.Resources;
import com.sun.kvem.util.ToolkitResources;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.jar.JarFile;

/**
 *  MIDlet suite, and specifically MIDletSuiteProperties, provides all features
 *  necessary for checking if attributes contained in Jad file are present and
 *  if the size of jar is correct. All feature are provided when it constructed 
 *  from jad descriptor and it's corresponding jar file, or directly from jad 
 *  descriptor.
 *  For specification information on midlets and MIDlet suites, please refer
 *  to JTWI, MIDP and CLDC specifications. 
 */
public class MIDletSuite {

    /** The midletSuiteClass variable */
    static Class midletSuiteClass;

    /** The debug variable */
    private final static Debug debug;

    /**
     *  Application jad descriptor file
     */
    private File jadFile;

    /**
     *  Application jar file
     */
    private File jarFile;

    /**
     *  Application jad descriptor properties file
     */
    private JadProperties jadProps;

    /**
     *  Application manifest properties file.
     */
    private ManifestProperties manifestProps;

    /** The VERIFY_OFF, if "midletsuite.verify.off" property is set to true,
     *  suite will always be considered valid.
     */
    private final static String VERIFY_OFF = "midletsuite.verify.off";

    /** The verifyOff variable */
    private final boolean verifyOff;

    static {
        // Guard keeps the class object loaded once; Debug.create needs it before any instance
        // exists.
        if (midletSuiteClass == null) {
            midletSuiteClass = MIDletSuite.loadClass("com.sun.kvem.midletsuite.MIDletSuite");
        } 
        debug = Debug.create(midletSuiteClass);
    }

    {
        // Read per instance, so a change to the setting applies to suites built afterwards.
        verifyOff = Resources.getResources().getBoolean(VERIFY_OFF, false);
    }

    /**
     * Constructor for MIDletSuite class. When called, JadProperties and ManifestProperties are created with 
     *  given input files.
     *
     * @param   jadFile  File jad descriptor file
     * @param   jarFile  File jar file
     * @exception   InvalidJadException  if the jad file or the jar file can't be read.
     */
    public MIDletSuite(File jadFile, File jarFile) throws InvalidJadException {
        // A read failure is logged and thrown, as in the constructor below, so no suite is built
        // with jadProps or manifestProps left null.
        try {
            this.jadFile = jadFile;
            jadProps = new JadProperties(jadFile);
            manifestProps = new ManifestProperties(jarFile);
        } catch (IOException e) {
            debug.exception(1, e);
            Debug.warning(e.toString());
            throw new InvalidJadException(jadProps == null ? 0 : 36, e.getMessage());
        }
    }

    /**
     * Constructor for MIDletSuite class, where jad file path and jar file are given.
     *  Jad properties are immediately loaded, and manifest properties are read
     *  from the given jar file.
     *
     * @param   jadFileNameWithPath  String that contains jad descriptor file
     *      path 
     * @param   jarFile              File jar file
     * @exception   InvalidJadException  if jad file can't be found/opened.
     *      Or when the jar file or its manifest can't be read.
     */
    public MIDletSuite(String jadFileNameWithPath, File jarFile) throws InvalidJadException {
        jadFile = new File(jadFileNameWithPath);
        try {
            jadProps = new JadProperties(jadFile);
        } catch (IOException e) {
            debug.exception(1, e);
            Debug.warning(e.toString());
            throw new InvalidJadException(0, e.getMessage());
        }
        setJarFile(jarFile);
        // loading manifest properties from jar file:
        try {
            // getManifest() returns null for a jar with no manifest; the resulting
            // NullPointerException is caught below. A null jarFile also ends up there, hence the
            // Jar URL message.
            JarFile jar = new JarFile(this.jarFile);
            try {
                manifestProps = new ManifestProperties(jar.getManifest().getMainAttributes());
            } finally {
                jar.close();
            }
        } catch (NullPointerException e) {
            debug.exception(1, e);
            throw new InvalidJadException(18, "Missing Jar URL in the jad descriptor");
        } catch (IOException e) {
            debug.exception(1, e);
            throw new InvalidJadException(36, "Error in opening jar file: " + jarFile);
        }
    }

    /**
     * Method that returns Class given its name.
     *
     * @param   className  class name
     * @return  class
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an error so the static initializer can call this
            // without a try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Method that sets Jar File from the corresponding jad descriptor attribute. It is called
     *  internally.
     */
    private void setJarFileFromJadAttributes() throws InvalidJadException {
        // A value that parses as a URL is mapped to a local file; anything else is treated as a
        // path.
        String jarName = jadProps.getProperty(JadProperties.JAR_URL_PROP);
        try {
            URL url = new URL(jarName);
            jarFile = Executor.getFileFromURL(url);
        } catch (MalformedURLException e) {
            jarFile = new File(jarName);
        }

        // try to see if it's a relative path:
        if (jarFile == null || !jarFile.isFile()) {
            // Falls back to resolving the name against the jad file's folder, e.g. "app.jar" next
            // to "/dist/app.jad" becomes "/dist/app.jar".
            jarFile = new File(jadFile.getParent() + File.separator + jarName);
        }

        if (jarFile == null || !jarFile.isFile()) {
            Debug.error("Could not find jar file at " + jarName);
            throw new InvalidJadException(20, 
                                          "Could not locate MIDlet-Jar-URL: " + jarName);
        }
    }

    /**
     * Method that checks attributes values against profile attributes. Required and at least
     *  in one attributes are checked, and also duplicated attributes of Jad and Manifest
     *  files are compared for equality.
     *
     * @exception   InvalidJadException  if any attribute specified by suite's
     *      profile is not present or if duplicated attributes values are not
     *      equal.
     */
    public void checkAttributes() throws InvalidJadException {
        if (!verifyOff) {
            // check for missing required attributes:
            jadProps.checkRequired();
            manifestProps.checkRequired();

            // Both arrays come from the same base list, so they have equal length and index i
            // names the same attribute in each.
            int[] present1 = jadProps.checkRequiredAtLeastInOne();
            int[] present2 = manifestProps.checkRequiredAtLeastInOne();
            for (int i = 0; i < present1.length; i++) {
                // Fails only when the attribute is missing from both the jad and the manifest.
                if ((present1[i] == 0) && (present2[i] == 0)) {
                    String message1 = ToolkitResources.getString("MIDLETSUITE.MISSING_ATT_AT_LEAST_IN_ONE");
                    String msg = MessageFormat.format(message1, manifestProps.getRequiredAttributesAtLeastInOne().get(i));
                    int reason = ((Integer) manifestProps.getReasonCodeReqAttAtLeastInOne().get(i)).intValue();
                    throw new InvalidJadException(reason, msg);
                }
            }

            // values of duplicated attributes:
            String[] values1 = jadProps.getDuplicatedAtt();
            String[] values2 = manifestProps.getDuplicatedAtt();

            // check consistency of duplicated attribute's values
            for (int i = 0; i < present1.length; i++) {
                // A null jad value here throws NullPointerException; checkRequired runs first, so
                // it ends the check before this point.
                if (!(values1[i].equals(values2[i]))) {
                    String message = ToolkitResources.getString("MIDLETSUITE.DUPLICATED_ATT_NOT_IDENTICAL");
                    String msg = MessageFormat.format(message, manifestProps.getRequiredAttributes().get(i));
                    int reasonCode = 50;
                    throw new InvalidJadException(reasonCode, msg);
                }
            }
        }
    }

    /**
     * Method that checks if jar file size corresponds to the value 
     *  provided in Jad Descriptor.
     *
     * @exception   InvalidJadException  if file size does not correspond 
     */
    public void checkJarSize() throws InvalidJadException {
        // Uses the jad properties already loaded.
        checkJarSize(false);
    }

    /**
     * An extension of checkJarSize(), where a reload can be optionally accomplished.
     *
     * @param reload if true, jadProps will be reloaded from jad file.
     * @exception   InvalidJadException  if file size does not correspond 
     *      Or when the jad file can't be reloaded.
     */
    public void checkJarSize(boolean reload) throws InvalidJadException {
        if (!verifyOff) {
            if (reload) {
                try {
                    jadProps = new JadProperties(jadFile);
                } catch (IOException e) {
                    debug.exception(1, e);
                    Debug.warning(e.toString());
                    throw new InvalidJadException(0, e.getMessage());
                }
            }

            // The jar is resolved lazily from MIDlet-Jar-URL when no jar was given.
            if (jarFile == null) {
                setJarFileFromJadAttributes();
            }
            // Compares as text, so "1024" matches a 1024-byte jar but " 1024" or "01024" does not.
            if (!((String.valueOf(jarFile.length())).equals(jadProps.getJarSizeProp()))) {
                throw new InvalidJadException(31, ToolkitResources.getString("MIDLETSUITE.JAR_SIZE_MISTAKE"));
            }
        }
    }

    /**
     * Method that sets internal jar File. 
     *
     * @param   jarFile  The new jarFile value
     */
    public void setJarFile(File jarFile) {
        this.jarFile = jarFile;
    }
}
