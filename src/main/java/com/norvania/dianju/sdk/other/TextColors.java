/*
 * Fixed opaque ARGB text colours for the full-screen ad, each from a static getter with no state,
 * so callers may read them in any order.
 */
package com.norvania.dianju.sdk.other;

/**
 * 全屏广告的文字颜色
 */
public class TextColors {

    /** "FREE" on the red sign. */
    public static int getSignTextColor() {
        return 0xFFFFFFFF;
    }

    /** App name on the light popup background. */
    public static int titleColor() {
        return 0xFF222222;
    }

    public static int versionColor() {
        return 0xFF666666;
    }

    /** The ad's slogan, an accent colour. */
    public static int popupTitleColor() {
        return 0xFFD84315;
    }
}
