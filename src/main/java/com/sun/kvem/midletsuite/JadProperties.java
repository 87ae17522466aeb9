package com.sun.kvem.midletsuite;

import java.io.File;
import java.io.IOException;

/**
 * Adds the jad-only attributes MIDlet-Jar-Size and MIDlet-Jar-URL to the checks shared with the
 * manifest.
 */
public class JadProperties extends MIDletSuiteProperties {
	//attributes names specific to jad file
	private static final String JAR_SIZE_PROP = "MIDlet-Jar-Size";
	protected static final String JAR_URL_PROP = "MIDlet-Jar-URL";

	public JadProperties(File jadFile) throws IOException {
		super(jadFile);
	}

	protected String getJarSizeProp() {
		return getProperty(JAR_SIZE_PROP);
	}

	protected void updateReasonCodeReqAtt() {
		// Codes go in the same order as the names added by updateRequiredAttributes, so index i of
		// both lists matches.
		reasonCodeReqAtt.add(new Integer(21));
		reasonCodeReqAtt.add(new Integer(18));
	}

	protected void updateRequiredAttributes() {
		// required in the jad file only, and thus, here defined.
		requiredAttributes.add(JAR_SIZE_PROP);
		requiredAttributes.add(JAR_URL_PROP);
	}
}
