/*
 * Static string helpers that never throw on null; isEmpty treats only null and zero length as
 * empty, so a string of spaces counts as text.
 */
package org.dralelia.android.yatsewidgetcallplugin.utils;

public final class StringUtils {
    /** True for null or empty. */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Null-safe: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
