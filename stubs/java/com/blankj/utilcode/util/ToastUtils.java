// Stand-in for blankj utilcode 1.x: ToastUtils, a toast shown on the main thread.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(resId, Toast.LENGTH_LONG);
    }

    private static void show(final int resId, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // A new Toast each call; utilcode cancels the toast it showed before.
                Toast.makeText(Utils.getApp(), resId, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
