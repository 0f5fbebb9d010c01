/*
 * Null-tolerant checks: ept treats a null string, collection or map the same as an empty one, and
 * eqs compares two objects when either may be null.
 */
package com.ralnozo.template.base.util;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Map;

public final class NullUtil {

    public static boolean ept(@Nullable String s) {
        return s == null || s.length() == 0;
    }

    public static boolean ept(@Nullable Collection c) {
        return c == null || c.isEmpty();
    }

    public static final boolean ept(final @Nullable Map m) {
        return m == null || m.isEmpty();
    }

    public static final boolean eqs(final @Nullable Object o1, final @Nullable Object o2) {
        // The reference check makes two nulls equal, while eqs(null, "a") is false without calling
        // equals.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

}
