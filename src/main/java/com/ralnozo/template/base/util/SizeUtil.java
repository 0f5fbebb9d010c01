/*
 * Converts between dp and pixels by the display density: at density 2, 16 dp is 32 px.
 */
package com.ralnozo.template.base.util;

import android.content.Context;

public class SizeUtil {

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
