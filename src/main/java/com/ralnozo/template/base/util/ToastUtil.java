package com.ralnozo.template.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * init must run once, with any context, before showShortToast.
 */
public class ToastUtil {
    private static Context context;

    public static void init(Context context) {
        ToastUtil.context = context.getApplicationContext();
    }

    public static void showShortToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
