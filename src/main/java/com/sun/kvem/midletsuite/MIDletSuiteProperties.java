package com.sun.kvem.midletsuite;

import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.util.ToolkitResources;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

/**
 * Properties of a MIDlet suite file, used to check if required attributes are present.
 */
public abstract class MIDletSuiteProperties extends PropertiesFile {
	//attributes names common to Jad and Manifest file
	private static final String SUITE_NAME_PROP = "MIDlet-Name";
	private static final String VERSION_PROP = "MIDlet-Version";
	private static final String VENDOR_PROP = "MIDlet-Vendor";

	private static final String PROFILE_PROP = "MicroEdition-Profile";
	private static final String CONFIGURATION_PROP = "MicroEdition-Configuration";
	private static final String MIDLET_N ="MIDlet-1";


	/* Collections required to check if required attributes are present:
	 * keep required attributes of the file checked, plus the reason codes related
	 * to each of the attribute checked to be produced in case of such attribute
	 * is missing. 
	 */

	List requiredAttributes = new Vector();
	/**
	 * Parallel to requiredAttributes: entry i is the reason code thrown when attribute i is
	 * missing.
	 */
	List reasonCodeReqAtt = new Vector();

	List requiredAttributesAtLeastInOne = new Vector();
	List reasonCodeReqAttAtLeastInOne = new Vector();

	/**
	 * Fixed by initialVectors at three, before subclasses add more, so only name, vendor and
	 * version are compared between jad and manifest.
	 */
	int duplicateAtt;

	File propFile;

	public MIDletSuiteProperties() {
		initialVectors();
		// This constructor loads no file; the name is used only in error messages.
		this.propFile = new File("Manifest");
	}

	/**
	 *  Constructor for the MIDletSuiteProperties. Calls initialVectors to
	 *              initialize collections used to make sure all required attributes
	 *              are present.
	 *
	 * @param   propFile           file associated with properties file
	 * @exception   IOException    when any error occurs while reading file provided.
	 */
	public MIDletSuiteProperties(File propFile) throws IOException {
		super(propFile);
		initialVectors();
		this.propFile = propFile;
	}

	/**
	 * Initializes collections used to check if required attributes are present.
	 */
	private void initialVectors() {
		requiredAttributes.add(SUITE_NAME_PROP);
		requiredAttributes.add(VENDOR_PROP);
		requiredAttributes.add(VERSION_PROP);

		reasonCodeReqAtt.add(new Integer(13));
		reasonCodeReqAtt.add(new Integer(14));
		reasonCodeReqAtt.add(new Integer(15));
		//number of required and duplicated attributes:
		duplicateAtt = requiredAttributes.size();

		//at least in one required attributes:
		requiredAttributesAtLeastInOne.add(PROFILE_PROP);
		requiredAttributesAtLeastInOne.add(CONFIGURATION_PROP);
		requiredAttributesAtLeastInOne.add(MIDLET_N);

		reasonCodeReqAttAtLeastInOne.add(new Integer(42));
		reasonCodeReqAttAtLeastInOne.add(new Integer(41));
		reasonCodeReqAttAtLeastInOne.add(new Integer(22));
	}

	/**
	 * Method that checks if any of the required attributes is missing in the file.
	 *              If so, an exception with proper reason code is thrown.
	 *
	 * @exception   InvalidJadException  thrown if some required attribute is missing
	 */
	protected void checkRequired() throws InvalidJadException {
		// The subclass lists are added on every call, so repeated checks append duplicates; the
		// loop still stops at the first missing attribute.
		updateRequiredAttributes();
		updateReasonCodeReqAtt();
		for (int i = 0; i < requiredAttributes.size(); i++) {
			String value = getProperty((String) requiredAttributes.get(i));
			// A value that is only whitespace counts as missing.
			if ((value == null) || (value.trim().equals(""))) {
				String message = ToolkitResources.getString("MIDLETSUITE.MISSING_ATT_IN_FILE");
				String msg = (MessageFormat.format(message, propFile.toString())) + requiredAttributes.get(i);
				int reasonCode = ((Integer) (reasonCodeReqAtt.get(i))).intValue();
				throw new InvalidJadException(reasonCode, msg);
			}
		}
	}

	/**
	 * Method that checks which of the specified attributes (in constructor) are
	 *              present, where present means that they are present and
	 *              have no empty value. It returns an int array, where position "i"
	 *              of the array contains 1 when "i" attribute is present, otherwise
	 *              it contains 0.
	 *
	 * @return   int[] array with 1 for each present attribute and 0 for each missing one
	 */
	protected int[] checkRequiredAtLeastInOne() {
		// Returns 1 or 0 per attribute rather than throwing, so the caller can require presence in
		// either file.
		int[] out = new int[requiredAttributesAtLeastInOne.size()];
		for (int i = 0; i < requiredAttributesAtLeastInOne.size(); i++) {
			String value = getProperty((String) requiredAttributesAtLeastInOne.get(i));
			if ((value != null) && (!value.trim().equals(""))) {
				out[i] = 1;
			} else {
				out[i] = 0;
			}
		}
		return out;
	}

	/**
	 * returns values of duplicated attributes
	 *
	 * @return   String[] array with values of duplicated attributes.
	 */
	protected String[] getDuplicatedAtt() {
		// Absent attributes give null entries.
		String[] out = new String[duplicateAtt];
		for (int i = 0; i < duplicateAtt; i++) {
			out[i] = getProperty((String) requiredAttributes.get(i));
		}
		return (out);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	protected List getReasonCodeReqAttAtLeastInOne() {
		return reasonCodeReqAttAtLeastInOne;
	}

	protected List getRequiredAttributes() {
		return requiredAttributes;
	}

	protected List getRequiredAttributesAtLeastInOne() {
		return requiredAttributesAtLeastInOne;
	}

	/**
	 * Method to be overriden by extended classes with its particular reason codes. 
	 * Descendents of this class are responsible for adding into vector reasonCodeReqAtt
	 * its corresponding reason codes.
	 */
	protected abstract void updateReasonCodeReqAtt();

	/**
	 * Method to be overriden by extended classes with its particular attributes.
	 * Descendents of this class will add into vector requiredAttributes, the 
	 * particular attributes they require.
	 */
	protected abstract void updateRequiredAttributes();
}
