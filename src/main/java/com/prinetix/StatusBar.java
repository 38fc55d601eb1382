/*
 * Fits window content to the status bar. It can pad a view down by the bar's height, and it can
 * tint the bar or make it translucent, depending on the Android version.
 */
package com.prinetix;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBar {
    public static final StatusBar INSTANCE =
            new StatusBar();

    private StatusBar() {
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
     * is absent, and any exception is printed, so both cases give 0 pixels.
     */
    private final int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // Default-argument bridge: the color falls back to 0 when its mask bit is set.
    public static void setStatusBarColor$default(StatusBar statusBar, Window window, int color, int mask, Object marker) {
        // The marker is unused; mask 2 selects 0, which as an ARGB color is fully transparent,
        // while mask 0 passes color through.
        statusBar.setStatusBarColor(window, (mask & 2) != 0 ? 0 : color);
    }

    /**
     * Adds to the existing top padding, so each call pushes content down again; below KitKat
     * nothing changes.
     */
    public final void applyTopPadding(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop() + getStatusBarHeight(view.getContext()),
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }

    /**
     * From Lollipop the bar stops being translucent and content is laid out under it.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect. On
     * KitKat only translucency is set and color is ignored.
     */
    public final void setStatusBarColor(Window window, int color) {
        Intrinsics.checkParameterIsNotNull(window, "window");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View decor = window.getDecorView();
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
