// Stand-in for blankj utilcode 1.x: SizeUtils, dp to pixels on the app's display.
package com.blankj.utilcode.util;

public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(float dpValue) {
        return ConvertUtils.dp2px(dpValue);
    }
}
