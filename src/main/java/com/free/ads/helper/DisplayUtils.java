/*
 * Converts display measurements using the application context from Utils.getApp.
 */
package com.free.ads.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.blankj.utilcode.util.Utils;

public class DisplayUtils {

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // This is the raw pixel width of the default display.
        return outMetrics.widthPixels;
    }

    /**
     * 转换px
     * 根据手机的分辨率 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(int px) {
        final float density = Utils.getApp().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dp: 301 px at density 2.0 gives 150.5
        // + 0.5, which is 151.
        return (int) (px / density + 0.5f);
    }

}
