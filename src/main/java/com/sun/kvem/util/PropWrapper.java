package com.sun.kvem.util;

import java.util.Enumeration;
import java.util.Properties;

/**************************************************************************
 * PropWrapper - a wrapper and convertor to
 * the standard <code>java.util.Properties<code> object.
 *
 * This is *not* thread safe.
 *
 * This class prepends the name of the enclosing class
 * to all the properties. This lessens the chance for collision.
 *
 * Example:
 * Given the classname "com.example.app" and this code:
 * <pre>
 *   PropWrapper pw = new PropWrapper( props, getClass() );
 *   pw.getStr("Name");
 * </pre>
 * The property we want is "com.example.app.Name". This works even if
 * com.example is renamed. Hurray for refactoring
 *
 *************************************************************************/

public class PropWrapper {
    protected Properties props;
    protected String prefix;

    /**************************************************************************
     * Store the properties. Will be prepended to all the keys.
     *
     * @param theProps - the properties
     * @param klass - the class name
     *************************************************************************/
    public PropWrapper(Properties theProps, Class klass) {
        props = theProps;
        // With klass com.x.Foo, the key "Name" is looked up as "com.x.Foo.Name".
        prefix = klass.getName() + ".";
    }

    /**************************************************************************
     * Store the properties. Will be prepended to all the keys.
     *
     * @param theProps - the properties
     * @param klass - the class name
     * @param theName - to be prepended betwen class and property name
     *************************************************************************/
    public PropWrapper(Properties theProps, Class klass, String theName) {
        props = theProps;
        // With klass com.x.Foo and theName "ui", the key "Name" becomes "com.x.Foo.ui.Name".
        prefix = klass.getName() + "." + theName + ".";
    }

    /**************************************************************************
     * Store the properties. Will be prepended to all the keys.
     *
     * @param theProps - the properties
     * @param thePrefix - the prefix name that is prepended to all property names
     *************************************************************************/
    public PropWrapper(Properties theProps, String thePrefix) {
        props = theProps;
        // The prefix is used as given, with no dot added, so callers must include any separator
        // themselves.
        prefix = thePrefix;
    }

    /**************************************************************************
     * Get a boolean parameter.
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @return - the bool.
     * @exception - PropertyDoesntExist - the parameter is not set.
     *************************************************************************/
    public boolean getBool(String pName) throws PropertyDoesntExist {
        // Any value other than "true" (case ignored), including "yes" or "1", reads as false.
        String tmp = props.getProperty(prefix + pName);
        if (tmp == null)
            throw new PropertyDoesntExist(prefix + pName);
        else
            return tmp.equalsIgnoreCase("true");
    }

    /**************************************************************************
     * Get a boolean parameter.
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @param def - the default
     * @return - the bool.
     *************************************************************************/
    public boolean getBool(String pName, boolean theDef) {
        // The default applies only when the key is absent. A value that is present but not "true"
        // still gives false.
        String tmp = props.getProperty(prefix + pName);
        if (tmp == null)
            return theDef;
        else
            return tmp.equalsIgnoreCase("true");
    }

    /**************************************************************************
     * Get an int parameter.
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @return - the int from the String.
     * @exception - RuntimeException - the parameter is not valid.
     * @exception - PropertyDoesntExist - the parameter is not set.
     *************************************************************************/
    public int getInt(String pName) throws PropertyDoesntExist {
        int retVal = 0;
        try {
            String tmp = props.getProperty(prefix + pName);
            if (tmp == null)
                throw new PropertyDoesntExist(prefix + pName);
            else
                retVal = Integer.parseInt(tmp.trim());
        } catch (NumberFormatException e) {
            // A value that is present but malformed is an unchecked error, unlike a missing key,
            // which throws PropertyDoesntExist.
            throw new RuntimeException(
                    "Error parsing int while get property " + prefix + pName);
        }
        return retVal;
    }

    /**************************************************************************
     * Get an int parameter.
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @param def - default value, returned if the parameter is not set
     * @return - the int from the String.
     * @exception - RuntimeException - the parameter is not valid.
     *************************************************************************/
    public int getInt(String pName, int theDef) {
        try {
            String tmp = props.getProperty(prefix + pName);
            if (tmp == null)
                return theDef;
            // The default covers only a missing key. A malformed value still throws rather than
            // falling back to theDef.
            return Integer.parseInt(tmp.trim());

        } catch (NumberFormatException e) {
            throw new RuntimeException(
                    "Error parsing int while geting property " + prefix + pName);
        }
    }

    /**************************************************************************
     * Accessor.
     *
     * @return - the link to the properties. BE CAREFUL what you do to this.
     *************************************************************************/
    public Properties getProps() { return props; }

    /**************************************************************************
     * Get a String parameter
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @return - the string.
     *************************************************************************/
    public String getStr(String pName) {
        // Returns null when the key is not set.
        return props.getProperty(prefix + pName);
    }

    /**************************************************************************
     * Get a String parameter
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @param def - the default string.
     * @return - the string.
     *************************************************************************/
    public String getStr(String pName, String def) {
        return props.getProperty(prefix + pName, def);
    }

    /**************************************************************************
     * Get a list of strings.
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @return - an enum of strings parsed out of a comma separated list.
     * @exception - PropertyDoesntExist - the parameter is not set.
     *************************************************************************/
    public Enumeration getValues(String pName) throws PropertyDoesntExist {
        String tmp = props.getProperty(prefix + pName);
        if (tmp == null)
            throw new PropertyDoesntExist(prefix + pName);
        else
            return new CommaEnum(tmp);
    }

    /**************************************************************************
     * Set a boolean parameter.
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @param bool - value
     *************************************************************************/
    public void setBool(String pName, boolean bool) {
        // Booleans are stored as "true" or "false", which getBool reads back.
        props.setProperty(prefix + pName, bool + "");
    }

    /**************************************************************************
     * Set an int parameter.
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @param int  - value
     *************************************************************************/
    public void setInt(String pName, int i) {
        props.setProperty(prefix + pName, i + "");
    }

    /**************************************************************************
     * Set a String parameter.
     *
     * @param pname - the name of the parameter. This is prepended
     *        with the class name of the object we are working with.
     * @param str - value
     *************************************************************************/
    public void setStr(String pName, String str) {
        props.setProperty(prefix + pName, str);
    }

    //----------------------------------------------------------------------

    /**************************************************************************
     * Enumeration over the strings.
     *************************************************************************/
    private static class CommaEnum implements Enumeration {
        /**********************************************************************
         * The current line.
         *********************************************************************/
        private String line;

        /**********************************************************************
         * Take in the lines and chop it up.
         *
         * @param theLine - the line to parse
         *********************************************************************/
        public CommaEnum(String theLine) { line = theLine.trim(); }
       

        /**********************************************************************
         * See if there are any more elements to this enum.
         *
         * @return - true if yes.
         *********************************************************************/
        public boolean hasMoreElements() { return line.length() > 0; }

        /**********************************************************************
         * Get the next element to the enum.
         *
         * @return - the next string. It will be trimmed.
         *********************************************************************/
        public Object nextElement() { 
            // An empty segment between commas, as in "a,,b", is returned as "" rather than
            // skipped.
            int cindex = line.indexOf(Seperator);

            String ret;

            if (cindex < 0) {
                ret = line.trim();
                line = "";
            }
            else {
                ret = line.substring(0, cindex).trim();
                // A trailing comma ends the enumeration without producing a final empty element.
                if (cindex < line.length() - 1)
                    line = line.substring(cindex + 1).trim();
                else
                    line = "";
            }
            return ret;
        }
        private String Seperator = ",";
    }
}
