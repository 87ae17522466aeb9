package com.sun.kvem.util;

import java.util.Collection;

public class StringArrayUtils {
    
    /**
     * A shared zero-length array. It is safe to share because an empty array cannot be modified.
     */
    public static final String[] EMPTY_ARRAY = new String[0];

    /**************************************************************************
     * Return an array containing the string elements in <code>strings</code>
     * with <code>s</code> appended to the end.
     *
     * @param string - the string to append.
     * @param strings - the strings to append to. If this is empty,
     *    a valid array will still be returned.
     * @return - the new array. Cannot be (and will not be) null.
     *************************************************************************/
    public static String[] append(String string, String[] strings) {
        // strings must not be null. An empty array gives a one-element result.
        String[] result = new String[strings.length + 1];
        System.arraycopy(strings, 0, result, 0, strings.length);
        result[strings.length] = string;
        return result;
    }

    /**************************************************************************
     * Concatenate arrays.
     * The function is based on ArryaUtils.
     *
     * @param strings1 - array of Strings. If null or empty, a valid array
     *  is still returned.
     * @param strings2 - array of Strings. If null or empty, a valid array
     * is still returned.
     * @return - An array containing the elements in @code{strings1} concatenated
     *    with the elements in @code{strings2}.
     *************************************************************************/
    public static String[] concatenate(String[] strings1, String[] strings2) {
        return (String[])ArrayUtils.concatenate(strings1, strings2);
    }

    /**************************************************************************
     * Creates a array of string withdraw from the collection.
     *
     * @param coll - the <code>Collection</code> to get the data from
     * @return - An array elements in @code{coll} casted to <code>String</code>
     *************************************************************************/
    public static String[] create(Collection coll) {
        return (String[])coll.toArray(EMPTY_ARRAY);
    }

    /**************************************************************************
     * Returns a new array containing <code>s</code> as the first element
     * followed by the elements in <code>strings</code>
     *
     * @param string - the string to prepend.
     * @param strings - the strings to prepend to.
     *   If this is empty, a valid array will still be returned.
     * @return - the new array. Cannot be (and will not be) null.
     *************************************************************************/
    public static String[] prepend(String string, String[] strings) {
        // strings must not be null. The new element goes at index 0 and the others shift up by
        // one.
        String[] result = new String[strings.length + 1];
        result[0] = string;
        System.arraycopy(strings, 0, result, 1, strings.length);
        return result;
    }

    /**************************************************************************
     * Return a subset of <code>a</code>.
     * The function is based on ArryaUtils.
     *
     * @param strings - an array of strings to slice. If null or empty,
     *  a valid array will still be returned.
     * @param startIndex - the index of the first slice element.
     * @return - An array containing all the string in @code{strings}
     *    at index @code{startIndex} and above.
     *************************************************************************/
    public static String[] subarray(String[] strings, int startIndex) {
        String[] subarray = null;
        subarray = (String[])ArrayUtils.subarray(strings, startIndex);
        return subarray;
    }
    
    /**************************************************************************
     * Return a subset of <code>a</code>.
     * The function is based on ArryaUtils.
     *
     * @param strings - an array of strings to slice. If null or empty,
     *  a valid array will still be returned.
     * @param startIndex - the index of the first slice element.
     * @param endIndex - the index after the last slice element.
     * @return - An array containing the strings in @code{strings}
     *    from index @code{startIndex} up to @code{endIndex}.
     *************************************************************************/
    public static String[] subarray(String[] strings, int startIndex, int endIndex) {
        String[] subarray = null;
        subarray = (String[])ArrayUtils.subarray(strings, startIndex, endIndex);
        return subarray;
    }

}
