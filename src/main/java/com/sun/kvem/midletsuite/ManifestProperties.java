package com.sun.kvem.midletsuite;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.jar.Attributes;

/**
 * ManifestProperties class offers specific features different
 *  than the one provided by standard properties class. Particularly,
 *  in order to support Jar files where its manifest is loaded as Attributes
 *  file as well as files with Manifest file in jar base directory.
 */
public class ManifestProperties extends MIDletSuiteProperties {

    /**
     * Constructor for ManifestProperties. Initialize its properties from
     *              Manifest file based on given file.
     *
     * @param   propFile         File with manifest file
     * @exception   IOException  when any exception occurs in reading/opening 
     *                           this file.
     */
    public ManifestProperties(File propFile) throws IOException {
        super(propFile);
    }

    /**
     * Constructor for ManifestProperties. Build a set of properties from 
     *  Attributes
     *
     * @param   attributes   Attributes from Jar manifest
     */
    public ManifestProperties(Attributes attributes) {
        // Copies each main attribute into the property set under its name as text.
        Iterator i = attributes.keySet().iterator();

        while (i.hasNext()) {
            Object key = i.next();
            String value = attributes.getValue(key.toString());
            setProperty(key.toString(), value);
        }
    }

    /**
     *  Method not usefull for ManifetProperties class. No reason code is added
     *  to reason code vectors.
     */
    protected void updateReasonCodeReqAtt() {
    }

    /**
     *  Method not usefull for ManifetProperties class. No required attributes
     *  are added.
     */
    protected void updateRequiredAttributes() {
    }
}
