package com.sun.kvem.environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Print out debugging information. Simple error logging system.
 * An error level is a predefined level of debugging.
 * When creating a debugger, one can optionally provide a debugging class
 * name or a debugging prefix.
 * Output is turned on with debug.<MODULE_NAME> or debug set to an error level
 * in runtime.properties.
 * You can also include the debug.showTime option to get a time printout with debug
 * statements.
 *
 */
public abstract class Debug {

    private final static int      NONE = 0;
    public final static int       LIGHT = 1;
    public final static int      MEDIUM = 2;
    public final static int       HEAVY = 3;
    public final static int  EXCESSIVE = 4;

    private final static String INDENT = "    ";

    // names corresponding to error levels
    private final static String levelNames[] = {
	"NONE", "LIGHT", "MEDIUM", "HEAVY", "EXCESSIVE"
    };

    // if debugsDefined is false, then no debugging was defined on the command
    // line and no Debug objects should be created.
    private static boolean debugsDefined;
    private final static String SHOW_TIME_PROPERTY = "debug.showTime";
    private static boolean showCurrentTime;

    // long to remember when the properties were last read. We only check the
    // file every five seconds.
    private static long   propertiesLastRead = 0;

    private static Writer logWriter = NullWriter.getInstance();

    // Prebuilt simple Debug objects for error levels NONE to EXCESSIVE.
    // These will be used for quick creation of Debug objects for a particular
    // error level.
    private static final Debug[] prebuiltDebuggers = {new NullDebugger(), null,
						      null, null, null};

    /**
     * Runs loadSystemProperties during class initialization, so the debug settings from
     * runtime.properties are present before the first create call.
     */
    private static final boolean initialized = initialize();

    public static void assertEquals(Object expected, Object actual) {
        // A null expected only passes when actual is also null; otherwise equals decides, with
        // identity checked first.
        if ((expected == null) && (actual != null)) assertTrue(false);
        else assertTrue((expected == actual) || expected.equals(actual));
    }

    /**
     * A failed assertion prints a message and exits the whole JVM with status 1.
     */
    public static void assertTrue(boolean value) {
	if (value == false) {
	    println("Assertion failed", new String[0]);
	    System.exit(1);
	}
    }

    public static void assertValid(Object object) {
        assertTrue(object != null);
    }

    /**
     * Finds the caller by printing a throwable's stack trace and skipping the Debug frames, then
     * returns "Class:line". With doDollars the method name stays and '$' becomes '.', so "at
     * a.b.Foo$Bar.run(Foo.java:42)" gives "Foo.Bar.run:42". Without it the method and inner class
     * are dropped, giving "Foo:42".
     */
    private static synchronized String className(boolean doDollars) {
	// look through exception stack for first non-file reference
	// to calling class

	// create Exception to allow us to watch the who called how
	// use stringWriter to pick apart
	CharArrayWriter arrWriter = new CharArrayWriter();
	PrintWriter out = new PrintWriter(arrWriter);
	new Throwable().printStackTrace(out);
	out.flush();
	char[] chars = arrWriter.toCharArray();
	CharArrayReader arrReader = new CharArrayReader(chars);
	BufferedReader reader = new BufferedReader(arrReader);

	String callingClassName = "";
	String nextStackItem;
	try {
	    // jump up to debug entries
	    for(nextStackItem = ""; !nextStackItem.startsWith("at com.sun.kvem.environment.Debug"); ) {
		nextStackItem = reader.readLine().trim();
	    }

	    // jump through debug entries
	    for(; nextStackItem.startsWith("at com.sun.kvem.environment.Debug.") ||
		 nextStackItem.startsWith("at com.sun.kvem.environment.Debug$"); ) {
		nextStackItem = reader.readLine().trim();
	    }
	} catch(IOException ex) {
	    return callingClassName;
	}


	// strip the package prefix
        nextStackItem = nextStackItem.substring(3); //skip "at "
	// Segments that start with a lowercase letter are treated as package names and removed, so a
	// class name starting with a lowercase letter would be removed as well.
	while (Character.isLowerCase(nextStackItem.charAt(0))) {
	    nextStackItem = nextStackItem.substring(nextStackItem.indexOf(".")+1);
	}

	// extract the class name and the source line number
	callingClassName =  nextStackItem.substring(0,nextStackItem.indexOf("(")).trim();
	if (doDollars) {
	    callingClassName =  callingClassName.replace('$','.');
	} else {
	    callingClassName = callingClassName.substring(0,callingClassName.lastIndexOf("."));

	    // reduce inner class name
	    int dollarPos = callingClassName.indexOf("$");
	    if (dollarPos != -1) {
		callingClassName = callingClassName.substring(0,dollarPos);
	    }
	}

	nextStackItem = nextStackItem.substring(nextStackItem.lastIndexOf(":") + 1);
	String sourceLine = nextStackItem.substring(0,nextStackItem.indexOf(")"));

	return callingClassName + ":" + sourceLine;
    }

    /**
     * Nested arrays go two indents deeper. Numbers and Booleans are printed bare and everything
     * else is quoted.
     */
    private static String convertArrayElementToString(Object elem, String indent) {
        if (elem == null) {
            return "null";
        } else if (elem.getClass().isArray()) {
            return convertArrayToString (elem, indent + INDENT + INDENT);
        } else if ((elem instanceof Number )|| (elem instanceof Boolean)) {
            return String.valueOf(elem);
        } else {
            return quote(elem);
        }
    }

    /**
     * Arrays with zero or one element stay on one line, for example "{ }" or "{ 5 }". Longer
     * arrays put one element on each line between braces.
     */
    private static String convertArrayToString(Object array, String indent) {
        int length = Array.getLength(array);
        String result;
        if (length < 2) {
            if (length == 1) {
                Object elem = Array.get(array, 0);
                result = "{ " + convertArrayElementToString(elem, indent) +
		    " }";
            } else {
                result = "{ }";
            }
        } else {
            result = indent + "{\n";
            for (int i = 0; i < length; i++) {
                Object elem = Array.get(array, i);
                result = result + INDENT +
		    convertArrayElementToString(elem, indent) + "\n";
            }
            result = result + indent  + "}";
        }
        return result;
    }

    /**
     * Create a Debug object based on a specific error level
     */
    public static Debug create(int errorLevel) {
	// return the prebuilt debug object, creating it if needed
	Debug debug = prebuiltDebuggers[errorLevel];
	// Double-checked creation, so at most one LevelledDebugger is built for each level.
	if (debug == null) {
	    synchronized (prebuiltDebuggers) {
		if (prebuiltDebuggers[errorLevel] == null)
		    prebuiltDebuggers[errorLevel] = new LevelledDebugger(errorLevel);
		debug = prebuiltDebuggers[errorLevel];
	    }
	}
	return debug;
    }

    public synchronized static Debug create(Class aClass) {
	if (!debugsDefined) {
	    return prebuiltDebuggers[0];
	} else {
	    return create(aClass.getName());
	}
    }


    public synchronized static Debug create(Class aClass, String moduleName) {
	return create(aClass.getName() + "." + moduleName);
    }

    /**
     * create(String)
     *
     * @param prefix
     *     module or class name prefix of debugging
     */
    public synchronized static Debug create(String prefix) {
	// If runtime.properties defined no debug key, every debugger is the no-op one.
	if (!debugsDefined) return prebuiltDebuggers[0];
	int errorLevel = getErrorLevel(prefix);
	if(Boolean.getBoolean("debug.levels")) {
	    System.out.println("debug." + prefix + ": " + errorLevel);
	}
	return Debug.create(errorLevel);
    }

    private static String currentTime() {
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
	return formatter.format(new Date());
    }

    public static void error(String errorString) {
	System.out.println("Error: " + errorString);
    }

    private static String format(Object param) {
	if (param == null) {
        return "null";
    } else if (param.getClass().isArray()) {
            return convertArrayToString(param, "");
	} else {
        return quote(param);
    }
    }

    /**
     * Looks up "debug.<prefix>". If it is missing, it falls back to shorter dotted prefixes and
     * finally to plain "debug". For example "a.b.C" tries debug.a.b.C, then debug.a.b, debug.a,
     * and debug. The value may be 0 to 4 or a level name in any case. Anything else gives NONE.
     */
    private static int getErrorLevel(String prefix) {
	int errorLevel = 0;
        String detectedErrorLevel =
	    System.getProperty(prefix.length() > 0 ? "debug." + prefix : "debug");
	if (detectedErrorLevel == null) {
	    if (prefix.length() > 0) {
		int dotPos = prefix.lastIndexOf(".");
		if (dotPos == -1) {
		    errorLevel = getErrorLevel("");
		} else {
		    errorLevel = getErrorLevel(prefix.substring(0,dotPos));
		}
	    } else errorLevel = 0;

	} else {
	    boolean found = false;
	    try{
		errorLevel = Integer.parseInt(detectedErrorLevel);
		found = true;
		// Numbers outside 0 to 4 would overflow prebuiltDebuggers, so they are reset to NONE.
		if ((errorLevel < 0) || (errorLevel > 4)) {
		    warning("Error level " + errorLevel + " for " +
			     prefix + " is out of range. Using error level " +
			     "NONE.");
		    errorLevel = 0;
		}
	    }catch(NumberFormatException e) {
		for (int i = 0; i < levelNames.length; i++) {
		    if (detectedErrorLevel.equalsIgnoreCase(levelNames[i])) {
			found = true;
			errorLevel = i;
			break;
		    }
		}
		if (!found) {
		    warning("Unknown error level '" + detectedErrorLevel +
                    "' for " + prefix + ". Using error level NONE.");
		    errorLevel = 0;
		}
	    }
	}
	return errorLevel;
    }

    private static boolean initialize() {
	loadSystemProperties();
	return true;
    }

    /**
     * Copy the properties from runtime.properties into the system
     * properties, at most once every five seconds.
     *
     */
    public static void loadSystemProperties() {
	Properties sysProps;
	File propFile = new File(ToolkitDirs.LIB + "runtime.properties");
	if (!propFile.exists()) return;

	// Check if they have been read in the last five seconds
	// If so, return.
        //
	long now = System.currentTimeMillis();
	// Reloads are throttled; the timestamp is set before the read, so a failed read also waits
	// five seconds.
	if (now < propertiesLastRead + (1000 * 5)) {
	    return;
	}
	propertiesLastRead = now;

	try {
	    InputStream pstream = new FileInputStream(propFile);
	    sysProps = new Properties();
	    sysProps.load(pstream);
	    Enumeration keys = sysProps.keys();
	    Properties realSystemProps = System.getProperties();
	    while (keys.hasMoreElements()) {
		String key = (String) keys.nextElement();
		realSystemProps.setProperty(key, sysProps.getProperty(key).trim());

		// check to see if we should register a shutdown hook.
		// we need to register it once, for the first property to start
		// with "debug".
		if (key.startsWith("debug") && (!debugsDefined)) {
		    debugsDefined = true;

		    Thread shutdownHook = new Thread("Debug Shutdown Hook") {
			public void run() {
			    try {
				if (logWriter != null) logWriter.close();
			    } catch (IOException ex) {
				System.err.println("Cannot close log file: " + ex);
			    }
			}
		    };

		    Runtime.getRuntime().addShutdownHook(shutdownHook);
		}

	    }
	    pstream.close();
	    // Runs after the properties are merged so that debug.log from the file is taken into
	    // account.
	    makeLogWriter();
	    showCurrentTime = Boolean.getBoolean(SHOW_TIME_PROPERTY);
	} catch (IOException ex) {
	    System.err.println("Error loading system properties from " + propFile);
	    System.err.println(ex);
	}
    }

    /**
     * Once a real log file is open it is kept across reloads, so it is not reopened and truncated.
     * Removing debug.log switches logging back to the NullWriter.
     */
    private static void makeLogWriter() {
	// if debug.log property is not set then don't assign a log file
	String fileName = System.getProperty("debug.log");
	if (fileName == null) {
	    logWriter = NullWriter.getInstance();
	} else {
	    // only set the file if one has not been assigned before
	    // this prevents multiple file opens on future property reloads
	    if ((logWriter == null) ||
		    ((logWriter != null) && (logWriter instanceof NullWriter)))
	    {
		try {
		    FileWriter fileWriter = new FileWriter(fileName);
		    logWriter = new BufferedWriter(fileWriter);
		} catch (IOException ex) {
		    System.err.println("Cannot open log file '" + fileName + "': " +
                    "\n" + ex);
		    logWriter = NullWriter.getInstance();
		}
	    }
	}
    }

    public abstract void exception(int level, Throwable error);

    /**
     * Test if the error level specifier by level is included in this
     * Debug object.
     *
     * @param  level  the error level being tested
     *
     * @return  true if the debug object contains the errror level specified
     *       by level, false otherwise
     */
    public abstract boolean level(int level);

    public abstract void println(int level, String message);

    public abstract void println(int level, String message, int param1);

    public abstract void println(int level, String message, int param1, int param2);

    public abstract void println(int level, String message, int param1, Object param2);

    public abstract void println(int level, String message, Object param1);

    public abstract void println(int level, String message, Object param1, int param2);

    public abstract void println(int level, String message, Object param1, Object param2);

    public abstract void trace(int level);

    private static void  print(String value) {

        // escape the value if it contains characters other than printable ASCII.
	StringBuffer result = new StringBuffer();

	for (int c = 0; c < value.length(); c++) {
	    char ch = value.charAt(c);
	    if ((ch >= '\u007f') || ((ch < '\u0020') && (ch != '\r') &&
                                     (ch != '\n'))) {
		result.append("\\u");
		String code = Integer.toHexString(ch);
		for (int len = code.length(); len < 4; len++) {
		    result.append("0");
		}
		result.append(code);
	    }
	    else result.append(ch);
	}
	value = result.toString();

	try {
    	System.out.print(value);
	    logWriter.write(value);
	} catch (IOException ex) {
	    // After a single write failure, logging to the file stops for the rest of the run; console
	    // output carries on.
	    logWriter = NullWriter.getInstance();
	    System.err.println("Error writing to the log file: " + ex);
	}
    }

    private static void  println(String value) {
	print(value + '\n');
    }

    /**
     * Every line of a multi-line message gets the caller prefix, and the optional time before it.
     * Holding System.out keeps the lines of one message together.
     */
    protected synchronized static void println(String format, Object[] params) {
	int nextIndexPrint = 0;
	String str = MessageFormat.format(format, params);
	// This must be called directly from Debug code, because className skips only Debug frames to
	// find the caller.
	String prepend = className(false) + ": ";
	if (showCurrentTime) prepend = currentTime()+ " " + prepend;

	synchronized (System.out) {
    	    print(prepend);

	    int nextIndexCalc = str.indexOf("\n");
	    while (nextIndexCalc != -1) {
		println(str.substring(nextIndexPrint, nextIndexCalc));
		print(prepend);
		nextIndexPrint = nextIndexCalc + 1;
		nextIndexCalc = str.indexOf("\n", nextIndexPrint);
	    }
	    println(str.substring(nextIndexPrint));
	}
    }

    private static String quote(Object param) {
        String str = param.toString();
 // Not doing a full quote at this point
        str = str.replaceAll("\r", "^M");
	str = '\"' + str + '\"';
	return str;
    }

    public static void warning(String warningString) {
	System.out.println("Warning: " + warningString);
    }

    private static class LevelledDebugger extends Debug {

	private final int errorLevel;

	LevelledDebugger(int errorLevel) {
	    this.errorLevel = errorLevel;
	}

	public void exception(int level, Throwable error) {
	    if (level <= errorLevel) {
		StringWriter string = new StringWriter();
		PrintWriter writer = new PrintWriter(string);
		error.printStackTrace(writer);
        	writer.flush();
		// The StringWriter is passed as a MessageFormat argument and is formatted through its
		// toString.
		println("{0}", new Object[] { string });
	    }
	}

	public boolean level(int level) {
	    return  (level <= errorLevel);
	}

	public void println(int level, String message) {
	    if (level <= errorLevel) {
		println(message, new Object[0]);
	    }
	}

	public void println(int level, String message, int param1) {
	    if (level <= errorLevel) {
		println(message, new Object[] { new Integer(param1) });
	    }
	}

	public void println(int level, String message, int param1, int param2) {
	    if (level <= errorLevel) {
		println(message, new Object[] { new Integer(param1),
						new Integer(param2) });
	    }
	}

	public void println(int level, String message, int param1, Object param2) {
	    if (level <= errorLevel) {
		println(message, new Object[] { new Integer(param1),
                        format(param2) });
	    }
	}

	public void println(int level, String message, Object param1) {
	    if (level <= errorLevel) {
		println(message, new Object[] { format(param1) });
	    }
	}

	public void println(int level, String message, Object param1, int param2) {
	    if (level <= errorLevel) {
		println(message, new Object[] { format(param1), new Integer(param2) });
	    }
	}

	public void println(int level, String message, Object param1, Object param2){
	    if (level <= errorLevel) {
		println(message, new Object[] { format(param1), format(param2) });
	    }
	}

	public void trace(int level) {
	    if (level <= errorLevel) {
		synchronized (System.out) {
		    if (showCurrentTime) {
			System.out.print(currentTime()+ " ");
		    }
		    System.out.println(className(true) + ": " + " trace(" + level + ")");
		}
	    }

	}
    }

    private static class NullDebugger extends Debug {

	public void exception(int level, Throwable error) {
	}

	/**
	 * Return false because this debugging does nothing.
	 *
	 * @param  level  the debugging level being tested
	 */

	public boolean level(int level) {
	    return  false;
	}

	public void println(int level, String message) {
	}

	public void println(int level, String message, int param1) {
	}

	public void println(int level, String message, int param1, int param2) {
	}

	public void println(int level, String message, int param1, Object param2) {
	}

	public void println(int level, String message, Object param1) {
	}

	public void println(int level, String message, Object param1, int param2) {
	}

	public void println(int level, String message, Object param1, Object param2){
	}

	public void trace(int level) {
	}
    }

    /**
     * A Writer that discards all output, used when no log file is set or the file could not be
     * written.
     */
    private static class NullWriter extends Writer {
        private static Writer instance = new NullWriter();
        private static Writer getInstance() {
            return instance;
        }
        public void close() { };
        public void flush() { };
        public void write(char c[], int off, int len) { };
    }
}
