/*
 * Applies one colour to a window's toolbar view, its status bar, or both.
 * setStatusBarAndToolbarColor does the steps of the other two methods in turn. The toolbar is
 * looked up by R.id.toolbar and skipped when the window has no such view. On API 21 and later the
 * status bar colour is set; below that, the decor view's background is painted instead.
 */
package com.github.lanmetor.justdoit.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

import com.github.lanmetor.justdoit.R;

public class ToobarUtil {

    public static void setToobarBackgroundColor(Window window, int color) {
        View toobar = window.findViewById(R.id.toolbar);
        // findViewById returns null when the layout has no view with this id.
        if(toobar != null) {
            toobar.setBackgroundColor(color);
        }
    }

    public static void setStatusBarBackgroundColor(Window window, int color) {
        // Window.setStatusBarColor exists only from API 21 (LOLLIPOP).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }else{
            window.getDecorView().setBackgroundColor(color);
        }
    }

    public static void setStatusBarAndToolbarColor(Window window, int color){
        View toobar = window.findViewById(R.id.toolbar);
        // The toolbar is optional here too, so a missing view leaves only the status bar step.
        if(toobar != null) {
            toobar.setBackgroundColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }else{
            window.getDecorView().setBackgroundColor(color);
        }
    }

}
