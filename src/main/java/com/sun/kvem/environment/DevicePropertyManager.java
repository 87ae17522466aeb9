package com.sun.kvem.environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Gives access to all the device specific information needed to configure the emulator
 * for a device. Device properties files are found in the subdirectories of the device
 * directory, either listed by an index.txt file or named <name>/<name>.properties.
 */
public class DevicePropertyManager {
  /**
   * Key holding the path of the file a device's properties were loaded from.
   */
  public static final String DEVICE_FILE = "kvem.device.file";

  /**
   * Key holding the device name a properties set was requested under.
   */
  public static final String DEVICE_NAME = "kvem.device.name";

  // properties used internally
  public static final String DEVICE_PATH = "kvem.device.url";

 
  /**
   * Cached Class object of this class, used to create the debug tracer.
   */
  static Class cachedClass;
  
  /**
   * Debugging tracer for this instance.
   */
  private static final Debug debug = 
    Debug.create(cachedClass == null ? 
        (cachedClass = DevicePropertyManager.classForName("com.sun.kvem.environment.DevicePropertyManager")) : cachedClass);

  /**
   * Built on first call of getDeviceList and never rebuilt, so devices added later are not listed.
   */
  private String[] deviceList;

  /**
   * Stores the device's properties
   */
  private final Map devicePropertyMap = new HashMap();

  /**
   * Root directory holding the device subdirectories.
   */
  private final File deviceDir;

  /**
   * Null until first needed; filled once by findDevices and then reused.
   */
  private Map deviceLocationMap;
  
  /**
   * Construct a manager for the given directory
   * @param deviceDir rooted device directory for this manager.
   */
  public DevicePropertyManager(File deviceDir) {
      this.deviceDir = deviceDir;
      debug.println(1,
          "New DevicePropertyManager, device directory is:\n  {0}", deviceDir.getAbsolutePath());
  }

  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          // Turns the checked lookup failure into an error so it can be used in a static
          // initializer.
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }
  
  /**
   * Returns the device names, mapped to their files, as a Map
   */
  private Map findDevices() {

      // Later entries with the same device name replace earlier ones, and directory listing order
      // is not defined.
      Map map = new HashMap();

      if (deviceDir != null) {
          // list() returns null when the directory cannot be read, which leaves the map empty.
          String[] paths = deviceDir.list();
          if (paths != null) {

              // Look in each path for "index.txt" and add it to the list
              // if not found, add each .properties as a device
              for (int i = 0; i < paths.length; i++) {
                  String path = paths[i];
                  File dir = new File(deviceDir, path);

                  if (dir.isDirectory()) {
                      // first look for index.txt
                      File indexTxt = new File(dir, "index.txt");
                      // An index.txt takes over the whole subdirectory; its own <name>.properties
                      // is then not added automatically.
                      if (indexTxt.exists()) {
                          readDeviceList(indexTxt, map);
                      } else {
                          // For subdirectory "Foo" the expected file is Foo/Foo.properties.
                          File file = new File(dir, path + ".properties");
                          if (file.exists()) {
                              map.put(path, file);
                          }
                      }
                  }
              }
          }
          debug.println(3, "findDevices() returning {0}", map);
      }

      return map;
  }

  /**
   * Finds the index of the first line in lines that starts with
   * propertyName. If the index in lines is a multi-line property, the
   * index is for that property's first line. Returns -1 if not found.
   * 
   * @param lines
   *          the lines from the properties file
   * @param propertyName
   *          the name of the property
   * @return index of propertyName
   */
  private static int findPropertyIndex(List lines, String propertyName) {
      // Returns the first non-comment line whose name matches; a property defined twice is found
      // at its first definition.
      for (int i = 0; i < lines.size(); i++) {
          // read the property's first line
          String line = ((String) lines.get(i)).trim();

          // ignore comments
          if (line.startsWith("#")) {
              continue;
          }

          // find the property's name
          StringTokenizer st = new StringTokenizer(line, "#:");

          if (st.countTokens() == 0) {
              continue;
          }

          if (st.nextToken().trim().equals(propertyName)) {
              return i;
          } else {
              // ignore additional lines of multi-line property
              while ((line.endsWith("\\")) && (i < lines.size())) {
                  line = ((String) lines.get(++i)).trim();
              }
          }
      }
      return -1;
  }

  /**
   * Returns a formated version of property value that could be written directly
   * to a properties file. It does not convert spaces to "\u0020".
   * 
   * @param propertyValue
   *          the property value that needs formatting
   * @return formatted version of propertyValue
   */
  private static String formatProperty(String propertyValue) {
      StringBuffer temp = new StringBuffer();

      // Only backslashes and chars at or above 127 are escaped; leading spaces, '=', ':' and '#'
      // are written as is.
      for (int i = 0; i < propertyValue.length(); i++) {
          char c = propertyValue.charAt(i);
          switch (c) {
          case '\\':
              temp.append("\\\\");
              break;

          default:
              if (c >= 127) {
                  String escapeU = Integer.toHexString(c);
                  temp.append("\\u");
                  // pad the hex code with leading zeros to 4 digits
                  for (int j = escapeU.length(); j < 4; j++) {
                      temp.append('0');
                  }
                  temp.append(escapeU);
              } else {
                  temp.append(c);
              }
          }
      }

      return temp.toString();
  }

  /**
   * Returns the device file found for the device. If the device wasn't
   * found, returns <deviceName>/<deviceName>.properties in the device
   * directory, which need not exist.
   * 
   * @param deviceName
   *          the name of the device whose file we are interested in
   * @return the device's properties file
   */
  private File getDeviceFile(String deviceName) {
      File deviceFile = (File) getDeviceMap().get(deviceName);
      // An unknown device still yields a path, so callers must check existence themselves.
      if (deviceFile == null) {
          deviceFile = new File(deviceDir, deviceName + File.separator +
              deviceName + ".properties");
      }

      return deviceFile;
  }

  /**
   * Returns our device name to file map, finding the list on demand.
   * 
   * @return map of devices to files
   */
  private Map getDeviceMap() {
      if (deviceLocationMap == null) {
          deviceLocationMap = findDevices();
      }
      return deviceLocationMap;
  }

  /**
   * This is the real worker method. It reads the device properties, caching them
   * in the Map of Properties objects, and returns the cached instance.
   */
  private Properties getDevicePropertiesImp(String deviceName)
      throws IOException {
      // Properties are read once per device; later file changes are not seen by this instance.
      if (!devicePropertyMap.containsKey(deviceName)) {
          File deviceFile = getDeviceFile(deviceName);
          Properties p = getPropertiesResource(null, deviceFile.toURL()
              .toExternalForm());
          // Overwrites any DEVICE_NAME and DEVICE_FILE set while loading, making them the device
          // name and file.
          p.setProperty(DEVICE_NAME, deviceName);
          p.setProperty(DEVICE_FILE, deviceFile.toString());
          devicePropertyMap.put(deviceName, p);
      }
      return (Properties) devicePropertyMap.get(deviceName);
  }

  /**
   * Read a properties resource from given URL, which may be relative to
   * another resource.  The two properties, "DEVICE_PATH" and "DEVICE_FILE", are set
   * as the key-value pairs designating the URL and File, respectively.
   * @param resource the url string
   * @param base a properties file for relative addresses
   * @return new properties object
   * @throws IOException for IO errors
   */
  static public Properties getPropertiesResource(Properties base, String resource)
  throws IOException {
      debug.println(2, "getPropertiesResource: resource '{0}'", resource);

      // Both URL and File are resolved from the same string, so both DEVICE_PATH and DEVICE_FILE
      // are filled.
      URL url = getResource(base, resource);
      File file = getResourceFile(base, resource);
      debug.println(2, "getPropertiesResource: URL = {0}", url);

      // read the properties file
      InputStream propertyStream = new InclusionInputStream(url);

      // set up properties
      Properties p = new Properties();
      // The stream has includes already expanded, so later keys, including those after an include
      // line, override earlier ones.
      p.load(propertyStream);
      p.setProperty(DEVICE_PATH, url.toExternalForm());
      p.setProperty(DEVICE_FILE, file.toString());

      return p;
  }

  /**
   * Convert a string into a URL, using a base properties (if the argument is a <em>relative</em> URL).
   * @param base the base properties or null
   * @param urlString the string rep
   * @return a URL for this string
   */
  static public URL getResource(Properties base, String urlString)
  {
      URL url = null;
      try {
          // Strings with a known protocol are used as they are; anything else falls to the file
          // handling below.
          url = new URL(urlString);
      } catch (MalformedURLException ignore) {
          if (base != null ) try {
              // we are probably looking at a relative URL
              String up = base.getProperty(DEVICE_PATH);
              File file = new File(urlString);
              // A relative name is resolved against the base resource's URL; an absolute path
              // becomes a file URL.
              if (up != null && !file.isAbsolute()) {
                  return new URL(new URL(up), urlString);
              } else {
                  return file.toURL();
              }
          } catch (MalformedURLException ignore2) { // fall back to a local file
          }
          // Reached without a base or when relative resolution failed; treats the string as a path
          // from the working directory.
          try {
              // we are probably looking at a local file
              url = new File(urlString).toURL(); 
          } catch (MalformedURLException ignore2) { // attempt by-the-way yields null
          }
      }
      return url;
  }
  
  /**
   * Convert a string into a file, using a base properties (if the argument is a <em>relative</em> filename).
   * @param base the base properties or null
   * @param filename the string rep
   * @return the file (may not exist)
   */
  static public File getResourceFile(Properties base, String filename)
  {
      File file = new File(filename);

      // Relative names resolve against the directory of the base's DEVICE_FILE; without a base
      // they stay relative to the working directory.
      if( !file.isAbsolute() && base != null ) {
          // we are looking at a relative name
          String filePath = base.getProperty(DEVICE_FILE);
          File baseFile = new File(filePath);

          file = new File(baseFile.getParentFile(), filename);
      }
      return file;
  }
  
  /**
   * Reads an index.txt device list file
   */
  private void readDeviceList(File deviceListFile, Map map) {
      InputStream is = null;
      try {
          is = new FileInputStream(deviceListFile);

          // set up properties for preferences
          Properties p = new Properties();
          p.load(is);

          String parentDir = deviceListFile.getParent();

          for (Enumeration e = p.keys(); e.hasMoreElements();) {
              String deviceFilePath = e.nextElement().toString();
              // Each key is a file path and its value the device name; a key with no value gets
              // the parent directory plus the path.
              String deviceName = p.getProperty(deviceFilePath, parentDir +
                  "/" + deviceFilePath);

              // map a device to a File
              File deviceFile = new File(deviceFilePath);
              // Relative paths in index.txt are taken from the index file's directory.
              if (!deviceFile.isAbsolute()) {
                  deviceFile = new File(parentDir, deviceFilePath);
              }
              map.put(deviceName, deviceFile);
          }

      } catch (IOException ioe) {
          // skip the list if it can't be read
      } finally {
          if (is != null) {
              try {
                  is.close();
              } catch (IOException e) {
              }        
          }
      }
  }

  /**
   * Reads the lines from a file. Each line read is placed into a location in
   * the list. The '\r' and '\n' are stripped out. The file is closed before
   * the list of String is returned.
   * 
   * @param f
   *          the file from which to read
   * @param charsetName
   *          the charsetName to use
   * @return the list of Strings containing the lines
   * @exception IOException
   *              for any IO problems
   */
  private static List readFile(File f, String charsetName)
      throws IOException {
      BufferedReader in = null;

      try {
          FileInputStream fis = new FileInputStream(f);
          in = new BufferedReader(new InputStreamReader(fis, charsetName));

          List l = new ArrayList();
          String line;

          while ((line = in.readLine()) != null) {
              l.add(line);
          }

          return l;
      } finally {
          if (in != null) {
              try {
                  in.close();
              } catch (IOException ignore) {
              }
          }
      }
  }

  /**
   * Writes List to file writer. Each location in the list is a line. A
   * line.separator is added at the end of each line. The writer is closed after
   * all the list of Strings are written out. If list empty, then an empty file
   * is created.
   * 
   * @param f
   *          the file where to write
   * @param charsetName
   *          the charsetName to use on output
   * @param l
   *          the list of String to write out
   * @exception IOException
   *              for any IO problems
   */
  private static void writeFile(File f, String charsetName, List l)
      throws IOException {
      PrintWriter out = null;

      try {
          FileOutputStream fos = new FileOutputStream(f);
          out = new PrintWriter(new OutputStreamWriter(fos, charsetName));

          for (Iterator i = l.iterator(); i.hasNext();) {
              String line = (String) i.next();
              out.println(line);
          }
      } finally {
          if (out != null) {
              out.close();
          }
      }
  }

  /**
   * Determines if a graphical device exists as its name is known to the
   * manager.
   * 
   * @param deviceName the name of the device to check against
   * @return true if the device exists
   */
  public boolean deviceExists(String deviceName) {
      File file = getDeviceFile(deviceName);
      boolean exists = ((file != null) && file.exists());
      debug.println(2, "deviceExists() device {0}, exists={1}", deviceName, String.valueOf(exists));
      return exists;
  }


  /**
   * Returns a list of available graphical devices.
   * 
   * @return an array of device
   */
  public String[] getDeviceList() {
      if (deviceList == null) {
          Map deviceMap = getDeviceMap();
          deviceList = (String[]) deviceMap.keySet().toArray(
              new String[deviceMap.size()]);
          Arrays.sort(deviceList);
      }
      return deviceList.clone(); // make sure our report cannot be
      // tampered with
  }

  /**
   * Responsible for reading the properties for a device. Shallow copy the
   * properties for the given device.
   * 
   * @param deviceName
   *          the name of the device that we want to find about
   * @return a clone of the deviceProperties Properties instance
   * @exception IOException
   *              for any IO problems
   */
  public Properties getDeviceProperties(String deviceName)
      throws IOException {
      // let's make sure no one plays with the one instance cached
      return (Properties) getDevicePropertiesImp(deviceName).clone();
  }

  /**
   * Sets multiple properties of a device and caches data. If save is true, it
   * also writes these properties to disk.
   * 
   * @param deviceName
   *          the name of the device to which to set the properties
   * @param propertyNames
   *          an array of property names which need to be set
   * @param propertyValues
   *          an array of property values associated to the property names
   * @param save
   *          if = true, then the new set properties need to be saved to disk
   * @exception IOException
   *              for any IO problems
   */
  public void setDeviceProperties(String deviceName, String propertyNames[],
      String propertyValues[], boolean save) throws IOException {
      // both arrays should have the same length
      Debug.assertTrue(propertyNames.length == propertyValues.length);

      // The cached instance is changed in place, so the new values show up even when save is
      // false.
      Properties p = getDevicePropertiesImp(deviceName);

      // cache data
      for (int i = 0; i < propertyNames.length; i++) {
          p.setProperty(propertyNames[i], propertyValues[i]);
      }

      if (save) {
          // First read the file to edit
          // Change only the properties that need replacement
          File f = getDeviceFile(deviceName);
          // ISO8859_1 matches the encoding Properties uses when loading, so unescaped bytes
          // round-trip.
          List l = readFile(f, "ISO8859_1");
          for (int i = 0; i < propertyNames.length; i++) {
              // change property name -> format
              String line = propertyNames[i] + ": " +
                  formatProperty(propertyValues[i]);

              // check if already present in the file
              int index = findPropertyIndex(l, propertyNames[i]);

              // if already present, remove all lines associated to this
              // property
              if (index != -1) {
                  String remove;
                  // Removes the first line and keeps removing while the removed line ended with a
                  // backslash continuation.
                  do {
                      remove = (String) l.get(index);
                      l.remove(index);
                  } while ((remove != null) && (remove.trim().endsWith("\\")) &&
                         (index < l.size()));

                  // add the property on the first line that it was defined
                  l.add(index, line);
              } else {
                  // simply add it at the end
                  l.add(line);
              }
          }
          // The file is fully rewritten; a write failure after opening can leave it truncated.
          writeFile(f, "ISO8859_1", l);
      }
  }

  /**
   * Set the properties for a single property. Uses setDeviceProperties to
   * accomplish this.
   * 
   * @param deviceName
   *          the name of the device
   * @param propertyName
   *          the name of the property that is being set
   * @param propertyValue
   *          the value of the property name
   * @param save
   *          if true, write property to disk
   * @throws IOException
   *           if there were any IO problems
   */
  public void setDeviceProperty(String deviceName, String propertyName,
      String propertyValue, boolean save) throws IOException {
      // Wraps the single pair in one-element arrays so both lengths match.
      setDeviceProperties(deviceName, new String[] { propertyName },
          new String[] { propertyValue }, save);
  }

  /**
   * Input stream that expands lines of the form "include url..." by inserting
   * the contents of the referenced resources, so all included files are put
   * together in a single stream. The include line itself is kept after the
   * included contents.
   */
  private static class InclusionInputStream extends InputStream {
      private InputStream inclusionStream;

      InclusionInputStream(URL url) throws IOException {
          try {
              String line;
              BufferedReader is = null;
              boolean eof = false;

              try {
                  is = new BufferedReader(new InputStreamReader(
                        url.openStream()));

                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  PrintStream os = new PrintStream(baos);

                  while (!eof) {
                      line = is.readLine();

                      if (line == null) {
                          eof = true;
                      } else {
                          // Needs whitespace after "include", so a key such as "includeFoo" is
                          // treated as a normal line.
                          if (line.startsWith("include")) {
                              String arg = line.substring("include".length());
                              if ((arg.length() > 0) &&
                                  Character.isWhitespace(arg.charAt(0))) {
                                  StringTokenizer args = new StringTokenizer(arg
                                        .trim(), " \t");

                                  // found include line, get the next
                                  // token
                                  while (args.hasMoreTokens()) {
                                      arg = args.nextToken();

                                      // include this file
                                      URL incUrl = new URL(url, arg);

                                      InputStream incStream = null;
                                      try {
                                          incStream = new InclusionInputStream(
                                                incUrl);

                                          // dump inclusion into line
                                          byte[] b = new byte[4096];
                                          int read;
                                          while ((read = incStream
                                                .read(b)) != -1) {
                                              os.write(b, 0, read);
                                          }
                                      } finally {
                                          if (incStream != null) {
                                              try {
                                                  incStream.close();
                                              } catch (IOException ignore) {
                                              }
                                          }
                                      }
                                  }
                              }
                          }

                          // The include line is kept after the included text, so Properties also
                          // sees it as a key.
                          os.println(line);
                          os.flush();
                      }
                  }

                  // The whole expanded text is held in memory and later reads come from this
                  // buffer.
                  inclusionStream = new ByteArrayInputStream(baos.toByteArray());
                  baos.close();
              } catch (IOException ioe) {
                  // Adds the URL to the message; nested includes give a chain of URLs.
                  throw new IOException("Error reading " + url + " :\n  " +
                      ioe.getMessage());
              } finally {
                  if (is != null) {
                      try {
                          is.close();
                      } catch (IOException ex) {
                      }
                  }
              }
          } catch (Throwable t) {
            // Passes the original exception on as is, even when it is checked.
            throw sneakyThrow(t);
          }
      }

      public int read() throws IOException {
          return inclusionStream.read();
      }

      public int read(byte[] b, int off, int len) throws IOException {
          return inclusionStream.read(b, off, len);
      }

	/** rethrows any throwable unchanged without declaring it **/
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable x) throws T {
		// The unchecked cast lets a checked exception be thrown without declaring it.
		throw (T)x;
	}
  }
}
