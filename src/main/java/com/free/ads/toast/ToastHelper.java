/*
 * Keeps at most one debug toast alive, cancelling the previous one before showing a new one, and
 * shows nothing unless AdCacheManager is in debug mode.
 */
package com.free.ads.toast;

import android.widget.Toast;

import com.free.ads.AdCacheManager;
import com.free.ads.bean.AdObject;

public class ToastHelper {

    /**
     * The most recently shown debug toast, which the next call cancels.
     */
    private static Toast currentToast;

    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    /**
     * 展示广告调试toast
     */
    public static void showDebugToast(AdObject adObject, int mode) {
        showDebugToastWithMessage(adObject, mode, null);
    }

    /**
     * 展示广告调试Toast
     */
    public static void showDebugToastWithMessage(AdObject adObject, int mode, String errorMsg) {
        if (!AdCacheManager.getInstance().isDebugMode()) {
            return;
        }
        // Cancelling first stops debug toasts from queuing up one after another.
        cancelToast();
        currentToast = new AdDebugToast(adObject, mode, errorMsg);
        currentToast.show();
    }

}
