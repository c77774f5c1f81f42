/*
 * Supplies the wall list's fixed colours: white button labels, near-black and grey row text, and
 * light grey behind the pull-to-refresh header. All are fully opaque, with alpha FF.
 */
package com.norvania.dianju.sdk.other;

/**
 * 广告墙列表的颜色
 */
public class ButtonTextColors {

    /** Label of the blue common button. */
    public static int textColor() {
        return 0xFFFFFFFF;
    }

    /** App name of a list row (light row background). */
    public static int getPrimaryTextColor() {
        return 0xFF222222;
    }

    /** Version, size or status line of a list row. */
    public static int getSecondaryTextColor() {
        return 0xFF808080;
    }

    /** Behind the pull-to-refresh labels, which are black and dark grey. */
    public static int getHeaderBackgroundColor() {
        return 0xFFEEEEEE;
    }
}
