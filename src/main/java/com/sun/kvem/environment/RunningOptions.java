package com.sun.kvem.environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
* Options for controlling the way an emulation session is run.
* This class allows the user to record and use options to
* specify the nature of an emulation run.
*
*/

public class RunningOptions {
    static Class runningOptionsClass;

    private static final Debug debug = Debug.create(
        (runningOptionsClass == null) ?
            (runningOptionsClass = loadClass("com.sun.kvem.environment.RunningOptions")) :
            runningOptionsClass
    );

    private String classPath;
    private List propertyDefinitions = new ArrayList();
    private boolean autotestMode, jamMode;
    private int heapSize;
    private String jadPath;
    private int classpathTokenCount = 0;

    /**
    * Create an instance of the class containing an empty set
    * of runtime options.
    */

    public RunningOptions() {
    }


    /**
    * Turn a property definition into an options entry.
    * @param property the string representing the property
    */

    public void addPropertyDefinition(String property) {
	propertyDefinitions.add(property);
    }


    /**
    * Get the current class path, with all entries converted
    * to absolute paths.
    * @return the absolute class path given the current relative
    * class path specification.
    */

    public String getAbsoluteClassPath() {
        String absolutePath = null;
        if (classPath != null) {
            StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
            debug.println(2,
                "Making class path {0} absolute", classPath);
            // The count is cached for isSingletonJar, which reads it as 0 until this method has
            // run once.
            classpathTokenCount = tok.countTokens();
            debug.println(2,
                "The classpath contains {0} tokens", new Integer(classpathTokenCount).toString());
            absolutePath = "";
            for (;;) {
                 if (!tok.hasMoreTokens()) {
                     break;
                 }
                 // Relative entries resolve against the working directory, not the toolkit home.
                 // If canonicalisation fails, the plain absolute path is kept.
                 File f = new File(tok.nextToken()).getAbsoluteFile();
                 try {
                    f = f.getCanonicalFile();
                 } catch (IOException ioe) {
                    debug.println(1, "Cannot get a canonical path for {0}", f);
                 }
                 if (absolutePath.length() > 0) {
                     absolutePath = absolutePath + File.pathSeparator;
                 }
                 absolutePath = absolutePath + f.toString();
            }
            debug.println(2, "Absolute class path is {0}", absolutePath);
        }
        return absolutePath;
    }


    /**
    * Return the current class path specification.
    * @return the current class path specification
    * @see setClassPath
    */

    public String getClassPath() {
        return classPath;
    }


    /**
    * Format all the options as entries for the emulator Arguments object.
    */

    public String [] getEmulatorArguments() {
	List args = new ArrayList();
	for (Iterator it = propertyDefinitions.iterator(); it.hasNext(); ) {
	    Object property = it.next();
	    // Property definitions come first, in the order they were added, before the fixed options.
	    args.add(property);
	}

	if (classPath != null) {
	    args.add("-classpath");
	    args.add(classPath);
	}

	if (jadPath != null) {
	    args.add("-descriptor");
	    args.add(jadPath);
	}

	// A heap size of 0 means unset and no -heapsize option is passed.
	if (heapSize != 0) {
	    args.add("-heapsize");
	    args.add(String.valueOf(heapSize));
	}

	return (String [])args.toArray(new String[0]);
    }


    /**
    * Get the heap size.
    * @return heap size
    */
    public int getHeapSize() {
	return heapSize;
    }


    /**
    * Get current path specification to the JAD file.
    * @return the current path specification or null if not set
    * @see setJadPath
    */
    public String getJadPath() {
        return jadPath;
    }


    /**
    * Check to see if the current mode of operation is autotest.
    * @return true if the mode is autotest, false otherwise
    * @see setAutotestMode
    */

    public boolean isAutotestMode() {
        return autotestMode;
    }


    /**
    * Is jam mode specified?
    * @return true if jam mode is in effect, false otherwise
    */

    public boolean isJamMode() {
	return jamMode;
    }


    /**
    * Check to see if there is not more than one entry in the classpath
    * and this entry is a jar file.
    * @return true if only one entry (*.jar) is in the classpath, false otherwise
    */

    public boolean isSingletonJar() {
        // The result is true when the count is 0, which covers both an empty class path and a
        // class path not yet made absolute.
        return (classpathTokenCount == 0 ||
                    (classpathTokenCount == 1
                        && getAbsoluteClassPath().endsWith(".jar")
                        && (new File(getAbsoluteClassPath())).isFile())
               );
    }


    /**
    * Set that it will be necessary to use an autotest mode
    * when running the emulator, as opposed to using a GUI mode.
    */

    public void setAutotestMode(boolean autotestMode) {
	this.autotestMode = autotestMode;
    }

    /**
     * Load a class.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }


    /**
    * Set the class path specification.
    * @param classPath the class path specification
    * @see getClassPath
    */

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }



    /**
    * Set the heap size.
    * @param heapSize the heap size in bytes
    */
    public void setHeapSize( int heapSize ) {
	this.heapSize = heapSize;
    }


    /**
    * Set the heap size with the option of adding a multiplier.
    * @param value the heap size in bytes, optionally ending in "K" or "M"
    * Examples: 16, 512K, 8M
    * @exception NumberFormatException the value is not a number
    */

    public void setHeapSize( String value ) throws NumberFormatException {
	// The suffix check ignores case. "8m" gives 8 * 1048576 = 8388608. Values of 2048M or more
	// overflow int without any error.
	value = value.toUpperCase();
	int multiplier = 1;
	if (value.endsWith("K")) {
	    multiplier = 1024;
	    value = value.substring(0, value.length() - 1);
	} else if (value.endsWith("M")) {
	    multiplier = 1024 * 1024;
	    value = value.substring(0, value.length() - 1);
	}
	setHeapSize(multiplier * Integer.parseInt(value));
    }


    /**
    * Set path to the JAD. The path may be absolute or relative.
    * @param jadPath Jad pathname.
    */

    public void setJadPath(String jadPath) {
        this.jadPath = jadPath;
    }


    /**
    * Explicitly set the jam mode option.
    * @param jamMode true if --jam is in effect, false otherwise
    * @see isJamMode
    */

    public void setJamMode(boolean jamMode) {
	this.jamMode = jamMode;
    }



}
