/*
 * Null-safe emptiness checks: null and zero length both count as empty, so callers need no
 * separate null test.
 */
package com.yy.yyplaysdk;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
