package com.sun.kvem.security;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A representation for an API signature. Use this class for all individual API signatures. This
 * includes wildcarded signatures (such as com.sun.*).
 * 
 */
public class API implements Permission {
	/**
	 * A dot separated API signature. For example, to create the signature for the
	 * com.sun.media.* package set the value to be: { "com", "sun", "media", "*" }
	 */
	private String name[];

	public API(String qualifiedName) {
		setName(qualifiedName);
	}

	/**
	 * Get the individual API signatures that correspond with this permission. For all
	 * types of Permissions except API, this method will expand the permission into multiple
	 * fully qualified APIs with no wildcards.
	 * 
	 * @return Vector  of API objects in this permission.
	 */
	public Vector getAPIs() {
		// An API is already a single signature, so the result holds only this object and a new
		// Vector is built on each call.
		Vector v = new Vector();
		v.add(this);
		return v;
	}
	
	public String[] getName() {
		return name;
	}

	/**
	 * Get the fully qualified name of the API, with the parts of the name
	 * separated by dots.
	 */
	public String qualifiedName() {
		// Throws ArrayIndexOutOfBoundsException when the name has no parts, as for "" or ".",
		// because the first part is read before the loop.
		StringBuffer buffer = new StringBuffer(name[0]);
		for (int i = 1; i < name.length; i++) {
			buffer.append(".");
			buffer.append(name[i]);
		}
		return buffer.toString();
	}

	/**
	 * Splits the dot separated signature into its parts.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		// Empty parts are dropped by StringTokenizer, so "com..sun." becomes { "com", "sun" } and
		// qualifiedName() gives back "com.sun".
		StringTokenizer tokenizer = new StringTokenizer(name, ".");
		this.name = new String[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			this.name[i] = tokenizer.nextToken();
			i++;
		}
	}

}
