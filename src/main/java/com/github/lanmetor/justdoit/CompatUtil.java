/*
 * Wraps resource and view calls whose signatures changed across Android versions, branching on
 * SDK_INT so callers don't have to. The resource-id overloads resolve their id through getDrawable
 * or getColor and then delegate to the value-taking method.
 */
package com.github.lanmetor.justdoit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

public class CompatUtil {

    /**
     * From Lollipop (API 21) the theme-aware overload resolves theme attributes inside the
     * drawable against the context's theme; older versions use the plain lookup.
     */
    public static Drawable getDrawable(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(resId, context.getTheme());
        } else {
            return context.getResources().getDrawable(resId);
        }
    }


    /**
     * View.setBackground exists from API 16; below that, the older setBackgroundDrawable does the
     * same job.
     */
    public static void setBackground(@NonNull View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackground(@NonNull View view, int resId) {
        setBackground(view, getDrawable(view.getContext(), resId));
    }

    /**
     * setColorFilter with a plain color tints the image using SRC_ATOP blending.
     */
    public static void setFilterWithColor(@NonNull ImageView imageView, @ColorInt int color) {
        imageView.setColorFilter(color);
    }

    public static void setFilterWithColorRes(@NonNull ImageView imageView, @ColorRes int colorRes) {
        imageView.setColorFilter(getColor(imageView.getContext(), colorRes));
    }

    /**
     * Uses the theme-aware lookup from Marshmallow (API 23). A null context returns 0, a fully
     * transparent ARGB color, instead of throwing.
     */
    public static int getColor(Context context, int resId) {
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getResources().getColor(resId, context.getTheme());
            } else {
                return context.getResources().getColor(resId);
            }
        }
        return 0;
    }

}
