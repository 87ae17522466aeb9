package com.sun.kvem.environment;

import com.sun.kvem.security.Policy;

import java.io.File;
import java.util.Properties;

/**
 * Writes to the standard output the device-specific properties taken from
 * the ProfileEnvironment passed as an argument.
 */

class DeviceProperties {
    final String deviceName;
    final ProfileEnvironment env;
    final Properties deviceProperties;

    private final ProfileEnvironment finalEnvironment;
     
    /**
     * Constructs a DeviceProperties object.
     * @param deviceName the name of the device to be reported
     * @param env the environment from which the API paths will be taken 
     * @param finalEnvironment the environment from which the bootclasspath
     * will be taken
     */
    DeviceProperties(String deviceName, ProfileEnvironment env,
	    ProfileEnvironment finalEnvironment) {
        this.finalEnvironment = finalEnvironment;
        this.deviceName = deviceName;
        this.env = env;
        // Device properties are looked up once, when the object is constructed.
        this.deviceProperties =
            ProfileEnvironment.getDeviceProperties(deviceName);
    }

    /**
     * Writes all the properties 
     */
    void write() {
        writeHeader();
        writeProperties();
    }

    /**
     * Returns the bit depth of the colors on the device as 
     * specified by the value of the given device property
     * @param prop the name of the device property containing
     * a power of 2         
     * @param dflt the default in case that the device does
     * not have the given property
     */ 
    private int getBitDepth(String prop, int dflt) {
	String str = deviceProperties.getProperty(prop);
	int bitdepth = dflt;
	try {
            // colorCount is taken as a power of two, e.g. 256 gives 8 and 4096 gives 12. A missing
            // or non-numeric value keeps the default.
            bitdepth = (int)(Math.log(Integer.parseInt(str))/Math.log(2));
	} catch (Exception ex) {
        }
	return bitdepth;
    }

    /**
     * Writes the APIs of the device by 
     * taking the APIs from the ProfileEnvironment 
     */
    private void writeAPIs() {
	// Paths are printed with "/" separators and "," between entries, whatever the platform
	// separators are.
	writePropertyValue("apis",
	   env.getAPIs(deviceName).replace(File.separatorChar,'/').
		replace(File.pathSeparatorChar,','));
    }

    /**
     * Writes the bit depth of the colors on the device as computed through
     * getBitDepth()
     * @param prop the device property containing the colors
     * @param outputName the name under which the calculated value should be 
     * printed
     * @param dflt the default in case that the device does
     * not have the given property
     */ 
    private void writeBitDepth(String prop, String outputName, int dflt) {
	int bitdepth = getBitDepth(prop, dflt);        
	writePropertyValue(outputName, String.valueOf(bitdepth));
    }

    /**
     * Writes the bootclasspath with the paths of the APIs supported 
     * by the device. The paths are taken from the specified environment.
     */ 
    private void writeBootclasspath() {
	writePropertyValue("bootclasspath",
	   finalEnvironment.getAPIClassPath(deviceName).replace(File.separatorChar,'/')
	   .replace(File.pathSeparatorChar,','));
    }

    /**
     * Writes header for this set of properties   
     */ 
    private void writeHeader() {
	System.out.println("");
	System.out.println("# Properties for device "+deviceName);
    }
		
    /**
     * Writes properties for this device.
     */ 
    private void writeProperties() {
	// Output order is fixed; lines read "<device>.<name>: <value>".
	writePropertyValue("description", deviceName);
	writeProperty("version.configuration", "version.configuration");
	writeProperty("version.profile", "version.profile");
	writeProperty("screen.width", "screen.width");
	writeProperty("screen.height", "screen.height");
	// isColor and touch_screen always print, defaulting to false; properties without a default are
	// skipped when absent.
	writeProperty("isColor", "screen.isColor", "false");
	writeProperty("touch_screen", "screen.isTouch", "false");
	writeBitDepth("colorCount", "screen.bitDepth", 8);
	writeProperty("uei.include", "uei.arguments");
	writeBootclasspath();
	writeStubClasspath();
	writeAPIs();	
        writeSecurityDomains();
    }

    /**
     * Writes a property read from the deviceProperties under the name given
     * by the second parameter.
     * @param prop the name of the property read from the deviceProperties
     * @param outputName the name of the property being written to the console
     */ 
    private void writeProperty(String prop, String outputName) {
	writeProperty(prop, outputName, null);
    }

    /**
     * Writes a property read from the deviceProperties under the name given
     * by the second parameter and if the property is not found, writes its
     * value as specified by the default instead.
     * @param prop the name of the property read from the deviceProperties
     * @param outputName the name of the property being written to the console
     * @param dflt the default value for the property (null if the property
     * should be left undefined)
     */ 
    private void writeProperty(String prop, String outputName, String dflt) {
	String value = deviceProperties.getProperty(prop);
	if (value != null) {
	    dflt = value;
    	}
	if (dflt != null){
    	    writePropertyValue(outputName, dflt);
	}
    }

    /**
     * Writes the specified property value preceded by the device name 
     * to the console. 
     * @param prop the property being written
     * @param val the property value being written
     */ 
    private void writePropertyValue(String prop, String val) {
	System.out.println(deviceName+"."+prop+": "+val);
    }

    /** Writes the security domains associated with this device.
     */ 
    private void writeSecurityDomains() {
        // Domains come from the default policy, not from the device, so every device lists the
        // same set.
        String[] domainNames = Policy.defaultPolicy().domainNames();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < domainNames.length; i++) {
            sb.append(domainNames[i]);
            sb.append(",");
        }

        /*
         * Remove the extra comma unless the string has a zero length,
         * in which case this causes a StringIndexOutOfBounds exception.
         */
        if (sb.length() > 0)
            sb.setLength(sb.length()-1);

        writePropertyValue("security.domains", sb.toString());
    }

    /**
     * Writes the classpath with the paths of the API stubs supported 
     * by the device. The stubs are taken from the specified environment.
     */ 
    private void writeStubClasspath() {
	writePropertyValue("stub.classpath",
	    env.getStubAPIClassPath(deviceName).
		replace(File.separatorChar,'/').
		replace(File.pathSeparatorChar,','));
    }
}
