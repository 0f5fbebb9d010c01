/*
 * Stores app settings in a private SharedPreferences file named "AppConfig". init must run before
 * either accessor, since both use the static field it sets. The only setting is the first-launch
 * flag, which reads true until it is set.
 */
package com.github.lanmetor.justdoit.common.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
    }

    private static final String IS_FIRST_TIME = "IsFirstTime";

    public static boolean isFirstTime() {
        return sharedPreferences.getBoolean(IS_FIRST_TIME, true);
    }

    public static void setIsFirstTime(boolean isFirstTime) {
        // apply writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        sharedPreferences.edit().putBoolean(IS_FIRST_TIME, isFirstTime).apply();
    }
}
