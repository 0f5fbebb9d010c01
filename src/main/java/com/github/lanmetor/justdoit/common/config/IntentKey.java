/*
 * String keys for Intent extras: a habit, and a picked hour and minute.
 */
package com.github.lanmetor.justdoit.common.config;

public class IntentKey {
    public static final String GET_HABBIT = "get_habbit";
    public static final String PICK_HOUR = "time_hour";
    public static final String PICK_MINUTE = "time_minute";
}
