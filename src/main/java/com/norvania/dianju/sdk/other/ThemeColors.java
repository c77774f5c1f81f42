/*
 * Fixed opaque ARGB colours for the app detail page, one static getter per element, with no shared
 * state or call order. Some getters return equal values, such as versionTextColor and
 * updateTimeTextColor, so either can change without touching the other.
 */
package com.norvania.dianju.sdk.other;

/**
 * 应用详情页的颜色
 */
public class ThemeColors {

    public static int backgroundColor() {
        return 0xFFF5F5F5;
    }

    /** On the dark header image. */
    public static int headerTitleTextColor() {
        return 0xFFFFFFFF;
    }

    public static int appNameTextColor() {
        return 0xFF222222;
    }

    public static int versionTextColor() {
        return 0xFF666666;
    }

    public static int updateTimeTextColor() {
        return 0xFF666666;
    }

    public static int introTitleTextColor() {
        return 0xFF333333;
    }

    public static int introTextColor() {
        return 0xFF555555;
    }

    /** "+展开" / "-收起", link blue. */
    public static int toggleTextColor() {
        return 0xFF1565C0;
    }

    public static int screenshotTitleTextColor() {
        return 0xFF333333;
    }

    public static int bottomBarColor() {
        return 0xFFE0E0E0;
    }
}
