/*
 * Holds the emulator's debugging settings as a mutable bean; getEmulatorArguments turns debug mode
 * and the KVM port into emulator flags, and setDebuggingPort rejects ports outside 1024 to 65535.
 * Server mode starts true, while the other fields start at Java defaults (false, null, 0).
 */
package com.sun.kvem.environment;

import com.sun.kvem.util.ToolkitResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents debugging options for the Emulator.
 */
public class DebuggingOptions {

  private boolean debugMode;
  private String debuggingHost;
  private int debuggingPort;
  private int kvmPort;
  private boolean suspendMode;
  private boolean serverMode = true;

  public String getDebuggingHost() {
    return debuggingHost;
  }

  public int getDebuggingPort() {
    return debuggingPort;
  }

  // returns the emulator arguments that enable debugging, empty if debug mode is off
  public String[] getEmulatorArguments() {
    String[] result;
    if (debugMode) {
      List temp = new ArrayList();

      temp.add("-debugger");
      temp.add("-port");
      // Only kvmPort reaches the arguments; for example kvmPort 2800 yields "-debugger -port
      // 2800". The host, debugging port, suspend and server settings are not emitted here.
      temp.add(String.valueOf(kvmPort));

      result = (String[])temp.toArray(new String[0]);
    } else {
      result = new String[0];
    }

    return result;
  }

  public int getKvmPort() {
    return kvmPort;
  }

  public boolean isDebugMode() {
    return debugMode;
  }

  public boolean isServerMode() {
    return serverMode;
  }

  public boolean isSuspendMode() {
    return suspendMode;
  }

  public void setDebugMode(boolean b) {
    debugMode = b;
  }

  public void setDebuggingHost(String string) {
    debuggingHost = string;
  }

  public void setDebuggingPort(int portInt) {
    // Accepts 1024 through 65535; for example 80 or 65536 throws IllegalArgumentException with a
    // localized message and keeps the previous port.
    if (portInt >= 1024 && portInt < 65536) {
      debuggingPort = portInt;

      return;
    } else {
      String exceptionMessage = ToolkitResources.format(
        "UEI_DEBUG_PORT_RANGE", portInt);
      throw new IllegalArgumentException(exceptionMessage);
    }
  }

  /**
   * The port the KEEs debug agent listens to.
   * 
   * @param kvmPort the port
   */
  public void setKvmPort(int kvmPort) {
    // Unlike setDebuggingPort, no range check is made here.
    this.kvmPort = kvmPort;
  }

  public void setServerMode(boolean serverMode) {
    this.serverMode = serverMode;
  }

  public void setSuspendMode(boolean suspendMode) {
    this.suspendMode = suspendMode;
  }
}
