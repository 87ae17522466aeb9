package com.sun.kvem.environment;

import java.io.IOException;
import java.net.URL;

/**
 * The EmulatorEnvironment class is responsible for all platform dependent
 * parts of running the Emulator (KVM).
 */
public interface EmulatorEnvironment {
  /**
   * Property keys naming the emulator class and the home, preverifier and tools locations.
   */
  String PROP_EMULATOR_CLASS = "kee.emulator.class";
  String PROP_HOME           = "kee.home";
  String PROP_PREVERIFIER    = "kee.preverifier";
  String PROP_TOOLS          = "kee.tools";

  /**
   * Returns a newly constructed emulator configuration.
   * @return the emulatorConfiguration
   */
  EmulatorConfiguration createConfiguration();

  /**
   * Runs the emulator for debugging with the given configuration.
   * @param debugLevel          the level to debug at
   * @param emulatorConfiguration the emulator configuration to use
   * @param docRoot             the docroot
   * @param messageAreaPrefix   the prefix to prepend to informative messages
   * @throws IOException        if any IO problem occurs
   */
  void debug(int debugLevel, 
             EmulatorConfiguration emulatorConfiguration,
             URL docRoot,
             String messageAreaPrefix)
  throws IOException;
  
  /**
   * The API class path means some CLDC configuration and profile Jar's.
   * @return a string containing the API's class path
   */
  String getAPIClassPath();
  
  /**
   * The API class path means some CLDC configuration and profile Jar's.
   * It may be influenced by an optional configuration.
   * @param config the emulator's config which may influence the path
   * @return a string containing the API's class path
   */
  String getAPIClassPath(EmulatorConfiguration config);
  
  /**
   * Returns the class of the environment's emulator configuration.
   * @return the class of the emulator configuration
   */
  Class getConfigurationClass();

 /**
  * The Java source encoding this environment expects.
   * @return the source encoding
   */
  String getJavaSourceEncoding();
  
  
  /**
   * Starts the emulator and tracks the MIDlet sequence of calls.
   * @param emulatorConfiguration the emulator configuration to use
   * @param docRoot             the docroot
   * @param sequenceOfCalls     MIDlet sequence of calls used to start the
   *                            MIDlet(s)
   * @throws IOException        if any IO problem occurs
   */
  void start(EmulatorConfiguration emulatorConfiguration, URL docRoot, String sequenceOfCalls)
  throws IOException;

  /**
   * Starts the emulator and tracks the MIDlet sequence of calls, naming the
   * jad to launch.
   * 
   * @param emulatorConfiguration the emulator configuration to use
   * @param docRoot             the docroot
   * @param sequenceOfCalls     MIDlet sequence of calls used to start the
   *                            MIDlet(s)
   * @param jadName             the name of the .jad file to launch (exclude
   *                            path info)
   * @throws IOException        if any IO problem occurs
   */
  void start(EmulatorConfiguration emulatorConfiguration, URL docRoot, String sequenceOfCalls, String jadName)
  throws IOException;
}
