/*
 * Finds the tracing options from the public setTrace methods of ProfileConfiguration, records
 * which ones are switched on, and later applies them to a configuration. The constructor builds
 * two parallel sorted arrays of option names, one keeping the method-name case and one lowercased.
 * setTrace and setFromProperties change the selected set by lowercase name, and
 * setTraceConfiguration turns each selected name back into a setter call.
 */
package com.sun.kvem.environment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TracingOptions {
    private final static String methodPrefix = "setTrace";

    private static final Debug debug = Debug.create(TracingOptions.class);

    private Set/*<String>*/ selectedOptions = new TreeSet();
    /**
     * Option names as they appear after the setTrace prefix, sorted; index i here and index i in
     * smallOptionList name the same option.
     */
    private final String[] optionList;
    private final String[] smallOptionList;

    public TracingOptions() {
        Method[] methods = ProfileConfiguration.class.getMethods();
        List/*<String>*/ list = new ArrayList();
        int len = methodPrefix.length();
        for (int i = 0; i < methods.length; i++) {
            String m = methods[i].getName();
            if (m.startsWith(methodPrefix)) {
                list.add(m.substring(len));
            }
        }
        Collections.sort(list);
        debug.println(2, "Available tracing options are: {0}", list);
        int size = list.size();
        optionList = (String[])list.toArray(new String[size]);
        smallOptionList = (String[])list.toArray(new String[size]);

        // now create lower case options
        for (int i = 0; i < smallOptionList.length; i++) {
            smallOptionList[i] = smallOptionList[i].toLowerCase();
        }
    }

    /**
     * Puts an underscore before each uppercase letter and uppercases the rest, then returns
     * ProfileConfiguration's public static String field of that name; for example "FooBar" becomes
     * TRACE_FOO_BAR.
     */
    private String getPropertyKey(String option) {
        // e.g. "FooBar" becomes "TRACE_FOO_BAR"
        StringBuffer buf = new StringBuffer("TRACE");
        int len = option.length();
        for (int i=0; i<len; i++) {
            char c = option.charAt(i);
            if (Character.isUpperCase(c)) {
                buf.append('_');
                buf.append(c);
            } else
                buf.append(Character.toUpperCase(c));
        }
        String key = buf.toString();
        try {
            Field field = ProfileConfiguration.class.getField(key);
            return (String) field.get(null);
        } catch (Exception e) {
            debug.exception(1, e);
            // A missing field or a field that is not a String ends the call with an error rather
            // than skipping the option.
            throw new ClassFormatError("ProfileConfiguration should contain a String field "+key);
        }
    }

    public String[] getTraceOptions() throws CloneNotSupportedException {
        return smallOptionList.clone();
    }

    public void setFromProperties(PropertiesFile pf) {
        for (int i = 0; i < optionList.length; i++) {
            String key = getPropertyKey(optionList[i]);
            // Only a value equal to true, ignoring case, turns the option on; any other value,
            // including null, turns it off.
            boolean val = "true".equalsIgnoreCase(pf.getProperty(key));
            setTrace(smallOptionList[i], val);
        }
    }

    public void setTrace(String option, boolean toSet) {
        // Names must be lowercase to be found, since only the lowercased array is searched.
        if (Arrays.binarySearch(smallOptionList, option) < 0) {
            debug.println(1, "{0} is not in {1}", option, smallOptionList);
            throw new IllegalArgumentException("'"+option+"' is not a valid tracing option");
        }

        if (toSet) {
            debug.println(1, "{0} := true", option);
            selectedOptions.add(option);
        } else {
            debug.println(1, "{0} := false", option);
            selectedOptions.remove(option);
        }
    }

    public void setTraceConfiguration(ProfileConfiguration config) {
        Class configClass = config.getClass();
        Class[] signature = { Boolean.TYPE };
        Object[] params = { Boolean.TRUE};
        for (int i = 0; i < smallOptionList.length; i++) {
            // Only selected options are applied, always with true; setters of unselected options
            // are not called.
            if (selectedOptions.contains(smallOptionList[i])) {
                String name = methodPrefix + optionList[i];
                try {
                    Method m = configClass.getMethod(name, signature);
                    m.invoke(config, params);
                } catch (Exception e) {
                    debug.exception(1, e);
                    // A failing setter is reported, and the loop goes on with the next option.
                    System.err.println("Cannot set tracing option '"+smallOptionList[i]+"'");
                }
            }
        }
    }

}
