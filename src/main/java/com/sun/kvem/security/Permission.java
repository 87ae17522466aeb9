package com.sun.kvem.security;

import java.util.Vector;

/**
 * A permission of a security domain: an API or an alias for a group of APIs.
 */
public interface Permission {

    /**
     * Returns the API objects this permission stands for.
     */
    Vector getAPIs();
}
