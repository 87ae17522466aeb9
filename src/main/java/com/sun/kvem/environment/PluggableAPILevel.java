package com.sun.kvem.environment;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Pluggable API Levels 
 */
public final class PluggableAPILevel {

    /** Public RSA keys (X.509 encoded) */
    private static final byte[][] PUBLIC_KEYS = {
        { /* RSA public key placeholder */ },
        { /* RSA public key placeholder */ }
     };

    /** Flags for pluggable API levels */
    private static final int[] LEVEL_FLAGS = {
	PluggableAPILevel.FLAG_INTERNAL_CLASSPATH | PluggableAPILevel.FLAG_PRIVILEGED_PACKAGES | PluggableAPILevel.FLAG_API_SETTINGS,
	PluggableAPILevel.FLAG_INTERNAL_CLASSPATH | PluggableAPILevel.FLAG_PRIVILEGED_PACKAGES | PluggableAPILevel.FLAG_EAPI_SETTINGS
    };

    /** Pluggable API levels that are supported */
    private static final List apiLevels;

    /** Pluggable API level public key */
    private PublicKey publicKey;

    /** Pluggable API privileges */
    private int flags;


    /** Pluggable API level privilege flag */
    public static final int FLAG_INTERNAL_CLASSPATH = 0x00000001;

    public static final int FLAG_PRIVILEGED_PACKAGES = 0x00000002;

    public static final int FLAG_API_SETTINGS = 0x00000004;

    public static final int FLAG_EAPI_SETTINGS = 0x00000008;


    /**
     * Hidden constructor
     */
    private PluggableAPILevel(PublicKey publicKey, int flags) {
	this.publicKey = publicKey;
	this.flags = flags;
    }

    /**
     * Gets a list of supported Pluggable API levels.
     * <code>PluggableAPIs</code> are loaded and verified only 
     * for these levels.
     */
    public static List getSupportedLevels() {
	return apiLevels;
    }

    /**
     * Gets pluggable API level flags.
     */
    public int getFlags() {
	return flags;
    }

    /**
     * Gets public key of the pluggable API level.
     */
    public PublicKey getPublicKey() {
	return publicKey;
    }

    /**
     * Creates a list of supported levels.
     */
    static {
	// PUBLIC_KEYS and LEVEL_FLAGS are parallel arrays. Entry i's key grants flags i, so both
	// arrays need the same length and order.
	PluggableAPILevel[] levels = new PluggableAPILevel[PUBLIC_KEYS.length];
	try {
	    KeyFactory factory = KeyFactory.getInstance("RSA");
	    // Level order here is the order in which getPluggableAPILevelForFile tries keys, and the
	    // first match wins.
	    for (int i = 0; i < PUBLIC_KEYS.length; i++) {
		levels[i] = new PluggableAPILevel(
			factory.generatePublic(new X509EncodedKeySpec(PUBLIC_KEYS[i])), 
			LEVEL_FLAGS[i]);
	    }
	} catch (GeneralSecurityException e) {
	    // If any key fails to decode, every level is dropped, not just that one.
	    System.err.println("Failed to initialize public keys for pluggable APIs verification");
	    System.out.println("Pluggable API support disabled");
	    levels = null;
	}
	// An empty list makes every JAR fail verification, so no pluggable API loads. The list is
	// never null.
	apiLevels = levels == null ? Collections.EMPTY_LIST : 
	    Collections.unmodifiableList(Arrays.asList(levels));
    }


    public String toString() {
	StringBuffer ret;

	ret = new StringBuffer();
	if ((flags & FLAG_INTERNAL_CLASSPATH) != 0) {
	    ret.append("INTERNAL_CLASSPATH ");
	}
	if ((flags & FLAG_PRIVILEGED_PACKAGES) != 0) {
	    ret.append("PRIVILEDGES_PACKAGES ");
	}
	if ((flags & FLAG_API_SETTINGS) != 0) {
	    ret.append("API_SETTINGS ");
	}
	if ((flags & FLAG_EAPI_SETTINGS) != 0) {
	    ret.append("EAPI_SETTINGS ");
	}

	// The trailing space is cut off. For example, flags 0x5 give "INTERNAL_CLASSPATH
	// API_SETTINGS", and 0 gives an empty string.
	return ret.length() > 0 ? ret.substring(0, ret.length() - 1) : ret.toString();
    }
}
