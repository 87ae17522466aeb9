package com.sun.kvem.security;

import java.util.Vector;

/**
 * A logical grouping for APIs.  This can be used to define security policies or permissions in a cleaner way. 
 * 
 */
public class Alias implements Permission {

   /**
	* Unqualified name of the group. For example, NETWORKING.  
	*/ 
    private String name;

	/**
	 * A vector of API objects. 
	 */
    private Vector apis = new Vector();

   /**
	*  Create a new Alias with the specified name
	*/
	public Alias(String name) {
		this.name = name;
	}

  /**
	* Add an API signature to this Alias.
	*/
	public void addApi(String sig) {
		// The signature is split into its parts here; adding the same signature twice keeps both
		// entries.
		apis.add(new API(sig));
	}
	
	 /**
	  * Get the individual API signatures that correspond with this permission. For all
	  * types of Permissions except API, this method will expand the permission into multiple
	  * fully qualified APIs with no wildcards.
	  * 
	  * @return Vector  of API objects in this permission.
	  * @see API#getAPIs()
	  */
	public Vector getAPIs() {
		// Returns the live vector, so callers that change it change this Alias as well.
		return apis;
	}

	public String getName() {
		return name;
	}

	/**
	 * The vector is stored as passed, and later addApi calls add to that same vector.
	 */
	public void setApis(Vector vector) {
		apis = vector;
	}

	public void setName(String string) {
		name = string;
	}

}
