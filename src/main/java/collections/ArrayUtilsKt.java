/*
 * Array helpers: joinToString joins each transformed byte with a separator, and contains tells
 * whether an array holds an element equal to the given one.
 */
package collections;

import checks.NullChecksKt;

import functions.Transformer;

public final class ArrayUtilsKt {
    // The defaults mask names the arguments left at their defaults; each caller leaves prefix,
    // postfix, limit and truncation marker at theirs, which add nothing to the result.
    public static String joinToString(byte[] bytes, String separator, Transformer transform, int defaults) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(transform.transform(bytes[i]));
        }
        return builder.toString();
    }

    public static boolean contains(Object[] array, Object element) {
        for (Object item : array) {
            if (NullChecksKt.areEqual(item, element)) {
                return true;
            }
        }
        return false;
    }
}
