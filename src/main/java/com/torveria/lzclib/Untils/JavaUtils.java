/*
 * Copies each element of array into dest at the same index, so dest must be at least as long as
 * array.
 */
package com.torveria.lzclib.Untils;

public class JavaUtils {
    public static <Parent, Child> void convertArrays(Parent[] array, Child[] dest) {
        for (int i = 0; i < array.length; i++) {
            dest[i] = (Child) array[i];
        }
    }
}
