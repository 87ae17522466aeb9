package com.sun.kvem.environment;

import com.sun.kvem.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * <code>PluggableAPI</code> represents a JAR file containing a Pluggable API.  
 * A Pluggable API is a library of classes that typically contains classes from 
 * multiple packages and may expose Application Programmer Interface (API) 
 * to one or more platform types.
 *
 * <p>
 * Pluggable APIs defines following type values:
 * <ul>
 * <li> API_TYPE_CONFIGURATION
 * <li> API_TYPE_PROFILE
 * <li> API_TYPE_OPTIONAL
 * </ul>
 *
 * @see PluggableAPIManager
 */
public final class PluggableAPI {

    /** Debugging support */
    private static Debug debug = Debug.create(PluggableAPIManager.class);

    // -----------------------------------
    // Pluggable API attribute name
    // -----------------------------------

    /**
     * Value of the required attribute <code>API</code>.  This
     * attribute specifies the API identifier. 
     */
    private static final String ATTR_API = "API";

    /**
     * Value of the attribute <code>API-Name</code>. This
     * attribute specifies the name of the API.
     */
    private static final String ATTR_API_NAME = "API-Name";

    /**
     * Value of the attribute <code>API-Type</code>. This
     * attribute specifies the API's type, which is one of 
     * the following: Configuration, Profile, or Optional.
     *
     * @see #API_TYPE_CONFIGURATION
     * @see #API_TYPE_PROFILE
     * @see #API_TYPE_OPTIONAL
     * @see #API_TYPE_STRINGS
     */
    private static final String ATTR_API_TYPE = "API-Type";

    /**
     * Value of the optional attribute <code>API-Version</code>. 
     * This attribute specifies the API version.
     */
     private static final String ATTR_API_VERSION = "API-Version";

    /**
     * Value of the required attribute <code>API-Specification-Version</code>. 
     * This attribute specifies the API Specification version.
     */
     private static final String ATTR_API_SPECIFICATION_VERSION = "API-Specification-Version";

    /**
     * Value of the attribute <code>API-Dependencies</code>. 
     * This attribute describes API's dependencies on other APIs.
     */
    private static final String ATTR_API_DEPENDENCIES = "API-Dependencies";

    /**
     * Value of the attribute <code>WTK-Platform-Types</code>. 
     * This attribute describes which platform types's implementations are provided
     * within an API, and whether an API contains configuration implementation that 
     * must be the default for the selected Configuration, or is simply an optional 
     * configuration implementation.
     *
     * @see PlatformType
     */
    private static final String ATTR_WTK_PLATFORM_TYPES = "WTK-Platform-Types";

    /**
     * Value of optional attribute <code>WTK-Pluggable-RSA-SHA1</code>. 
     * This attribute holds the signature of the provider's certificate.
     */
    private static final String ATTR_WTK_PLUGGABLE_RSA_SHA1 = "WTK-Pluggable-RSA-SHA1";

    // ---------------------------------------------
    // Representation of Values of Flags and Types
    // ---------------------------------------------

    /**
     * Indicates that the API type is Configuration.
     *
     * @see #ATTR_API_TYPE
     */
    public static final int API_TYPE_CONFIGURATION = 0;

    /**
     * Indicates that the API type is Profile.
     *
     * @see #ATTR_API_TYPE
     */
    public static final int API_TYPE_PROFILE = 1;

    /**
     * Indicates that the API type is Optional.
     *
     * @see #ATTR_API_TYPE
     */
    public static final int API_TYPE_OPTIONAL = 2;

    /**
     * Stores API type string representations.
     */
    public static final String[] API_TYPE_STRINGS = {
	"Configuration",
	"Profile",
	"Optional"
    };

    /**
     * Stores platform type constants.
     */
    public static final int PLATFORM_TYPE_CONFIGURATION = 0;
    public static final int PLATFORM_TYPE_PROFILE = 1;
    public static final int PLATFORM_TYPE_MANDATORY = 2;
    public static final int PLATFORM_TYPE_OPTIONAL = 3;
    public static final int PLATFORM_TYPE_ADDITIONAL = 4;
    public static final int PLATFORM_TYPE_DEFAULT = 5;

    /**
     * Stores string representations of the platform types.
     * @see PLATFORM_TYPE_STRINGS
     */
    public static final String[] PLATFORM_TYPE_STRINGS = {
	"configuration",
	"profile",
	"mandatory",
	"optional",
	"additional",
	"default"
    };

    /**
     * Indicates that the dependency operation is "doesn't
     * matter".
     */
    public static final int DEPENDENCY_ANY = 0;

    /**
     * Indicates that the dependency operation is "equal".
     */
    public static final int DEPENDENCY_EQUAL = 1;

    /**
     * Indicates that the dependency operation is "greater 
     * than or equal".
     */
    public static final int DEPENDENCY_GREATER_EQUAL = 2;


    // ---------------------------------------------
    // Private Data Members
    // ---------------------------------------------

    /**
     * Stores the location of the Pluggable API's JAR file.
     */
    private final File file;

    /**
     * Stores the identification of the Pluggable API.
     */
    private final String id;

    /**
     * Stores the Pluggable API's human-readable name.
     */
    private final String name;

    /**
     * Stores the Pluggable API's type identifier.
     */
    private final int type;

    /**
     * Stores the Pluggable API's version.
     */
    private final Version version;

    /**
     * Stores the Pluggable API's specification version.
     */
    private final Version specificationVersion;

    /**
     * Stores the Pluggable API's dependencies.
     */
    private final List dependencies;

    /**
     * Stores the Pluggable API's platform types.
     */
    private final List platformTypes;

    /**
     * Stores the Pluggable API's privilege level.
     */
    private final PluggableAPILevel level;

    // ---------------------------------------------
    // Nested Class: Version
    // ---------------------------------------------

    /**
     * <code>Version</code> represents a pluggable API version
     * or specification version as <code>[major].[minor].[sub]</code>.
     */
    public static final class Version {

	/**
	 * Stores the major version part.
	 */
	private final int major;

	/**
	 * Stores the minor version part.
	 */
	private final int minor;

	/**
	 * Stores the sub version part.
	 */
	private final int sub;

	/**
	 * Constructor to set parts of a version.
	 * @param major the major version part
	 * @param minor the minor version part
	 * @param sub the sub version part.
	 */
	Version(int major, int minor, int sub) {
	    this.major = major;
	    this.minor = minor;
	    this.sub = sub;
	}

	/**
	 * Creates a new <code>Version</code> from a version 
	 * string representation in the format 
	 * <code>[major].[minor].[sub]</code>.
	 * @param versionStr the string representation of the version number.
	 * @return the new <code>Version</code> object.
	 * @throws IllegalArgumentException if the version string is in invalid format
	 * or the parts can't be parsed as an integer.
	 */
	static Version parseVersion(String versionStr) {
	    int minor;
	    int sub;
	    String[] parts;

	    parts = versionStr.split("\\s*\\.\\s*");

	    // The -1 sentinel folds a parse failure and a negative number into one error. An empty
	    // string splits to a single "" that fails parsing, so it is rejected as an illegal major
	    // number.
	    int major = -1; 
	    try {
		major = Integer.parseInt(parts[0]);
	    } catch (NumberFormatException e) {}
	    if (major < 0) {
		throw new IllegalArgumentException("Illegal major number");
	    }

	    if (parts.length > 1) {
		minor = -1; 
		try {
		    minor = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {}
		if (minor < 0) {
		    throw new IllegalArgumentException("Illegal minor number");
		}

		if (parts.length > 2) {
		    sub = -1; 
		    try {
			sub = Integer.parseInt(parts[2]);
		    } catch (NumberFormatException e) {}
		    
		    if (sub < 0) {
			throw new IllegalArgumentException("Illegal sub number");
		    }
		} else {
		    sub = 0;
		}
	    } else {
		minor = 0;
		sub = 0;
	    }

	    return new Version(major, minor, sub);
	}

	/** 
	 * Gets major part of the version.
	 * @return the major version part
	 */
	public int getMajor() {
	    return major;
	}
	
	/** 
	 * Gets minor part of the version.
	 * @return the minor version part
	 */
	public int getMinor() {
	    return minor;
	}
	
	/** 
	 * Gets sub part of the version.
	 * @return the sub version part
	 */
	public int getSub() {
	    return sub;
	}

	public String toString() {
	    return "" + major + "." + minor + "." + sub;
	}
    }

    // ----------------------------------------------------------
    // Nested Class: Dependency
    // ----------------------------------------------------------

    /**
     * <code>Dependency</code> represents an API dependency as
     * <code>[id] ([operation] [version])?</code>.  An operation
     * must be one of following: <code>=</code>, <code>>=</code>.
     */
    public static final class Dependency {

	/**
	 * Stores the Identifier of the API that is required.
	 */
	private final String id;

	/**
	 * Stores the version required.
	 */
	private final Version version;

	/**
	 * Stores the relation type between version numbers.
	 */
	private final int operation;

	/**
	 * Constructor to set the parts of the dependency.
	 * @param id the identifier of the API that is required
	 * @param version the version required
	 * @param operation the relation type between version numbers
	 */
	Dependency(String id, Version version, int operation) {
	    this.id = id;
	    this.version = version;
	    this.operation = operation;
	}

	/**
	 * Creates a new <code>Dependency</code> from a dependency 
	 * string representation in the format 
	 * <code>[id] ([operation] [version])?</code>.
	 * @param str the string representation of the dependency
	 * @return newly created dependency
	 * @throws IllegalArgumentException if string is in invalid format
	 */
	static Dependency parseDependency(String str) {
	    Version version;
	    String[] parts;
	    String id;
	    int operation;

	    // ">=" must be tried before "=". Splitting "a >= 1" on "=" alone would leave "a >" as the
	    // id and fail the id check. For example, "foo >= 1.2" gives GREATER_EQUAL with version
	    // 1.2.0.
	    parts = str.split("\\s*>=\\s*");
	    if (parts.length == 1) {
		// String.split drops trailing empty strings, so "foo =" yields one part and is read as
		// DEPENDENCY_ANY with no version.
		parts = str.split("\\s*=\\s*");
		if (parts.length == 1) {
		    operation = DEPENDENCY_ANY;
		} else {
		    operation = DEPENDENCY_EQUAL;
		}
	    } else {
		operation = DEPENDENCY_GREATER_EQUAL;
	    }
	    // More than one operator, as in "a = 1 = 2", gives three parts and is rejected.
	    if (parts.length > 2) {
		throw new IllegalArgumentException("Illegal number of relational operators");
	    }

	    id = parts[0];
	    if (!id.matches("^[\\w\\.-]+$")) {
		throw new IllegalArgumentException("Illegal API string");
	    }

	    if (parts.length > 1) {
		version = Version.parseVersion(parts[1]);
	    } else {
		// A null version goes with DEPENDENCY_ANY only. toString prints just the id in that case.
		version = null;
	    }
	    return new Dependency(id, version, operation);
	}

	/**
	 * Gets the Identifier of the API it is dependent with.
	 * @return the identifier of the API dependent
	 */
	public String getID() {
	    return id;
	}

	/**
	 * Gets the relation type between version numbers.
	 * @return the relation type between version numbers
	 */
	public int getOperation() {
	    return operation;
	}

	/**
	 * Gets the version required.
	 * @return the version required
	 */
	public Version getVersion() {
	    return version;
	}

	public String toString() {
	    String ret;

	    switch (operation) {
	    case DEPENDENCY_EQUAL:
		ret = id + " = " + version;
		break;
	    case DEPENDENCY_GREATER_EQUAL:
		ret = id + " >= " + version;
		break;
	    default:
		ret = id;
		break;
	    }

	    return ret;
	}
    }

    // ----------------------------------------------------------
    // Nested Class: PlatformType
    // ----------------------------------------------------------

    /**
     * <code>PlatformType</code> represents a pluggable API platform type as
     * <code>[platform].[type]</code>.  Valid platform type parts 
     * are defined in <code>PLATFORM_TYPE_STRINGS</code>.
     * @see PLATFORM_TYPE_STRINGS
     */
    public static final class PlatformType {

	/**
	 * Stores representation of a platform.
	 */
	private final String platform;

	/**
	 * Stores representation of a type.
	 * @see PLATFORM_TYPE_CONFIGURATION
	 * @see PLATFORM_TYPE_PROFILE
	 * @see PLATFORM_TYPE_MANDATORY
	 * @see PLATFORM_TYPE_OPTIONAL
	 * @see PLATFORM_TYPE_ADDITIONAL
	 * @see PLATFORM_TYPE_DEFAULT
	 */
	private final int type;

	/**
	 * Constructor to set parts of the platform type.
	 * @param platform representation of a platform
	 * @param type the type
	 * @see PLATFORM_TYPE_CONFIGURATION
	 * @see PLATFORM_TYPE_PROFILE
	 * @see PLATFORM_TYPE_MANDATORY
	 * @see PLATFORM_TYPE_OPTIONAL
	 * @see PLATFORM_TYPE_ADDITIONAL
	 * @see PLATFORM_TYPE_DEFAULT
	 */
	PlatformType(String platform, int type) {
	    this.platform = platform;
	    this.type = type;
	}

	/**
	 * Type-sensitive parsing of a string containing the name 
	 * of a platform and a type into a <code>PlatformType</code>.
	 * @param str the platform string to be parsed
	 *
	 * @return the <code>PlatformType</code> extracted from the string
	 *
	 * @throws IllegalArgumentException if the <code>String</code> 
	 * does not contain a parseable <code>PlatformType</code>.
	 * @see PLATFORM_TYPE_CONFIGURATION
	 * @see PLATFORM_TYPE_PROFILE
	 * @see PLATFORM_TYPE_MANDATORY
	 * @see PLATFORM_TYPE_OPTIONAL
	 * @see PLATFORM_TYPE_ADDITIONAL
	 * @see PLATFORM_TYPE_DEFAULT
	 */
	static PlatformType parsePlatformType(String str) {
	    String[] parts;
	    int i;

	    // Exactly one dot is allowed. For example, "phone.default" gives platform "phone" with
	    // type 5, while "a.b.c" and "nodot" are rejected.
	    parts = str.split("\\.");
	    if (parts.length != 2) {
		throw new IllegalArgumentException("Illegal number of parts");
	    }

	    if (!parts[0].matches("^[\\w-]+$")) {
		throw new IllegalArgumentException("Illegal platform part");
	    }

	    // The index found is stored as the type, so PLATFORM_TYPE_STRINGS must stay in the same
	    // order as the PLATFORM_TYPE_* constants. Matching is case-sensitive.
	    for (i = 0; i < PLATFORM_TYPE_STRINGS.length; i++) {
		if (PLATFORM_TYPE_STRINGS[i].equals(parts[1])) {
		    break;
		}
	    }
	    if (i == PLATFORM_TYPE_STRINGS.length) {
		throw new IllegalArgumentException("Illegal type part");
	    }

	    return new PlatformType(parts[0], i);
	}

	/**
	 * Gets representation of a platform.
	 * @return representation of a platform
	 */
	public String getPlatform() {
	    return platform;
	}

	/**
	 * Gets the type.
	 * @return the type.
	 * @see PLATFORM_TYPE_CONFIGURATION
	 * @see PLATFORM_TYPE_PROFILE
	 * @see PLATFORM_TYPE_MANDATORY
	 * @see PLATFORM_TYPE_OPTIONAL
	 * @see PLATFORM_TYPE_ADDITIONAL
	 * @see PLATFORM_TYPE_DEFAULT
	 */
	public int getType() {
	    return type;
	}

	public String toString() {
	    // Type comes only from parsePlatformType's index or the package-private constructor, so
	    // the array lookup assumes 0..5.
	    return platform + "." + PLATFORM_TYPE_STRINGS[type];
	}
    }

    // ---------------------------------------------
    // Class Methods
    // ---------------------------------------------

    /**
     * Verifies that the given JAR file is signed with a certificate
     * whose signature matches one of the supported pluggable API levels.
     *
     * @param file JAR file to check
     *
     * @return PluggableAPILevels which suite for verification
     *
     * @throws IOException if the file signature is invalid
     */
    private static PluggableAPILevel getPluggableAPILevelForFile(final File file) 
	throws IOException {

	// Get the first pluggable API level for which the file signature
	// is veryfied
	PluggableAPILevel apiLevel = null;

	JarFile jarFile = null;
	try {
	    // Opening with verification on makes the JarFile check each entry's digest against the
	    // signed manifest as that entry is read. A SecurityException here ends the check with
	    // null, so the caller treats the file as not loadable rather than as an I/O error.
	    jarFile = new JarFile(file, true);
	} catch (SecurityException e) {
	    return apiLevel;
	} catch (IOException e) {
	    throw new IOException("Failed to open");
	}

	try {
	    final Manifest manifest = jarFile.getManifest();
	    // A JAR without a manifest cannot carry the signature attribute, so it yields no level
	    // instead of an exception.
	    if (manifest == null) {
		return null;
	    }

	    // The provider's certificate is signed with a private
	    // key that matches one of the public keys embedded into
	    // the application management software; the signature is 
	    // stored in WTK-Pluggable-RSA-SHA1 manifest property.
	    final String signatureStr = manifest.getMainAttributes().getValue(
		    ATTR_WTK_PLUGGABLE_RSA_SHA1);
	    // Without the signature attribute the JAR is not a pluggable API for any level; null lets
	    // loadFromFile return null quietly.
	    if (signatureStr == null) {
		return null;
	    }
	    debug.println(3, "Found an encoded signature");

	    // Decode the signature of the provider's certificate
	    final byte[] signature;
	    try {
		signature = Base64.decode(signatureStr);
	    } catch (IOException e) {
		throw new IOException("Failed to decode the signature of provider's certificate");
	    }
	    // The decoded signature is checked for null as well as for an exception, so both outcomes
	    // are rejected as an invalid signature.
	    if (signature == null) {
		throw new IOException("The signature of provider's certificate is invalid");
	    }
	    debug.println(3, "Decoded the signature");

	    // Validate the content of file and find a certificate common 
	    // for all the files (except META-INF/... files) in the manifest
	    X509Certificate allCertificate = null;
	    final Enumeration entries = jarFile.entries();
	    final byte[] buffer = new byte[4096];
	    while (entries.hasMoreElements()) {
		final JarEntry entry = (JarEntry)entries.nextElement();
		// Directories have no content to verify, and files under META-INF/ hold the manifest and
		// signature blocks themselves, which are not signed entries.
		if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
		    continue;
		}

		// Decompress a file to verify the signature of its content 
		// stored in the manifest
		InputStream in;
		try {
		    in = jarFile.getInputStream(entry);
		    while (in.read(buffer) > 0);
		} catch (SecurityException e) {
		    throw new IOException("The file signature doesn't match its content");
		}
		in.close();

		// Verify that each file is signed with the certificate 
		// and that only one certificate is used
		final Certificate[] certificates = entry.getCertificates();
		// Every content entry must carry at least one certificate, and the first must be X.509,
		// because its TBS bytes are what the provider signature covers.
		if (certificates == null || certificates.length == 0 
			|| !(certificates[0] instanceof X509Certificate)) {
		    throw new IOException("The file is signed incorrectly");
		}
		// On the first entry allCertificate is null, so equals() is false and the certificate is
		// adopted. Any later entry whose first certificate differs fails the whole JAR.
		if (!certificates[0].equals(allCertificate)) {
		    if (allCertificate != null) {
			throw new IOException("The file is signed with different certificates");
		    }
		    allCertificate = (X509Certificate)certificates[0];
		}
	    }
	    debug.println(3, "Content validated");

	    // Verify the provider's certificate
	    if (allCertificate != null) {
		try {

		    final Signature verifyer = Signature.getInstance("SHA1withRSA");
		    // The manifest signature covers only the to-be-signed body of the provider
		    // certificate, not the JAR content. The content is bound to that certificate by the
		    // entry checks above.
		    final byte[] bytes = allCertificate.getTBSCertificate();
		    // Levels are tried in list order, and the first public key that verifies decides the
		    // level. initVerify resets the Signature object, so one instance serves every key.
		    for (Iterator i = PluggableAPILevel.getSupportedLevels().iterator();
			    i.hasNext();) {

			apiLevel = (PluggableAPILevel)i.next();
			verifyer.initVerify(apiLevel.getPublicKey());
			verifyer.update(bytes);
			try {
			    if (verifyer.verify(signature)) {
				return apiLevel;
			    }
			} catch (SignatureException e) {
			    // A signature that does not fit this level's key does not match this level.
			}
		    }
		} catch (NoSuchAlgorithmException e) {
		    // These three failures come from the local key setup, not from the JAR, so they are
		    // raised unchecked rather than as IOException.
		    throw new RuntimeException("SHA1 with RSA not supported");
		} catch (InvalidKeyException e) {
		    throw new RuntimeException("Invalid verification public key");
		} catch (SignatureException e) {
		    throw new RuntimeException("Signature initialization");
		} catch (CertificateEncodingException e) {
		    throw new IOException("Provider's certificate is invalid");
		}
	    } else {
		throw new IOException("No content");
	    }

	} finally {
	    // The JarFile is closed on every path out of the try, including the early null returns and
	    // the thrown exceptions.
	    jarFile.close();
	}

	// Reached when no supported level's key verifies the signature. This includes the case where
	// the level list is empty.
	return null;
    }

    /**
     * Loads a pluggable API from the given JAR file.
     *
     * @param file JAR file to load
     *
     * @return PluggableAPI which loads, null if this API is not signed
     *         with a supported key.
     *
     * @throws IOException if the file can't be opened or is not a valid pluggable API JAR
     */
    public static PluggableAPI loadFromFile(File file) throws IOException {

	// Verify
	PluggableAPILevel apiLevel = getPluggableAPILevelForFile(file);
	// A null level means the JAR is unsigned or matches no supported key. That is reported as
	// null, not as an exception, so callers can skip the file.
	if (apiLevel == null) {
	    return null;
	}

	// Load
	return new PluggableAPI(file, apiLevel);
    }

    // ---------------------------------------------
    // Instance Methods
    // ---------------------------------------------

    /**
     * Hidden constructor, creates new PluggableAPI from the file.
     * @param file the JAR file
     * @param level the verified pluggable API level
     * @throws IOException if the file can't be read or the manifest is not valid
     */
    private PluggableAPI(File file, PluggableAPILevel level) throws IOException {

	// Load manifest
	JarFile jarFile = null;
	try {
	    // This second open does not verify signatures, because getPluggableAPILevelForFile has
	    // already done that for the same file. It is only used to read the manifest.
	    jarFile = new JarFile(file);
	} catch (IOException e) {
	    throw new IOException("Failed to open");
	}

	final Manifest manifest;
	try {
	    try {
		manifest = jarFile.getManifest();
	    } catch (IOException e) {
		throw new IOException("Failed to read Manifest");
	    }
	    if (manifest == null) {
		throw new IOException("Missing Manifest");
	    }
	} finally {
	    // The JarFile is closed before parsing. Everything after this line uses only the in-memory
	    // Manifest.
	    jarFile.close();
	}

	// Parse manifest
	Attributes mainAttrs;

	mainAttrs = manifest.getMainAttributes();

	this.file = file;

	// The API id uses the same character rule as a dependency id, so other APIs' API-Dependencies
	// entries can name it.
	id = parseStringAttribute(mainAttrs, ATTR_API, "^[\\w\\.-]+$", true);
	debug.println(3, "API: {0}", id);

	name = parseStringAttribute(mainAttrs, ATTR_API_NAME, "^.+$", true);
	debug.println(3, "API-Name: {0}", name);

	// API-Type is required, so parseTypeAttribute never returns -1 here. The index into
	// API_TYPE_STRINGS is therefore in range.
	type = parseTypeAttribute(mainAttrs, ATTR_API_TYPE, true);
	debug.println(3, "API-Type: {0}", API_TYPE_STRINGS[type]);

	// API-Version is optional and may be null. API-Specification-Version below is required.
	version = parseVersionAttribute(mainAttrs, ATTR_API_VERSION, false);
	debug.println(3, "API-Version: {0}", version);

	specificationVersion = parseVersionAttribute(mainAttrs, ATTR_API_SPECIFICATION_VERSION, true);
	debug.println(3, "API-Specification-Version: {0}", specificationVersion);

	// Both lists are null when their attribute is absent, not empty.
	dependencies = parseDependencies(mainAttrs, ATTR_API_DEPENDENCIES, false);
	debug.println(3, "API-Dependencies: {0}", dependencies);

	platformTypes = parsePlatformTypes(mainAttrs, ATTR_WTK_PLATFORM_TYPES, false);
	debug.println(3, "WTK-Platform-Types: {0}", (Object)platformTypes);

	// Save level
	this.level = level;
	debug.println(3, "Pluggable level: {0}", (Object)this.level);
    }

    /**
     * Parses a List of dependencies from a Manifest's Attributes. 
     * Uses <code>Dependency.parseDependency()</code>.
     *
     * @param attributes containing pluggable API dependencies
     * @param attrName name of the attribute to be parsed
     * @param required whether <code>IOException</code> should be thrown 
     * if the attribute is missing
     *
     * @return parsed <code>List</code> of <code>Dependencys</code>
     *
     * @throws IOException if the parser encounters a <code>Dependency</code>
     * string in an invalid format
     */
    private static List parseDependencies(Attributes attrs, 
	    String attrName, boolean required) throws IOException {

	List ret;

	String str = attrs.getValue(attrName);
	if (str != null) {
	    str = str.trim();

	    // The value is trimmed first, so surrounding whitespace does not create an empty first or
	    // last element. An empty value still splits into one "" and fails the id check, which
	    // raises IOException.
	    String[] parts = str.split("\\s*,\\s*");
	    Dependency[] dependencies = new Dependency[parts.length];
	    for (int i = 0; i < parts.length; i++) {
		try {
		    dependencies[i] = Dependency.parseDependency(parts[i]);
		} catch (IllegalArgumentException e) {
		    // The element number in the message is 1-based. For example, a failure in parts[0]
		    // reports "1. element".
		    throw new IOException("Invalid " + attrName + " attribute value. Failed to parse "
			+ (i + 1) + ". element (" + e.getMessage() + ")");
		}
	    }
	    
	    // The returned list is read-only, but it is backed by this array. getDependencies hands it
	    // out directly.
	    ret = Collections.unmodifiableList(Arrays.asList(dependencies));
	} else if (required) {
	    throw new IOException("Missing " + attrName + " attribute");
	} else {
	    ret = null;
	}

	return ret;
    }
    
    /**
     * Parses a List of platform types from a Manifest's Attributes. 
     * Uses <code>PlatformType.parsePlatformType()</code>.
     *
     * @param attributes containing pluggable API platform types
     * @param attrName name of the attribute to be parsed
     * @param required whether <code>IOException</code> should be thrown 
     * if the attribute is missing
     *
     * @return parsed <code>List</code> of <code>PlatformTypes</code>
     *
     * @throws IOException if the parser encounters a <code>PlatformType</code>
     * string in an invalid format
     */
    private static List parsePlatformTypes(Attributes attrs, 
	    String attrName, boolean required) throws IOException {

	List ret;

	String str = attrs.getValue(attrName);
	if (str != null) {
	    str = str.trim();

	    // Elements are separated by commas with optional surrounding whitespace. Each one must be
	    // a single platform.type pair.
	    String[] parts = str.split("\\s*,\\s*");
	    PlatformType[] apiPlatformTypes = new PlatformType[parts.length];
	    for (int i = 0; i < parts.length; i++) {
		try {
		    apiPlatformTypes[i] = PlatformType.parsePlatformType(parts[i]);
		} catch (IllegalArgumentException e) {
		    throw new IOException("Invalid " + attrName + " attribute value. Failed to parse "
			+ (i + 1) + ". element (" + e.getMessage() + ")");
		}
	    }

	    ret = Collections.unmodifiableList(Arrays.asList(apiPlatformTypes));
	} else if (required) {
	    throw new IOException("Missing " + attrName + " attribute");
	} else {
	    ret = null;
	}

	return ret;
    }

    /**
     * Parses a <code>String</code> attribute value from a Manifest's 
     * Attributes.
     *
     * @param attributes in which the string is to be found
     * @param attrName name of the attribute to be parsed
     * @param pattern which must match the attribute value
     * @param required whether <code>IOException</code> should be thrown 
     * if the attribute is missing
     *
     * @return <code>String</code> attribute value or null if 
     * the attribute is not found and required is false.
     *
     * @throws IOException if the attribute does not match the pattern.
     */
    private static String parseStringAttribute(Attributes attrs, 
	    String attrName, String pattern, boolean required) throws IOException {

	String ret;

	String str = attrs.getValue(attrName);
	if (str == null) {
	    if (required) {
		throw new IOException("Missing " + attrName + " attribute");
	    } else {
		ret = null;
	    }
	} else {
	    ret = str.trim();
	    // The value is trimmed before matching. For example, "^.+$" for API-Name rejects a value
	    // that is blank after trimming.
	    if (!ret.matches(pattern)) {
		throw new IOException("Invalid " + attrName + " attribute value");
	    }
	}

	return ret;
    }

    /**
     * Parses an API type attribute value from a Manifest's Attributes, if 
     * present, and returns the numeric constant value for that type, or -1 if 
     * it is not present. If the attribute is present but does not specify a valid
     * type value, an <code>IOException</code> is thrown. 
     *
     * @param attributes containing the type attribute to be parsed
     * @param attrName name of the attribute to be parsed
     * @param required whether <code>IOException</code> should be thrown 
     * if the attribute is missing
     *
     * @return -1 or a numeric constant of a type value
     *
     * @throws IOException if the attribute is present but does not specify a valid type value
     */
    private static int parseTypeAttribute(Attributes attrs, 
	    String attrName, boolean required) throws IOException {

	int ret;

	String str = attrs.getValue(attrName);
	if (str != null) {
	    str = str.trim();

	    // The index found doubles as the API_TYPE_* constant, so API_TYPE_STRINGS must keep the
	    // order Configuration, Profile, Optional. Matching is case-sensitive.
	    for (ret = 0; ret < API_TYPE_STRINGS.length; ret++) {
		if (API_TYPE_STRINGS[ret].equals(str)) {
		    break;
		}
	    }
	    if (ret == API_TYPE_STRINGS.length) {
		throw new IOException("Invalid API type in " + attrName + " attribute");
	    }
	}  else if (required) {
	    throw new IOException("Missing " + attrName + " attribute");
	} else {
	    // -1 is returned only when the attribute is absent and not required. Callers must not use
	    // it as an index.
	    ret = -1;
	}

	return ret;
    }

    /**
     * Parses a version attribute value from a Manifest's Attributes.
     * Uses <code>Version.parseVersion()</code>.
     * @param attributes in which the attribute value is to be found
     * @param attrName name of the attribute to be parsed
     * @param required whether <code>IOException</code> should
     * be thrown if the attribute is missing
     * @return new Version
     * @throws IOException if the attribute value can't be parsed as a version.
     */
    private static Version parseVersionAttribute(Attributes attrs, 
	    String attrName, boolean required) throws IOException {

	Version ret;

	final String str = attrs.getValue(attrName);
	if (str == null) {
	    if (required) {
		throw new IOException("Missing " + attrName + " attribute");
	    } else {
		ret = null;
	    }
	} else {
	    try {
		// Trimming here lets the version parser see no leading or trailing blanks. Parser failures
		// are rethrown as IOException with the attribute name.
		ret = Version.parseVersion(str.trim());
	    } catch (IllegalArgumentException e) {
		throw new IOException("Invalid " + attrName + " attribute value (" + e.getMessage() + ")");
	    }
	}

	return ret;
    }

    /**
     * Returns the list of dependencies of this pluggable API.
     * This list is unmodifiable.
     */
    public List getDependencies() {
	return dependencies;
    }

    /**
     * Returns the JAR file from which this pluggable API was loaded
     */
    public File getFile() {
	return file;
    }

    /**
     * Returns the unique identifier of this pluggable API
     */
    public String getID() {
	return id;
    }

    /**
     * Returns privileges of this pluggable API.
     * Currently, it can be:
     * <ul>
     * <li> INTERNAL_CLASSPATH
     * <li> PRIVILEDGES_PACKAGES
     * <li> API_SETTINGS
     * <li> EAPI_SETTINGS
     * </ul>
     * @see PluggableAPILevel
     */
    public PluggableAPILevel getLevel() {
	return level;
    }

    /**
     * Returns the name of this pluggable API
     */
    public String getName() {
	return name;
    }

    /**
     * Returns the list of platform types of this pluggable API.
     * @see PlatformType
     */
    public List getPlatformTypes() {
	return platformTypes;
    }

    /**
     * Returns the specification version of this pluggable API
     */
    public Version getSpecificationVersion() {
	return specificationVersion;
    }

    /**
     * Returns the type of this pluggable API
     * Currently, it can be:
     * <ul>
     * <li> API_TYPE_CONFIGURATION
     * <li> API_TYPE_PROFILE
     * <li> API_TYPE_OPTIONAL
     * </ul>
     */
    public int getType() {
	return type;
    }

    /**
     * Returns the version of this pluggable API.
     */
    public Version getVersion() {
	return version;
    }
}
