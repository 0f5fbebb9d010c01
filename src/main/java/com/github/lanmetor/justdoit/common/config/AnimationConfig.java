/*
 * Three named animation durations: short, medium and long.
 */
package com.github.lanmetor.justdoit.common.config;

public class AnimationConfig {
    public static final int SHORT = 250;
    public static final int MEDIUM = 350;
    public static final int LONG = 500;
}
