package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A representation for a security domain. This class stores and manipulates the Permission
 * objects that are associated with this security domain.
 * 
 * 
 */
public class Domain {

    static Class domainClass;

    private static Debug debug = Debug.create(domainClass == null ? (domainClass = loadClass("com.sun.kvem.security.Domain")) : domainClass);

    /**
     * The Hashtable used to store the Permissions objects. It maps the
     * permission type to a vector of permission objects.
     */
    private Hashtable permissions = new Hashtable();

    /**
     * The name of this Domain.
     */
    private String name;

   /**
	* Creates a new domain with the specified name.
	* 
	*/
	public Domain(String name) {
		this.name = name;
	}

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

	/**
	 * Retrieve the vector of Permission objects of the specific type
	 * specified by perm. If a vector of permission objects for the
	 * specified type does not exist, a vector is first created and then returned.
	 */
	private Vector getPerm(String perm) {
		// Creates the vector on first use, so add() never needs to check for a missing permission
		// type.
		Vector v = (Vector) permissions.get(perm);
		if (v == null) {
			v = new Vector();
			permissions.put(perm, v);
		}
		return v;
	}

	/**
	* Add a new permission to this Domain object. The method will create a new
	* Vector if there are no other permissions of this type that have been added yet.
	* 
	* @param key the type of permission
	*/
	public void add(String key, Permission permission) {
		getPerm(key).add(permission);
	}
	
	 /**
	  * Get the individual API signatures that correspond with this Domain,
	  * collected from the permissions of every type.
	  * 
	  * @see API#getAPIs()
	  * @see Permission#getAPIs()
	  * 
	  * @return Vector  of API objects in this Domain.
	  */
	public Vector getAPIs() {
		// Permission vectors are read in Hashtable order, so the order of the returned APIs is not
		// fixed across types.
		debug.println(3, "Domain: {0} - {1}", name, permissions);
		Vector v = new Vector();
		Enumeration enu1 = permissions.elements();
		while (enu1.hasMoreElements()) {
			Enumeration enu2 = ((Vector) enu1.nextElement()).elements();
			while (enu2.hasMoreElements()) {
				Permission elem = (Permission) enu2.nextElement();
				// Each permission expands into its APIs; the same API reached through two
				// permissions shows up twice.
				v.addAll(elem.getAPIs());
			}
		}
		return v;
	}

	public String toString() {
        return name;
    }
}
