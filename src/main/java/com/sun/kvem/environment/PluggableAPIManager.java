package com.sun.kvem.environment;

/**
 * Names the debug channel of the pluggable API support (see PluggableAPI).
 */
public class PluggableAPIManager {
}
