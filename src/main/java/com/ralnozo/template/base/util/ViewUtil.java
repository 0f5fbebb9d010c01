/*
 * Shortcuts for finding a child view by id, with the result type inferred from the caller, and for
 * setting the visibility of several views at once.
 */
package com.ralnozo.template.base.util;

import android.view.View;

public class ViewUtil {
    public static  <T extends View> T f(View v, int id) {
        return (T) v.findViewById(id);
    }

    public static void setGone(View ... views) {
        // With no arguments the loop does nothing.
        for (View v: views) {
            v.setVisibility(View.GONE);
        }
    }

    public static void setVisiable(View ... views) {
        for (View v: views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void setInvisiable(View ... views) {
        for (View v: views) {
            v.setVisibility(View.INVISIBLE);
        }
    }
}
