// Stand-in for the host platform's string helpers.
package kd.bos.dataentity.utils;

import java.util.Collection;

public class StringUtils {
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Splits at the separator and drops empty parts. */
    public static String[] split(String value, String separator) {
        if (value == null) {
            return null;
        }
        return java.util.Arrays.stream(value.split(java.util.regex.Pattern.quote(separator)))
                .filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /** Joins an array or a collection. */
    public static String join(Object items, String separator) {
        Object[] array = items instanceof Collection ? ((Collection<?>) items).toArray() : (Object[]) items;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i] == null ? "" : array[i]);
        }
        return sb.toString();
    }
}
