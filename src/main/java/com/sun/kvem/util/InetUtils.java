/*
 * Checks whether a string is a usable host name, either a dotted IPv4 address or a dotted name.
 * The first dot-separated token picks the rule: if it parses as a number from 0 to 255, exactly
 * four numeric parts are required; otherwise every part must be a name element. Last, strings with
 * a leading dot, a trailing dot or ".." are rejected.
 */
package com.sun.kvem.util;

import java.util.StringTokenizer;

/**************************************************************************
 * InetUtils - internet utils
 *************************************************************************/

public class InetUtils {
    
    /**************************************************************************
     * Do str name valid ?
     *
     * @return - true, if name valid.
     *************************************************************************/
    public static boolean isValidHostName(String str) {
        boolean retval = false;
        if (str != null) {
            // StringTokenizer skips empty tokens, so "1..2.3.4" still yields four tokens here;
            // only the ending check below rejects it.
            StringTokenizer t = new StringTokenizer(str, ".");
            // An empty string, or one made only of dots, has no tokens and returns false.
            if (t.hasMoreTokens()) {
                String token = t.nextToken();
                if (isValidNumberElement(token)) {
                    // IP address expected - check the str again
                    t = new StringTokenizer(str, ".");
                    // The number of tokens must be 4.
                    if (t.countTokens() != 4)
                        return retval;
                    while (t.hasMoreTokens()) {
                        token = t.nextToken();
                        if (!isValidNumberElement(token)) {
                            return retval;
                        }
                    }
                    // OK
                } else {
                    // Name address expected - check the str again
                    t = new StringTokenizer(str, ".");
                    // Each part must pass, so "a.1" fails: "1" holds no letter.
                    while (t.hasMoreTokens()) {
                        token = t.nextToken();
                        if (!isValidNameElement(token)) {
                            return retval;
                        }
                    }
                    // OK
                }
                // check the string ending
                if (str.startsWith(".") || str.endsWith(".") ||
                    (str.indexOf("..") != -1))
                {
                    return retval;
                }
            } else {
                return retval;
            }
        } else {
            return retval;
        }
        retval = true;
        return retval;
    }

    /**************************************************************************
     * Do str correct name IP address element ?
     *
     * @return - true, if ok.
     *************************************************************************/
    private static boolean isValidNameElement(String str) {
        boolean retval = false;
        boolean foundLetter = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Character.isLetter accepts any Unicode letter, not only ASCII.
            if (Character.isLetter(ch))
                foundLetter = true;
            else
                if (Character.isDigit(ch) || ("-_".indexOf(ch) != -1)) {
                }
                else return retval;
        }
        // A part of digits, '-' or '_' alone, such as "12-3", is refused.
        if (!foundLetter)
            return retval;
        retval = true;
        return retval;
    }

    /**************************************************************************
     * Do str correct number IP address element ?
     *
     * @return - true, if ok.
     *************************************************************************/
    private static boolean isValidNumberElement(String str) {
        boolean retval = false;
        try {
            // parseInt accepts a sign and leading zeros, so "+12" and "010" pass as 12 and 10;
            // "256" and "" fail.
            int value = Integer.parseInt(str);
            if ((value >= 0) && (value <= 255))
                retval = true;
        }
        catch (NumberFormatException e) {
        }
        return retval;
    }
}
