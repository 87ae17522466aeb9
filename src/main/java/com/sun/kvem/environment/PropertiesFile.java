package com.sun.kvem.environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * This class represents a Java properties file.
 * Methods are provided that read in and write out
 * a file.
 *
 */

public class PropertiesFile implements Externalizable, Cloneable {

    /**
     * Files are always read and written as UTF-8 here, unlike java.util.Properties.load, which
     * assumes ISO-8859-1.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final char   EOL_CHAR         = '\n';
    static Class propertiesFileClass;

    /**
     * The class literal is resolved through loadClass and cached in propertiesFileClass; a missing
     * class surfaces as NoClassDefFoundError during static initialisation.
     */
    private static final Debug debug = Debug.create(
        (propertiesFileClass == null) ?
            (propertiesFileClass = loadClass("com.sun.kvem.environment.PropertiesFile")) :
            propertiesFileClass
    );

    private Properties properties = new Properties();

    /** 
     * Create an instance of an empty properties list.
     */
    public PropertiesFile() {
    }


    /**
     * Create an instance of the class populated with
     * properties read from the file specified as a parameter.
     * @param file the file from which to read the properties
     * @exception IOException thrown if an error has occurred while reading the file.
     */

    public PropertiesFile(File file) throws IOException {
	debug.println(1, "Loading properties {0}", file);
        // The stream is closed in the finally block even when load fails; readProperties also
        // closes it, so it is closed twice on the normal path.
        FileInputStream input = new FileInputStream(file);
        try {
            load(input);
        } finally {
            input.close();
        }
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


    /*
     * Read the properties.
     */

    private static void readProperties(Properties propertiesList,
				       InputStream stream)
	throws IOException
	{
	    // Parsing rules: blank lines and lines starting with '#' are skipped, a trailing backslash
	    // joins the next line with one space, and the key ends at the first ':' or '='. Lines
	    // without a delimiter are reported on System.err and then skipped.
	    InputStreamReader isr = new InputStreamReader(stream, DEFAULT_ENCODING);

	    BufferedReader input = new BufferedReader(isr);
	    try {
		String lineConcat = "";
		String peeked = null;
		// The loop starts with an empty line so the first readLine happens in the update clause; a
		// null from readLine ends the loop.
		for (String rawLine = ""; rawLine != null; rawLine = (peeked != null) ? peeked : input.readLine()) {
		    peeked = null;
		    String line = rawLine.trim();
		    // Pending continuation text is joined before the comment check, so a continued line
		    // that starts with '#' is still parsed as data.
		    if (lineConcat.length() > 0) {
			line = lineConcat + " " + line;
			lineConcat = "";
		    }
		    debug.println(4, "Read: {0}", line);
		    if (line.length() == 0 || line.startsWith("#")) {
			continue;
		    }

		    // Check for continuation of the current line
		    if (line.endsWith("\\")) {
			lineConcat = line.substring(0,
						    line.length() - 1).trim();
			continue;
		    }

		    // Any lines after a line of at least 69
		    // characters which begin with a space
		    // character (' ') are considered continuation lines.
		    if (line.length() >= 69) {
			// Long lines are checked for a continuation by peeking at the next line, which is
			// kept and used on the next pass, where it is appended with one space.
			String nextLine = input.readLine();
			peeked = nextLine;
			if (nextLine != null && nextLine.startsWith(" ")) {
			    lineConcat = line.trim();
			    continue;
			}
		    }

		    // Find first delimiter, either a colon or an equal sign.
		    int colon = line.indexOf(':');
		    int equal = line.indexOf('=');
		    int delim;

		    // Whichever delimiter comes first wins. For "a=b:c" the key is "a" and the value is
		    // "b:c". When only one delimiter is present, max() picks it, because the missing one
		    // is -1.
		    if (colon != -1 && equal != -1) {
			delim = Math.min(colon, equal);
		    } else {
			delim = Math.max(colon, equal);
		    }

		    if (delim == -1) {
			System.err.println("Error reading property: " + line);
		    } else {
			String key = line.substring(0, delim).trim();
			String value = line.substring(delim+1).trim();
			// A duplicate key is overwritten by the later line. Entries already in the list are
			// kept unless the file redefines them.
			propertiesList.put(key, value);
			debug.println(3,
				      "Set: {0}: {1}", key, value);
		    }
		}
	    } catch (Exception e) {
		debug.exception(1, e);
		throw e;
	    } finally {
		try {
		    // The reader is closed here, which closes the caller's stream too. That also applies
		    // to the ObjectInput wrapper in readExternal.
		    input.close();
		} catch (IOException ee) {
		    debug.exception(1, ee);
		}
	    }
	}


    /*
     * Write the properties.
     */

    private void writeProperties(OutputStream outputStream)
		throws IOException
	{
	    OutputStreamWriter out = new OutputStreamWriter(outputStream, DEFAULT_ENCODING);
	    PrintWriter output = new PrintWriter(out);
	    try {
		// Keys are sorted so the output order does not depend on the hash order. The cast to
		// String fails if a non-String key was added through setPropertiesList.
		Object[] keys = properties.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
		    String key = (String)keys[i];
		    String value = properties.getProperty(key);
		    // Entries are written as "key: value" with '\n' line ends. Values are not escaped, so
		    // a value containing a newline does not read back as one entry.
		    output.print(key + ": " + value + EOL_CHAR);
		    debug.println(2, "Save: {0}: {1}", key, value);
		}
		output.flush();
	    } finally {
		// Closing the PrintWriter also closes the stream passed in, including the caller's stream
		// in save().
		output.close();
	    }
	}


    /**
     * Create an instance of the class which
     * is a copy of this instance.
     * @return A clone of this object.
     */

    public Object clone() {
	try {
	    PropertiesFile clone = (PropertiesFile) super.clone();
	    // The Properties table is cloned so the copy and the original do not share entries. The
	    // keys and values themselves are still shared.
	    clone.properties = (Properties) properties.clone();
	    return clone;
	} catch (CloneNotSupportedException e) {
	    throw new Error(e.toString());
	}
    }


    /**
     * Get an enumeration of the keys in the property list.
     * @return an enumeration of the keys (as strings) currently
     * stored in the property list
     */

    public Enumeration getKeys() {
	return properties.keys();
    }

    /**
     * Get the property list corresponding to this PropertiesFile object.
     */
    public Properties getProperties() {
        // This returns the live table, so changes made through it affect this object.
        // getPropertiesList returns a copy instead.
        return properties;
    }


    /**
     * Get the property list corresponding to this class.
     * @return the java.util.Properties stored in this
     * PropertiesList.
     * @see setPropertiesList
     */

    public Properties getPropertiesList() {
	// A new table, so callers can change it without touching this object.
	Properties copy = new Properties();
	for (Iterator it = properties.keySet().iterator(); it.hasNext(); ) {
	    Object key = it.next();
	    copy.put(key, properties.get(key));
	}
	return copy;
    }


    /**
     * Read the value of a property from the list.
     * @param key a string representing the key of the requested property
     * @return the property value, or null if the key is not in the list of properties
     * @see setProperty
     */

    public String getProperty(String key) {
	String value = properties.getProperty(key);
	debug.println(4, "Get: {0}: {1}", key, value);
	return value;
    }


    /**
     * Read the properties from the specified input stream into this property list.
     * @param stream the stream from which properties are to be read
     * @exception IOException thrown if a problem occurs with the IO stream.
     */
    public void load(InputStream stream) throws IOException
        {
	    debug.println(1, "Loading properties");
	    readProperties(properties, stream);
	}


    /**
     * Read the properties from the specified input stream into this property list.
     * @param input the data input stream from which properties are to be read
     * @exception IOException thrown if a problem occurs with the IO stream.
     */
    public void readExternal(final ObjectInput input) throws IOException {
	// This adapter lets readProperties read from the object stream. readProperties reads to end of
	// stream and closes it, so nothing can be read from the ObjectInput afterwards.
	InputStream stream = new InputStream() {
	    public int read() throws IOException {
		return input.read();
	    }
	    public int read(byte[] b, int off, int len) throws IOException {
		return input.read(b, off, len);
	    }
	};
	readProperties(properties, stream);
    }


    /**
     * Delete the entry for the specified key from the
     * property list.
     * @param key the key of the property to be removed
     */

    public void remove(String key) {
	debug.println(2, "Remove: {0}", key);
	properties.remove(key);
    }


    /**
     * Save the properties to the specified output stream.
     * Exceptions are thrown if stream access
     * problems occur.
     * @param stream the stream to which properties are to be saved
     * @exception IOException thrown if a problem occurs with the IO stream.
     */

    public void save(OutputStream stream) throws IOException
        {
	    writeProperties(stream);
	}


    /**
     * Save the properties to the specified file.
     * Any existing file is replaced. Exceptions are 
     * thrown if file access problems occur.
     * @param file the file to which properties are to be saved
     * @exception IOException thrown if a problem occurs with the IO stream.
     */

    public void saveAs(File file) throws IOException
        {
		// The old file is removed first, and its contents are lost if the write below fails.
		file.delete();
		FileOutputStream fos = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		try {
			writeProperties(bos);
                        // The explicit close lets flush and close errors reach the caller. The
                        // close in finally only matters when writeProperties threw.
                        bos.close();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				debug.exception(1, e);
			} 
		}
        }

    /**
     * Add the given properties to the property list of this class.
     * This does *not* set the property list to
     * be exactly the list specified.  Instead, keys from the
     * specified list are added into the current PropertyList.
     * @param propertiesList the java.util.Properties whose entries are
     * added to the current property list.
     */

    public void setPropertiesList(Properties propertiesList) {
	// Entries are merged into the current list, and keys already present are overwritten. Keys
	// absent from the argument are left unchanged.
	for (Iterator it = propertiesList.keySet().iterator(); it.hasNext(); ) {
	    Object key = it.next();
	    Object value = propertiesList.get(key);
	    this.properties.put(key, value);
	}
    }


    /**
     * Store a property in the list.
     * @param key a string representing the key of the property to be set.
     * @param value the property's new value.  (A value of null is taken to
     * mean remove the key/value pair.)
     * @see getProperty
     */

    public void setProperty(String key, String value) {
	debug.println(2, "Set: {0}: {1}", key, value);
	// A null value means remove, because Properties rejects null values.
	if (value == null) {
	    properties.remove(key);
	} else {
	    properties.put(key, value);
	}
    }


    /**
     * Write out the properties to the specified output stream.
     * @param output the output stream to which data is written
     * @exception IOException thrown if a problem occurs with the IO stream.
     */
    public void writeExternal(final ObjectOutput output) throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	writeProperties(bytes);
	// Only the property text is written, with no length prefix, so readExternal depends on reading
	// to the end of the stream.
	output.write(bytes.toByteArray());
    }
}
