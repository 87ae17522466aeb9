package com.sun.kvem.util;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Miscellaneous array operations
 */
public class ArrayUtils {

    /**
     * Add element to the end of array, returning new array
     */
    public static Object[] add(Object[] in, Object element) {
        // The result keeps the runtime component type of the input, so a stored element that does
        // not fit throws ArrayStoreException.
        Class cls = in.getClass().getComponentType();
        Object[] out = (Object[])Array.newInstance(cls, in.length + 1);

        System.arraycopy(in, 0, out, 0, in.length);
        out[in.length] = element;
        return out;
    }

    /**
     * Concatenate two arrays, creating and returning a new array.
     * The two arrays can be of any type except for primitive types.
     * If they have differing types, then the common superclass is used
     * for the resulting array.
     */
    public static Object concatenate(Object a, Object b) {
        int lengthA = Array.getLength(a);
        int lengthB = Array.getLength(b);

        Class clsA = a.getClass().getComponentType();
        Class clsB = b.getClass().getComponentType();
        // If either argument is not an array, Array.getLength throws IllegalArgumentException
        // before this point.
        Class clsC = getCommonType(clsA, clsB);

        Object c = Array.newInstance(clsC, lengthA + lengthB);

        System.arraycopy(a, 0, c, 0, lengthA);
        System.arraycopy(b, 0, c, lengthA, lengthB);

        return c;
    }

    /**
     * Given a collection, create and return an array.  The collection's
     * size is used to determine how large to make the array.
     */
    public static Object[] create(Collection coll, Class cls) {
        // Create an array based on the given size of the collection
        Object[] array = (Object[])Array.newInstance(cls, coll.size());

        // Because the array is sized exactly, toArray fills and returns it, giving the requested
        // element type.
        return coll.toArray(array);
    }

    /**
     * Climbs both superclass chains in step until one type accepts the other. Interfaces and
     * primitives have a null superclass, so they can end in a NullPointerException.
     */
    private static Class getCommonType(Class clsA, Class clsB) {
        Class clsC = clsA;

        while (!clsC.isAssignableFrom(clsB)) {
            if (clsB.isAssignableFrom(clsC)) {
                clsC = clsB;
                break;
            }
            clsC = clsC.getSuperclass();
            clsB = clsB.getSuperclass();
        }

        return clsC;
    }

    /**
     * Returns the first index whose element equals obj, -1 if there is none; null matches only
     * null.
     */
    public static int getIndex(Object[] array, Object obj) {
        for (int i = 0; i < array.length; i++) {
            if (obj == null) {
                if (array[i] == null) {
                    return i;
                }
            } else if (obj.equals(array[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Remove the first occurrence of specified element from given array.
     * Equality tests are done with obj.equals(), except
     * for null, which is identical
     */
    public static Object[] remove(Object[] array, Object obj) {
        int index = getIndex(array, obj);

        if (index != -1) {
            array = (Object[])removeIndex(array, index);
        }

        return array;
    }


    /**
     * Remove element at specified index from given array.  Return new array.
     */
    public static Object removeIndex(Object array, int index) {
        Class cls = array.getClass().getComponentType();
        int length = Array.getLength(array);
        // The index must be in range; an empty array gives a negative length and throws.
        Object newArray = Array.newInstance(cls, length - 1);

        System.arraycopy(array, 0, newArray, 0, index);
        System.arraycopy(array, index + 1, newArray, index,
                length - index - 1);

        return newArray;
    }

    /* Return a subsection of given array.  Index indicates the starting
     * offset, the special case of one argument defaulting to the rest
     * of the array.
     *
     *     subarray(array, 0) returns everything in the array
     *     subarray(array, 1) returns everything but the first element
     */
    public static Object subarray(Object array, int index) {
        // With index equal to the length, the result is an empty array.
        return subarray(array, index, Array.getLength(array) - index);
    }

    public static Object subarray(Object array, int index, int size) {
        Object subarray = Array.newInstance(array.getClass().getComponentType(),
                size);

        System.arraycopy(array, index, subarray, 0, size);

        return subarray;
    }
}
