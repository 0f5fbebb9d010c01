package com.github.lanmetor.justdoit.common.config;

/**
 * The palette that events take their colour from, shown five to a row by the colour pickers.
 */
public class Colors {
    public static final int RED = 0xffe53935;
    public static final int BLUE = 0xff1e88e5;

    public static final int[] ARRAY = {
            RED, 0xffd81b60, 0xff8e24aa, 0xff5e35b1, 0xff3949ab,
            BLUE, 0xff039be5, 0xff00897b, 0xff43a047, 0xff7cb342,
            0xfff4511e, 0xfffb8c00, 0xff6d4c41, 0xff546e7a, 0xff757575
    };
}
