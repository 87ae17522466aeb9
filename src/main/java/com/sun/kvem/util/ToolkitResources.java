/*
 * Loads the toolkit's localized text bundle once and hands out its strings. getString returns them
 * raw, and the format overloads fill them in with MessageFormat. getBundle picks the locale from
 * the wtk.locale resource property, else the JVM default, and caches the bundle in a static field
 * that the other methods read through it. All format variants end in format(key, Object[]), and
 * the bundle is searched with a class loader over ToolkitDirs.LIB.
 */
package com.sun.kvem.util;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.Resources;
import com.sun.kvem.environment.ToolkitDirs;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ToolkitResources {

    /**
     * Cached bundle. It stays null until a load succeeds, so a failed load is retried on the next
     * call to getBundle.
     */
    private static ResourceBundle bundle;

    static Class toolkitResourcesClass;

    /**
     * Debug channel for this class; the Class object is looked up by name once and cached in
     * toolkitResourcesClass.
     */
    private static final Debug debug = Debug.create((toolkitResourcesClass == null) ? (toolkitResourcesClass = loadClass("com.sun.kvem.util.ToolkitResources")) : toolkitResourcesClass);

    private static final String[] nullaryArray = new String[0];

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    public static String format(final String key) {
        return format(key, ToolkitResources.nullaryArray);
    }

    public static String format(final String key, final int n) {
        // The number is passed as a String so MessageFormat prints it as-is; as an Integer it
        // would be grouped by locale, e.g. 1234 as "1,234".
        return format(key, new String[] { String.valueOf(n) });
    }

    public static String format(final String key, final Object o) {
        return format(key, new Object[] { o });
    }

    public static String format(final String key, final Object[] args) {
        // A missing key throws MissingResourceException to the caller here; only getString catches
        // it.
        String text = getBundle().getString(key);
        try {
            text = MessageFormat.format(text, args);
        }
        catch (Exception ex) {
            // On a bad pattern or bad arguments the warning is logged and the unformatted text is
            // returned.
            Debug.warning(new StringBuffer().append("Couldn't format resource ").append(key).toString());
            ToolkitResources.debug.println(1, "text = {0}, args = {1}", text, args);
        }
        return text;
    }

    public static synchronized ResourceBundle getBundle() {
        if (ToolkitResources.bundle == null) {
            Locale toolkitLocale;
            final Locale locale = toolkitLocale = Locale.getDefault();
            final Resources resources = Resources.getResources();
            String s = resources.getProperty("wtk.locale");
            if (s != null) {
                ToolkitResources.debug.println(2, "wtk.locale = {0}", s);
                // The value is split on '-' as language-country-variant, e.g. "pt-BR" gives
                // Locale("pt", "BR").
                final StringTokenizer stringTokenizer = new StringTokenizer(s, "-");
                s = stringTokenizer.nextToken();
                if (!"en".equals(s)) {
                    if (!stringTokenizer.hasMoreTokens()) {
                        toolkitLocale = new Locale(s);
                    }
                    else {
                        final String country = stringTokenizer.nextToken();
                        if (!stringTokenizer.hasMoreTokens()) {
                            toolkitLocale = new Locale(s, country);
                        }
                        else {
                            final String variant = stringTokenizer.nextToken();
                            toolkitLocale = new Locale(s, country, variant);
                        }
                    }
                }
                else {
                    // For English the JVM default becomes en_US, so ResourceBundle's fallback goes
                    // en_US, en, then the base bundle instead of passing through the system
                    // locale; any country or variant in the property is ignored.
                    Locale.setDefault(new Locale("en", "US"));
                    toolkitLocale = Locale.getDefault();
                }
            }
            ToolkitResources.debug.println(1, "Toolkit locale is {0}", toolkitLocale);
            final ClassLoader classLoader = PathUtils.createClassLoader(new String[] { ToolkitDirs.LIB });
            try {
                ToolkitResources.bundle = ResourceBundle.getBundle("I18N", toolkitLocale, classLoader);
                // Restores the default locale saved before the en_US switch once the bundle has
                // loaded.
                Locale.setDefault(locale);
            }
            catch (MissingResourceException ex) {
                Debug.warning("Toolbar resources not found");
            }
        }
        return ToolkitResources.bundle;
    }

    public static String getString(final String str) {
        try {
            final ResourceBundle resourceBundle = getBundle();
            if (resourceBundle == null) {
                return str;
            }
            return resourceBundle.getString(str);
        }
        catch (MissingResourceException ex) {
            Debug.warning(new StringBuffer().append("Couldn't find text for resource ").append(str).toString());
            return str;
        }
    }
}
