/*
 * Contract for checking a named value and for describing a given value.
 */
package com.sun.kvem.environment;

public interface Validator {
	public boolean isValidEntry(String name, String value);
	public String getDescription(String value);
}
